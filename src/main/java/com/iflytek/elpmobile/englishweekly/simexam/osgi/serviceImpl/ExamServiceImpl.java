/*
 * Implements the exam service by turning each call into an Android Message. Each method sets its
 * own what code, from 25 to 31, and sends the message through the ActivityManager to activity ID
 * 37. The receiver there tells the operations apart only by the what code, so these codes and the
 * obj payloads must match what it reads.
 */
package com.iflytek.elpmobile.englishweekly.simexam.osgi.serviceImpl;

import android.os.Message;
import android.view.View;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.simexam.osgi.service.IExamService;

import org.osgi.framework.Bundle;

public class ExamServiceImpl implements IExamService {


	@Override
	public void showExamView(Bundle bundle,View view) {
		// Message.obtain takes a Message from Android's shared pool instead of allocating a new
		// one.
		Message msg = Message.obtain();
		// The receiving activity tells this message apart by this code alone, so changing it
		// breaks dispatch.
		msg.what = 25;
		msg.obj = view;
		((ActivityManager) AppEngine.getInstance()
				.getManager((byte) 0)).sendMessageByActivityId(
				(byte) 37, msg);

	}
	@Override
	public void removeExamView(View view) {
		Message msg = Message.obtain();
		msg.what = 26;
		msg.obj = view;
		((ActivityManager) AppEngine.getInstance()
				.getManager((byte) 0)).sendMessageByActivityId(
				(byte) 37, msg);

	}
	@Override
	public void stopExam() {
		Message msg = Message.obtain();
		msg.what = 27;
		((ActivityManager) AppEngine.getInstance()
				.getManager((byte) 0)).sendMessageByActivityId(
				(byte) 37, msg);
	}

	@Override
	public void onShowMessageBox(String type) {
		Message msg = Message.obtain();
		msg.what = 28;
		msg.obj = type;
		((ActivityManager) AppEngine.getInstance()
				.getManager((byte) 0)).sendMessageByActivityId(
				(byte) 37, msg);
	}
	@Override
	public void onShowLoading(String showMsg) {
		Message msg = Message.obtain();
		msg.what = 29;
		msg.obj = showMsg;
		((ActivityManager) AppEngine.getInstance()
				.getManager((byte) 0)).sendMessageByActivityId(
				(byte) 37, msg);
	}
	
	@Override
	public void onDismissLoading() {
		Message msg = Message.obtain();
		msg.what = 30;
		((ActivityManager) AppEngine.getInstance()
				.getManager((byte) 0)).sendMessageByActivityId(
				(byte) 37, msg);
	}

	@Override
	public void share(String reportImgPath,String recordPath,String scoreJsonStr) {
		Message msg = Message.obtain();
		msg.what = 31;
		// The fully qualified name is needed because the imported Bundle is the OSGi type, not
		// android.os.Bundle.
		android.os.Bundle bundle = new android.os.Bundle();
		// The receiver must read the same "img", "record" and "score" keys, and null paths are
		// stored as null.
		bundle.putString("img", reportImgPath);
		bundle.putString("record", recordPath);
		bundle.putString("score", scoreJsonStr);
		msg.obj = bundle;
		((ActivityManager) AppEngine.getInstance()
				.getManager((byte) 0)).sendMessageByActivityId(
				(byte) 37, msg);
	}
}
