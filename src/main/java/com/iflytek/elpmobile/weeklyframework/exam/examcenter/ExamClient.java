/*
 * Drives a simulated exam as an event loop on the main thread. startExam parses paper.xml, builds
 * a layout with an action-view container above a media bar, and posts message 1001. Each 1001 runs
 * next, which moves to the next step list and creates the next action's view when the current
 * action's lists are used up. A list with a timed step halts the loop until the view sends 1001;
 * other lists post 1001 at once. When the actions run out, the report opens and quit tears
 * everything down. Any exception causes the same teardown without the report.
 */
package com.iflytek.elpmobile.weeklyframework.exam.examcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.simexam.SimExamReportActivity;
import com.iflytek.elpmobile.englishweekly.simexam.osgi.service.IExamClient;
import com.iflytek.elpmobile.englishweekly.simexam.osgi.service.IExamService;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.weeklyframework.exam.manager.ExamManager;
import com.iflytek.elpmobile.weeklyframework.exam.model.ActionInfo;
import com.iflytek.elpmobile.weeklyframework.exam.model.ExamStorage;
import com.iflytek.elpmobile.weeklyframework.exam.model.ItemInfo;
import com.iflytek.elpmobile.weeklyframework.exam.model.SectionInfo;
import com.iflytek.elpmobile.weeklyframework.exam.model.StepItem;
import com.iflytek.elpmobile.weeklyframework.exam.model.StepList;
import com.iflytek.elpmobile.weeklyframework.exam.uc.media.MUCMediaView;

import org.json.JSONObject;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The exam runner of the "weekly.simexam" plug-in: the bundle's activator, which registers it as
 * the IExamClient service. startExam reads paper.xml of the unzipped paper:
 * paper/section(topicType, defaultDir; subSection dir)/action(view, sectionIndex)/steps/step(m)/p.
 * Each action's view (simexam.actionview.&lt;view&gt;) is shown above the media bar through
 * IExamService, and its step lists run one at a time: a list holding a timed step waits for the
 * view's message 1001, any other list is done once run. After the last action the report opens.
 */
public class ExamClient implements IExamClient, BundleActivator, Handler.Callback {

    /**
     * Method names of steps that take time. A list that contains any of them is ended by the view
     * sending 1001, not by the runner.
     */
    private static final List<String> TIMED_STEPS = Arrays.asList("play", "playOnce", "playBeep", "prepare", "record");

    /**
     * This object is the callback, so messages sent by the action views also reach handleMessage
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private BundleContext bundleContext;
    private ServiceRegistration registration;
    private IExamService examService;

    private Context activity;
    private SimexamResourceInfo resInfo;
    /**
     * null outside a running exam. handleMessage ignores 1001 while it is null, which is how quit
     * stops the loop.
     */
    private NodeList actions;
    /**
     * -1 before the first action, because next pre-increments it.
     */
    private int actionIndex;
    private final List<StepList> stepLists = new ArrayList<StepList>();
    /**
     * Index of the next list of the current action. Any value at or past stepLists.size() makes
     * next load the following action.
     */
    private int listIndex;
    private BaseActionView actionView;
    private FrameLayout container;
    private MUCMediaView media;

    @Override
    public void start(BundleContext context) {
        bundleContext = context;
        // Fetched once when the bundle starts; every later exam call uses this reference.
        examService = (IExamService) context.getService(context.getServiceReference(IExamService.class.getName()));
        registration = context.registerService(IExamClient.class.getName(), this, null);
    }

    @Override
    public void stop(BundleContext context) {
        registration.unregister();
    }

    /**
     * The report submits the scores through the app's ExamSubmitter, so neither is kept.
     */
    @Override
    public void initDevice(String baseUrl, int screenHeight) {
    }

