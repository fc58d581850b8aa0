/*
 * Popup that turns a tap into one Umeng share. The constructor inflates the layout and routes the
 * four buttons to onClick, which maps the clicked id to a SHARE_MEDIA value, calls share and then
 * closes the popup. share copies text, title, link and the optional image from the ShareEntity
 * into a share content, posts it through the social service and reports the outcome with a
 * one-second toast on the activity.
 */
package com.iflytek.elpmobile.englishweekly.common.share;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

/**
 * 分享面板: a popup with one button per platform (WeChat, WeChat moments, QQ, QQ zone). A tap
 * shares the entity there through the Umeng share service and closes the board; a touch outside
 * closes it too.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private final BaseActivity mActivity;
	private final ShareEntity mEntity;

	public CustomShareBoard(BaseActivity activity, ShareEntity entity) {
		// Full width, height of the buttons; the last argument makes the popup focusable so it
		// takes touches and the back key.
		super(LayoutInflater.from(activity).inflate(R.layout.custom_share_board, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mActivity = activity;
		mEntity = entity;
		View root = getContentView();
		root.findViewById(R.id.wechat).setOnClickListener(this);
		root.findViewById(R.id.wechat_circle).setOnClickListener(this);
		root.findViewById(R.id.qq).setOnClickListener(this);
		root.findViewById(R.id.qzone).setOnClickListener(this);
		setOutsideTouchable(true);
		// A background is needed for a touch outside to close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.wechat) {
			share(SHARE_MEDIA.WEIXIN);
		} else if (id == R.id.wechat_circle) {
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if (id == R.id.qq) {
			share(SHARE_MEDIA.QQ);
		} else if (id == R.id.qzone) {
			share(SHARE_MEDIA.QZONE);
		}
		// Runs after any click, even on an id that matches no platform.
		dismiss();
	}

	private void share(SHARE_MEDIA platform) {
		BaseShareContent content = new BaseShareContent();
		content.setShareContent(mEntity.getContent());
		content.setTitle(mEntity.getTitle());
		content.setTargetUrl(mEntity.getTargetUrl());
		// Resource id 0 means no image was set, since no valid resource has id 0.
		if (mEntity.getImage() != 0) {
			content.setShareImage(new UMImage(mActivity, mEntity.getImage()));
		}
		// The service's share media is replaced on each call, so each post sends only this board's
		// content.
		UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
		service.setShareMedia(content);
		service.postShare(mActivity, platform, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				// Any status other than ST_CODE_SUCCESSED shows 分享失败; the toast lasts 1000 ms.
				CustomToast.showToast(mActivity, eCode == StatusCode.ST_CODE_SUCCESSED ? "分享成功" : "分享失败",
						1000);
			}
		});
	}
}
