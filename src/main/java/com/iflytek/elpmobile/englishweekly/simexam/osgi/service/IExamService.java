/*
 * Operations an exam module asks of its host: show or remove an exam view, show dialogs and
 * loading state, stop the exam, and share results.
 */
package com.iflytek.elpmobile.englishweekly.simexam.osgi.service;

import android.view.View;

import org.osgi.framework.Bundle;

public interface IExamService {
   public void showExamView(Bundle bundle,View view);
   public void onShowMessageBox(String  type);
   public void onDismissLoading();
   public void onShowLoading(String showMessage);
   public void removeExamView(View view);
   public void stopExam() ;
   public void share(String imgPath, String recordPath, String scoreJsonStr);

}