    /**
     * json: {"paperId","examId" (the resource id),"examName","examMode"}.
     */
    @Override
    public void startExam(String json) {
        // The activity obtained here is the context for every view and for the report Intent.
        activity = ((ActivityManager) AppEngine.getInstance().getManager((byte) 0)).getActivity((byte) 37);
        try {
            JSONObject info = new JSONObject(json);
            resInfo = new SimexamResourceInfo();
            resInfo.mPaperId = info.optString("paperId");
            resInfo.mResId = info.optString("examId");
            resInfo.mResName = info.optString("examName");
            // This exam's files live under the global resource path, in a folder named by examId.
            ExamStorage.setResourcePath(BaseGlobalVariablesUtil.getResourcePath() + File.separator + resInfo.mResId);
            // Only the action elements are collected; each action's section and step lists are
            // read when that action is reached.
            actions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(ExamStorage.getResourcePath(), "paper.xml")).getElementsByTagName("action");
        } catch (Exception e) {
            e.printStackTrace();
            // Bad JSON or a missing or unparsable paper.xml ends the exam before any view is
            // shown.
            examService.stopExam();
            return;
        }
        // Scores from an earlier exam are cleared before this one records any.
        ExamManager.getInstance().getCurrentExam().getScoreMap().clear();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(activity);
        // Height 0 with weight 1 gives the container all the height the media bar leaves free.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        media = new MUCMediaView(activity);
        root.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        examService.showExamView(bundleContext.getBundle(), root);
        // Together with the cleared list, this makes the first 1001 load action 0.
        actionIndex = -1;
        stepLists.clear();
        // Posted rather than called, so the first action starts after the view is shown and
        // startExam has returned.
        handler.sendEmptyMessage(1001);
    }

    /**
     * 1001 runs the next step list; the views' other messages (1002 to 1004) only report.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1001 && actions != null) {
            try {
                next();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while loading an action or a step list ends the exam without opening
                // the report.
                quit();
            }
        }
        return true;
    }

    private void next() throws Exception {
        // This is a while, not an if: an action with no steps elements leaves stepLists empty, so
        // the loop goes on to the next action. Example: with actions holding 0 and 2 lists, the
        // first pass loads action 0 (size 0), the second loads action 1, and then its list 0 runs.
        while (listIndex >= stepLists.size()) {
            if (++actionIndex >= actions.getLength()) {
                finishExam();
                return;
            }
            startAction((Element) actions.item(actionIndex));
        }
        StepList list = stepLists.get(listIndex++);
        // Every list, timed or not, is handed to the view before its steps are examined.
        actionView.loadStep(list);
        for (int i = 0; i < list.getStepCount(); i++) {
            if (TIMED_STEPS.contains(list.getStep(i).getMethodName())) {
                return;
            }
        }
        // With no timed step, the runner moves on by itself. It posts instead of recursing, so a
        // long run of untimed lists does not deepen the call stack.
        handler.sendEmptyMessage(1001);
    }

    private void startAction(Element action) throws Exception {
        // The action's parent element is taken as its section, following paper.xml's nesting.
        Element section = (Element) action.getParentNode();
        List<SectionInfo.SubSection> dirs = new ArrayList<SectionInfo.SubSection>();
        // getElementsByTagName searches all descendants, so every subSection in the section is
        // included, in document order.
        NodeList subs = section.getElementsByTagName("subSection");
        for (int i = 0; i < subs.getLength(); i++) {
            dirs.add(new SectionInfo.SubSection(((Element) subs.item(i)).getAttribute("dir")));
        }
        container.removeAllViews();
        // The view class is chosen by the view attribute and needs a public (Context, ViewGroup)
        // constructor. A missing class or constructor throws, which ends the exam.
        actionView = (BaseActionView) Class.forName("com.iflytek.elpmobile.englishweekly.simexam.actionview." + action.getAttribute("view"))
                .getConstructor(Context.class, ViewGroup.class).newInstance(activity, container);
        actionView.setSectionInfo(new SectionInfo(section.getAttribute("topicType"),
                new SectionInfo.SubSection(section.getAttribute("defaultDir")), dirs));
        // A missing sectionIndex attribute reads as "", and parseInt then throws
        // NumberFormatException.
        actionView.setActionInfo(new ActionInfo(Integer.parseInt(action.getAttribute("sectionIndex"))));
        actionView.setItemInfo(new ItemInfo());
        actionView.setUcMedia(media);
        actionView.setExamHandler(handler);
        // initContent runs after all the setters, so the view already has its section, media bar
        // and handler when it builds its content.
        actionView.initContent();
        // The previous action's lists are dropped only here, after the new view is built.
        stepLists.clear();
        listIndex = 0;
        NodeList lists = action.getElementsByTagName("steps");
        for (int i = 0; i < lists.getLength(); i++) {
            List<StepItem> steps = new ArrayList<StepItem>();
            NodeList stepNodes = ((Element) lists.item(i)).getElementsByTagName("step");
            for (int j = 0; j < stepNodes.getLength(); j++) {
                Element step = (Element) stepNodes.item(j);
                List<String> params = new ArrayList<String>();
                NodeList ps = step.getElementsByTagName("p");
                for (int k = 0; k < ps.getLength(); k++) {
                    // Each p element's text, in document order, becomes one parameter of the step.
                    params.add(ps.item(k).getTextContent());
                }
                steps.add(new StepItem(step.getAttribute("m"), params));
            }
            stepLists.add(new StepList(steps));
        }
    }

    private void finishExam() {
        Intent intent = new Intent(activity, SimExamReportActivity.class);
        intent.putExtra("res", resInfo);
        activity.startActivity(intent);
        // quit runs after startActivity, so the media bar is stopped and the exam closed once the
        // report has been launched.
        quit();
    }

    private void quit() {
        // Clearing actions makes any queued 1001, or one sent later by a view, do nothing.
        actions = null;
        if (media != null) {
            media.stopTask();
            media.release();
        }
        examService.stopExam();
    }

    /**
     * The reply to the "back" box comes to onMessage: what 0 quits, 1 goes on.
     */
    @Override
    public void onBackPressed() {
        pause();
        // The exam stays paused until the reply arrives in onMessage.
        examService.onShowMessageBox("back");
    }

    @Override
    public void onMessage(Message message) {
        // Any what other than 0 resumes the exam.
        if (message.what == 0) {
            quit();
        } else {
            resume();
        }
    }

    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void onResume() {
        resume();
    }

    @Override
    public void onPhoneCall() {
        pause();
    }

    @Override
    public void onHangUp() {
        resume();
    }

    @Override
    public void onDestroy() {
        // Drops queued 1001 messages, so next does not run from the queue after destroy.
        handler.removeMessages(1001);
        if (media != null) {
            media.stopTask();
            media.release();
        }
    }

    private void pause() {
        if (media != null) {
            media.pauseTask();
        }
    }

    private void resume() {
        if (media != null) {
            media.continueTask();
        }
    }
}
