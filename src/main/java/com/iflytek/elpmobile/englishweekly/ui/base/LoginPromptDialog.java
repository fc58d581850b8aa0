/*
 * Prompt dialog shown as a system alert window with login and register buttons; tapping outside
 * dismisses it, and the login button starts LoginActivity from the dialog's context.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.LoginActivity;

public final class LoginPromptDialog extends Dialog implements View.OnClickListener {
	private Context context;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is captured here, so onClick relies on onCreate having run before any button
		// is tapped.
		context = getContext();
		setContentView(R.layout.login_prompt_dialog);
		// A system alert window type lets the dialog show outside an activity's own window.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		setCanceledOnTouchOutside(true);

		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		Intent loginIntent;
		switch (v.getId()) {
			case R.id.login:
				loginIntent = new Intent(context, LoginActivity.class);
				context.startActivity(loginIntent);
				break;
			default:
				break;
		}

	}

	protected LoginPromptDialog(Context context) {
		super(context);
	}

	public enum PromptType {
		LOGIN,
		REGISTER
	}
}
