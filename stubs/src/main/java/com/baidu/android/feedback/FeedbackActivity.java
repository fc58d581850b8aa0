package com.baidu.android.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.feedback.b.a;
import com.baidu.android.feedback.b.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu feedback SDK's feedback screen. It shows the conversation so far (the
 * list request) and sends what the user types (the send request), both through the SDK's request
 * manager b.a. Expected replies: list {"messages":[{"msg_content":"...","from":"user"|"developer"}]},
 * send {"error_code":0} (anything else is a failure).
 */
public class FeedbackActivity extends Activity {

	private static final int LIST_LIMIT = 50;

	private TextView conversation;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		conversation = new TextView(this);
		scroll.addView(conversation);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		input = new EditText(this);
		input.setHint("请输入您的意见或建议");
		root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		root.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		a.a(this).a(new c() {
			@Override
			public void a(int code, String json) {
				// 统计同步的结果不影响界面
			}
		});
		loadConversation();
	}

	private void loadConversation() {
		a.a(this).a(-1, true, LIST_LIMIT, new c() {
			@Override
			public void a(final int code, final String json) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showConversation(code, json);
					}
				});
			}
		});
	}

	private void showConversation(int code, String json) {
		if (code != 0) {
			conversation.setText("网络不给力，反馈记录加载失败");
			return;
		}
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray messages = new JSONObject(json).optJSONArray("messages");
			for (int i = 0; messages != null && i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				sb.append("developer".equals(m.optString("from")) ? "回复：" : "我：")
						.append(m.optString("msg_content")).append('\n');
			}
		} catch (JSONException e) {
			conversation.setText("反馈记录加载失败");
			return;
		}
		conversation.setText(sb.length() == 0 ? "还没有反馈，欢迎留下您的意见" : sb.toString());
	}

	private void sendMessage() {
		String text = input.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		a.a(this).a(text, new c() {
			@Override
			public void a(final int code, final String json) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code == 0 && sent(json)) {
							input.setText("");
							loadConversation();
						} else {
							Toast.makeText(FeedbackActivity.this, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	private static boolean sent(String json) {
		try {
			return new JSONObject(json).optInt("error_code", -1) == 0;
		} catch (JSONException e) {
			return false;
		}
	}
}
