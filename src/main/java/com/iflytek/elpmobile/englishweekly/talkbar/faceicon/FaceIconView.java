/*
 * Face picker panel. initFacesList fills a grid with the codes of one group plus a trailing delete
 * cell. A click writes into whichever of the two registered EditTexts should receive it. Picked
 * faces are inserted as their code text carrying an image span from ExpressionUtil. Clicks do
 * nothing until addEditText has been called.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.faceicon;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 表情面板：一组表情加一个删除键，点中的表情插入到有焦点的输入框
 */
public class FaceIconView extends LinearLayout implements AdapterView.OnItemClickListener {

	private static final int COLUMNS = 7;

	private Context mContext = null;
	/**
	 * Codes of the current group, in FACE_CODES order. Grid positions index into this list, and
	 * the position just past its end is the delete cell.
	 */
	private List<String> mFaceCodes = new ArrayList<String>();
	private EditText mEditText = null;
	private EditText mBackEditText = null;

	public FaceIconView(Context context) {
		super(context);
		this.mContext = context;
	}

	public FaceIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * 载入一组表情
	 * @param group 组名，即表情码方括号后的字母，如 "p"
	 */
	public void initFacesList(String group) {
		mFaceCodes.clear();
		for (String code : ExpressionUtil.FACE_CODES) {
			// Prefix test on the bracket plus the group, so group "p" selects [p01] to [p20].
			if (code.startsWith("[" + group)) {
				mFaceCodes.add(code);
			}
		}
		// Drops the grid from any earlier call, so calling again switches groups.
		removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(R.layout.face_icon_layout, null);
		GridView grid = (GridView) view.findViewById(R.id.face_grid);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new FaceAdapter());
		grid.setOnItemClickListener(this);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置接收表情的输入框
	 * @param et 默认的输入框
	 * @param backET 另一个输入框（可为null），它有焦点时表情插到它里面
	 */
	public void addEditText(EditText et, EditText backET) {
		this.mEditText = et;
		this.mBackEditText = backET;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The second field wins only while it has focus.
		EditText target = (mBackEditText != null && mBackEditText.hasFocus()) ? mBackEditText : mEditText;
		if (target == null) {
			return;
		}
		Editable text = target.getText();
		// The two selection ends can come in either order, or be -1 with no cursor. Taking min and
		// max and clamping at 0 gives a valid range, with start == end for a plain cursor.
		int start = Math.max(Math.min(target.getSelectionStart(), target.getSelectionEnd()), 0);
		int end = Math.max(Math.max(target.getSelectionStart(), target.getSelectionEnd()), 0);
		if (position < mFaceCodes.size()) {
			// 插入表情，光标移到表情之后
			String code = mFaceCodes.get(position);
			text.replace(start, end, ExpressionUtil.prase(mContext, target, code));
			// Codes are five characters, so a cursor at 3 moves to 8.
			target.setSelection(start + code.length());
		} else if (start != end) {
			// 删除键：有选中时删选中的文字
			text.delete(start, end);
		} else if (start > 0) {
			// 删除键：光标前是表情码时整个删掉，否则删一个字
			int from = start - 1;
			// Scans only the text before the cursor and keeps the match that ends exactly at it.
			// For example, "ab[p01]" with the cursor at 7 deletes from 2, while "ab" with the
			// cursor at 2 deletes one character.
			Matcher matcher = ExpressionUtil.FACE_PATTERN.matcher(text.subSequence(0, start));
			while (matcher.find()) {
				if (matcher.end() == start) {
					from = matcher.start();
				}
			}
			text.delete(from, start);
		}
	}

	/** 表情格子，最后一格是删除键 */
	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the delete key.
			return mFaceCodes.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < mFaceCodes.size() ? mFaceCodes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.face_image, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.face_img);
			if (position < mFaceCodes.size()) {
				image.setImageResource(ExpressionUtil.getFaceRes(mFaceCodes.get(position)));
			} else {
				image.setImageResource(R.drawable.face_delete);
			}
			return convertView;
		}
	}
}
