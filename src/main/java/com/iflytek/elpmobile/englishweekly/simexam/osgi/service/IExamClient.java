/*
 * Callbacks a host delivers to an exam client: lifecycle events, messages, phone calls and
 * hang-ups, device setup, and starting an exam by ID.
 */
package com.iflytek.elpmobile.englishweekly.simexam.osgi.service;

import android.os.Message;

public interface IExamClient {
    public void onBackPressed() ;
    public void onPause() ;
    public void onResume() ;
    public void onMessage(Message message);
    
	public void startExam(String examId);
	public void initDevice(String type, int majorVersion);
	public void onHangUp() ;
	public void onDestroy() ;
	public void onPhoneCall() ;
}
