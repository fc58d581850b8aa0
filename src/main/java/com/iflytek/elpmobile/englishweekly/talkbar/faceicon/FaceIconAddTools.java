/*
 * Inflates the face_add_tool layout into this LinearLayout and passes EditText bindings on to the
 * FaceIconView inside it; initView runs in both constructors, so the face view exists before any
 * addEditText call.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.faceicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;

public class FaceIconAddTools extends LinearLayout implements View.OnClickListener {

	private Context mContext = null;// 上下文
	private FaceIconView faceIconView1 = null;
	
	public FaceIconAddTools(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}
	
	public FaceIconAddTools(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	
	/**
	 * The layout is inflated with a null parent and then added, so its root's layout params are
	 * not resolved against this container; initFacesList("p") runs before the view is attached.
	 */
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.face_add_tool, null);
		faceIconView1 = (FaceIconView)view.findViewById(R.id.faceIconView1);
		faceIconView1.setVisibility(View.VISIBLE);
		faceIconView1.initFacesList("p");
		this.addView(view);
	}
	
	/**
	 * Same as the two-argument form with a null second EditText.
	 */
	public void addEditText(EditText et) {
		faceIconView1.addEditText(et, null);
	}
	
	public void addEditText(EditText et, EditText backET) {
		faceIconView1.addEditText(et, backET);
	}
	
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
            default:
            	break;
		}
	}
}
