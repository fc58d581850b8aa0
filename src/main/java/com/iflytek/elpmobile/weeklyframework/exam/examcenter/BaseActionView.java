/*
 * Base class for exam views that run a scripted step list against the current exam item. Setters
 * supply the item data, the shared UcMediaPlayer (which gets this view as its listener) and the
 * exam Handler. loadStep then calls each step's named method on the subclass by reflection, in
 * list order. Helpers build file paths under ExamStorage's resource root and post message codes
 * 1001 to 1004 to the exam handler, and the UcMediaListener callbacks are empty hooks.
 */
package com.iflytek.elpmobile.weeklyframework.exam.examcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;
import com.iflytek.elpmobile.weeklyframework.exam.model.ExamStorage;
import com.iflytek.elpmobile.weeklyframework.exam.model.ActionInfo;
import com.iflytek.elpmobile.weeklyframework.exam.model.ItemInfo;
import com.iflytek.elpmobile.weeklyframework.exam.model.StepItem;
import com.iflytek.elpmobile.weeklyframework.exam.model.SectionInfo;
import com.iflytek.elpmobile.weeklyframework.exam.model.StepList;
import com.iflytek.elpmobile.weeklyframework.exam.player.UcMediaPlayer;
import com.iflytek.elpmobile.weeklyframework.exam.uc.media.UcMediaListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public abstract class BaseActionView extends View implements UcMediaListener {

    /**
     * Holds the ActionInfo given to setActionInfo; its section index selects the subsection used
     * by sectionPath and sectionDir.
     */
    protected ActionInfo itemInfo;

    /**
     * Holds the ItemInfo given to setItemInfo.
     */
    protected ItemInfo actionInfo;

    protected Context context;

    protected boolean autoPlay = false;

    protected StepList stepInfo = null;

    protected UcMediaPlayer ucMedia;

    protected SectionInfo sectionInfo;

    protected Handler examHandler;

    protected View bodyView;

    protected ViewGroup container;

    public BaseActionView(Context context) {
        super(context);
        this.context = context;
        if (ucMedia != null) {
            ucMedia.setMUCMediaListener(this);
        }
    }


    public BaseActionView(Context context , ViewGroup container){
        super(context);
        this.context = context;
        this.container =container;
    }

    public void setExamHandler(Handler examHandler) {
        this.examHandler = examHandler;
    }

    public void setItemInfo(ItemInfo info) {
        this.actionInfo = info;
    }

    /**
     * A null player is ignored and the previous one is kept.
     */
    public void setUcMedia(UcMediaPlayer ucMedia) {
        if (ucMedia != null) {
            this.ucMedia = ucMedia;
            this.ucMedia.setMUCMediaListener(this);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    protected abstract void initContent();

    public void setActionInfo(ActionInfo info) {
        this.itemInfo = info;
    }

    public void setSectionInfo(SectionInfo sectionInfo) {
        this.sectionInfo = sectionInfo;
    }

    /**
     * stepInfo must be non-null. Any running media task is stopped before the new steps run, so
     * audio from the previous step does not continue.
     */
    public void loadStep(StepList stepInfo) {

        if (ucMedia != null) {
            ucMedia.stopTask();
        }

        this.stepInfo = stepInfo;

        // Each step names a method of this view, invoked by reflection with the step's parameters
        for (int i = 0; i < stepInfo.getStepCount(); i++) {
            StepItem stepItem = stepInfo.getStep(i);
            if (stepItem != null) {
                String stepName = stepItem.getMethodName();
                // The step's parameter list becomes the argument array for invoke, so its count
                // and types must fit the target method.
                Object[] param = stepInfo.getStep(i).getParams().toArray();
                try {
                    // getDeclaredMethod sees only methods declared in the runtime class itself,
                    // while getMethodParamTypes scans public methods including inherited ones, so
                    // a step method must be public and declared in the concrete subclass. A null
                    // type array from an unknown name is treated as no parameters.
                    Method stepFun = getClass().getDeclaredMethod(stepName, getMethodParamTypes(this, stepName));
                    stepFun.setAccessible(true);
                    stepFun.invoke(this, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Returns the parameter types of the first public method named methodName in getMethods order,
     * or null when none matches; with overloads, which one is found depends on that order. Each
     * type is reloaded by name through Class.forName, which accepts only class names, so a
     * primitive parameter such as int raises ClassNotFoundException and loadStep skips that step.
     */
    public static Class[] getMethodParamTypes(Object targetClass, String methodName) throws ClassNotFoundException {
        Method[] methods = targetClass.getClass().getMethods();
        Class[] paramTypes = null;
        for (int i = 0; i < methods.length; i++) {
            if (methodName.equals(methods[i].getName())) {
                Class[] tmpParamTypes = methods[i].getParameterTypes();
                paramTypes = new Class[tmpParamTypes.length];
                for (int j = 0; j < tmpParamTypes.length; j++) {
                    paramTypes[j] = Class.forName(tmpParamTypes[j].getName());
                }
                break;
            }
        }
        return paramTypes;
    }

    /**
     * path is relative to the common folder, and setUcMedia must have been called first, since
     * ucMedia is used unchecked.
     */
    public void playBeep(String path) {
        ucMedia.playAudio(commonPath(path));
        ucMedia.setTitleStatus("", 4);
    }

    protected final void pauseMedia() {
        if (ucMedia != null) {
            ucMedia.pauseTask();
        }
    }

    protected final void continueMedia() {
        if (ucMedia != null) {
            ucMedia.continueTask();
        }
    }

    /**
     * Message.obtain takes a pooled Message; with no handler set, nothing is sent.
     */
    protected final void sendNextMessage() {
        if (examHandler != null) {
            Message msg = Message.obtain();
            msg.what = 1001;
            examHandler.sendMessage(msg);
        }
    }

    protected final void sendBoolMessage(boolean result) {
        if (examHandler != null) {
            Message msg = Message.obtain();
            msg.what = 1002;
            // result is boxed to Boolean, so the receiver reads it back from obj with a cast.
            msg.obj = result;
            examHandler.sendMessage(msg);
        }
    }

    protected final void sendReplayMessage() {
        if (examHandler != null) {
            examHandler.sendEmptyMessage(1003);
        }
    }

    protected final void sendStopMessage() {
        if (examHandler != null) {
            examHandler.sendEmptyMessage(1004);
        }
    }


    /**
     * Reads the whole file one byte at a time and decodes it with the platform default charset;
     * returns null if the file cannot be opened or read. The stream is closed in finally either
     * way.
     */
    public static String readPPR(Context context, String path) {
        String content = null;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                out.write(ch);
            }
            content = out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return content;
    }


    /**
     * Needs setSectionInfo and setActionInfo first. For example, with resource root R, subsection
     * directory s1 and fileName a.mp3, the result is R/s1/a.mp3 on Android, where File.separator
     * is a slash.
     */
    protected final String sectionPath(String fileName) {
        return new StringBuilder(String.valueOf(ExamStorage.getResourcePath())).append(File.separator).append(sectionInfo.getSubSection(itemInfo.getSectionIndex()).getDirName()).append(File.separator).append(fileName).toString();
    }

    protected final String sectionDir() {
        return sectionInfo.getSubSection(itemInfo.getSectionIndex()).getDirName();
    }

    protected final String defaultSectionDir() {
        return sectionInfo.getDefaultSection().getDirName();
    }


    /**
     * Same layout for shared files: fileName beep.mp3 gives R/common/beep.mp3 under resource root
     * R.
     */
    protected static String commonPath(String fileName) {
        return new StringBuilder(String.valueOf(ExamStorage.getResourcePath())).append(File.separator).append("common").append(File.separator).append(fileName).toString();
    }

    @SuppressLint("NewApi")
    protected final void addLayoutListener(final TextView tv, final int textId) {
        // A fresh LayoutListener for tv and textId is added to tv's view tree, so it is called on
        // that tree's global layout passes.
        ViewTreeObserver vto = tv.getViewTreeObserver();
        LayoutListener layoutListener = new LayoutListener(this, tv, textId);
        vto.removeGlobalOnLayoutListener(layoutListener);
        vto.addOnGlobalLayoutListener(layoutListener);
    }


    /**
     * These callbacks do nothing here; subclasses override the ones they need.
     */
    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onTimerEnd() {

    }

    @Override
    public void onEvalBeginOfSpeech(String sessionId) {

    }

    @Override
    public void onEvalVolumeChanged(int value) {

    }

    @Override
    public void onEvalResultScore(String sessionId, Object score) {

    }

    @Override
    public void onEvalAllResult(String result, boolean isLast) {

    }

    @Override
    public void onEvalEndOfSpeech() {

    }

    @Override
    public void onEvalStartGetSocre() {

    }

    @Override
    public void onEvalEnd(SpeechRecordError error) {

    }

}
