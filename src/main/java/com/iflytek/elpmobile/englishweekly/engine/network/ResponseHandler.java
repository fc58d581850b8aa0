/*
 * Groups the app's network callback contracts as nested interfaces. A caller implements the one
 * that fits a request and hands it over, and the result comes back through it. Most pair one
 * success method carrying the parsed result with one failure method carrying an error message. A
 * few differ: resClassifierResponseHandler reports four classifier lists separately,
 * checkUpdateResponseHandler adds an error code, and talkbarPostsResponseHandler adds paging
 * totals and a failure type. The outer interface declares no methods of its own, and interfaces
 * nested in an interface are implicitly public and static, so each can be implemented directly as
 * ResponseHandler.Name.
 */
package com.iflytek.elpmobile.englishweekly.engine.network;

import com.iflytek.elpmobile.englishweekly.book.model.BookInfo;
import com.iflytek.elpmobile.englishweekly.book.model.BookResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateInfo;
import com.iflytek.elpmobile.englishweekly.common.data.ActivityInfo;
import com.iflytek.elpmobile.englishweekly.common.data.BannerInfo;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.ClassifierInfo;
import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.EntranceKouyuInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.apkplug.WeeklyPluginInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.LabelInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.PostInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ReplyInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.ui.component.MyPage;

import java.util.List;

/**
 * 网络回调基类
 */
public interface ResponseHandler {


    //------------------------------------------------------------------------
    // 辅助
    //------------------------------------------------------------------------
    public interface commonHandler {
        /** 请求成功 **/
        public void onSuccess(String msg);

        /** 请求失败 **/
        public void onFailed(String msg);
    }
    /**
     * The success list is a raw List, so its element type is only agreed between this callback and
     * the code that fills it, and the implementer must cast each element.
     */
    public interface commonListHandler {
        /** 请求成功 **/
        public void onSuccess(List objList);

        /** 请求失败 **/
        public void onFailed(String msg);
    }

    /**
     * Like commonListHandler but for a single result typed as Object, which the implementer casts
     * to the type it expects.
     */
    public interface commonObjHandler {
        /** 请求成功 **/
        public void onSuccess(Object obj);

        /** 请求失败 **/
        public void onFailed(String msg);
    }


    /**
     * Success takes no argument; it only signals that the mail went out, and failure carries the
     * reason text.
     */
    public interface ForgetPwdHandler{
        /** 发送验证邮件成功 **/
        public void onSendMailSuccess();

        public void onSendMailFailed(String errMsg);
    }

    /**
     * Success reports completion with no data attached, so any follow-up state must come from the
     * caller's own context.
     */
    public interface findPhoneHandler{
        /** 找回密码成功 **/
        public void onSuccess();
        public void onFailed(String errMsg);
    }

    /**
     * On success the verification code itself is handed back as a string rather than just a done
     * signal.
     */
    public interface verCodeFindHandler{
        /** 获取验证码成功 **/
        public void onSuccess(String localVerCode);
        public void onFailed(String errMsg);
    }

    /**
     * Unlike RegisterHandler, which yields a UserInfo, success here yields only a token string.
     */
    public interface registerPhoneHandler{
        public void onRegisterSuccess(String token);
        public void onRegisterFailed(String errMsg);
    }

    /**
     * Success delivers the resulting UserInfo, so the receiver gets user data directly instead of
     * a token.
     */
    public interface registerPhone2Handler{
        public void onCommitSuccess(UserInfo userInfo);
        public void onCommitFailed(String errMsg);
    }

    /**
     * Both outcomes follow the commit naming, and success carries no payload.
     */
    public interface commitRestPwd{
        public void onCommitSuccess();
        public void onCommitFailed(String errMsg);
    }

    /**
     * Success carries both a login token and the UserInfo in one call.
     */
    public interface OauthRegisterHandler {
        /**
         *
         * @param token 用于登入的token
         */
        public void onOauthRegisterSuccess(String token, UserInfo userInfo);

        public void onOauthRegisterFailed(String errMsg);
    }

    /**
     * 登陆回调
     */
    public interface LoginHandler {
        /**
         * 登陆成功
         * @param userInfo 用户信息
         */
        public void onLoginSuccess(UserInfo userInfo);

        /**
         * 登陆失败
         * @param errMsg 登陆失败的原因
         */
        public void onLoginFailed(String errMsg);
    }

    /**
     * Mirrors LoginHandler: a UserInfo on success, a reason string on failure.
     */
    public interface RegisterHandler {
        public void onRegisterSuccess(UserInfo userInfo);

        public void onRegisterFailed(String errMsg);
    }

    /**
     * banner回调
     */
    public interface bannerHandler {
        public void onSuccess(List<BannerInfo> bannerList);

        public void onFailed(String errMsg);
    }

    /**
     * 入口列表回调
     */
    public interface entranceKouyuResponseHandler {
        public void onSuccess(List<EntranceKouyuInfo> entranceList);

        public void onFailed(String errMsg);
    }

    /**
     * 保存录音分数回调
     */
    public interface saveRecordScoreHandler {
        public void onSaveScoreSuccess();

        public void onSaveScoreFailed(String errMsg);
    }

    /**
     * Success has no payload; only the failure side explains what went wrong.
     */
    public interface changePwdHandler {
        public void onChangePwdSuccess();

        public void onChangePwdFailed(String errMsg);
    }

    /**
     * Same shape as commitRestPwd: an empty success and a failure message.
     */
    public interface commitHeadbizResponseHandler{
        public void onCommitSuccess();
        public void onCommitFailed(String errMsg);
    }

    /**
     * 用户信息提交回调
     */
    public interface commitUserInfoResponseHandler{
        /**
         * Success returns a UserInfo, so the receiver can take the user data from this callback
         * after the commit.
         */
        public void onCommitSuccess(UserInfo userInfo);
        public void onCommitFailed(String errMsg);
    }


    //------------------------------------------------------------------------
    // 奖励
    //------------------------------------------------------------------------

    public interface userRewardsResponseHandler{
        /**
         * The payload type is nested inside the UI class MyPage rather than a data package, so
         * this contract depends on that class.
         */
        public void onSuccess(MyPage.RewardsInfo data);
        public void onFailed(String errMsg);
    }


    //------------------------------------------------------------------------
    // 插件
    //------------------------------------------------------------------------

    public interface pluginsResponseHandler{
        /**
         * Delivers the list of WeeklyPluginInfo entries for the plugin feature.
         */
        public void onSuccess(List<WeeklyPluginInfo> plugins);
        public void onFailed(String errMsg);
    }

    //------------------------------------------------------------------------
    // 资源
    //------------------------------------------------------------------------

    public interface coverResListHandler{
        /**
         * The bookId is returned beside the pages so one handler can tell which book a given
         * result belongs to.
         */
        public void onSuccess(List<PaperInfo> pageList, String bookId);
        public void onFailed(String errMsg);
    }

    /**
     * Each classifier kind (area, publish, version, grade) has its own success and failure pair,
     * so one request can report some lists and fail others. The per-kind failures take no
     * argument; only onFailed carries a message.
     */
    public interface resClassifierResponseHandler{
        public void onAreaSuccess(List<ClassifierInfo> areaClassifierList);
        public void onAreaFailed();
        public void onPublishSuccess(List<ClassifierInfo> publishClassifierList);
        public void onPublishFailed();
        public void onVersionSuccess(List<ClassifierInfo> versionClassifierList);
        public void onVersionFailed();
        public void onGradeSuccess(List<ClassifierInfo> gradeClassifierList);
        public void onGradeFailed();

        public void onFailed(String errMsg);
    }
    /**
     * Returns book summaries as a typed List<BookInfo>, unlike the raw list in commonListHandler.
     */
    public interface BookListResponseHandler {
        public void onSuccess(List<BookInfo> bookInfoList);

        public void onFailed(String errMsg);
    }

    /**
     * Delivers the resource entries as BookResourceInfo items.
     */
    public interface BookResListResponseHandler{
        public void onSuccess(List<BookResourceInfo> resourceInfoList);
        public void onFailed(String errMsg);
    }

    /**
     * Yields one PaperInfo rather than a list.
     */
    public interface paperInfoResponseHandler{
        public void onSuccess(PaperInfo paperInfo);
        public void onFailed(String errMsg);
    }


    /**
     * Uses the base type BaseResourceInfo, so items may be any of its subtypes and the receiver
     * checks the concrete type.
     */
    public interface resListResponseHandler{
        public void onSuccess(List<BaseResourceInfo> resourceInfoList);
        public void onFailed(String errMsg);
    }

    /**
     * The resId is passed with the resource so the receiver can match the result to the id it
     * asked for.
     */
    public interface resCaptureResponseHandler{
        public void onSuccess(String resId, BaseResourceInfo resourceInfo);
        public void onFailed(String errMsg);
    }

    /**
     * 收藏网络回调
     */
    public interface setSelectHandler {
        /** 收藏操作成功 **/
        public void onSetSelectSuccess();

        /** 收藏操作失败 **/
        public void onSetSelectFailed(String errMsg);
    }

    /**
     * Gives the full collection list as CollectionPaperInfo items.
     */
    public interface collectionResponseHandler {
        /** 收藏列表获取成功 **/
        public void onSuccess(List<CollectionPaperInfo> collectionList);

        /** 错误信息 **/
        public void onFailed(String errMsg);
    }

    /**
     * Returns the single CollectionPaperInfo that was added, not the whole list.
     */
    public interface addCollectionResponseHandler{
        public void onSuccess(CollectionPaperInfo paperInfo);
        public void onFailed(String errMsg);
    }

    /**
     * 更新网络回调
     */
    public interface checkUpdateResponseHandler {
        /** 更新检查成功 **/
        public void onSuccess(UpdateInfo updateInfo);

        /** 更新检查失败 **/
        public void onFailed(int errCode, String errMsg);
    }
    /**
     * Delivers LabelInfo items from the talkbar model.
     */
    public interface LabelListResponseHandler {
        public void onSuccess(List<LabelInfo> labelList);

        public void onFailed(String errMsg);
    }


    //------------------------------------------------------------------------
    // 活动
    //------------------------------------------------------------------------
    public interface ActInfoResponseHandler {
        /**
         * Yields one ActivityInfo describing an activity.
         */
        public void onSuccess(ActivityInfo data);

        public void onFailed(String errMsg);
    }


    //------------------------------------------------------------------------
    // 论坛
    //------------------------------------------------------------------------
    public interface talkbarThreadsResponseHandler {
        /**
         * Delivers a list of ThreadInfo items.
         */
        public void onSuccess(List<ThreadInfo> threads);

        public void onFailed(String errMsg);
    }
    public interface talkbarPostsResponseHandler {
        /**
         * Along with the page of posts, success reports totalPage and totalCount for paging plus
         * an extra string. Failure also passes an int type beside the message.
         */
        public void onSuccess(List<PostInfo> posts, int totalPage, int totalCount, String extra);

        public void onFailed(String errMsg, int type);
    }
    public interface talkbarMyThreadsHandler{
        /**
         * Although the name says threads, the success list holds ReplyInfo items.
         */
        public void onSuccess(List<ReplyInfo> replyInfos);
        public void onFailed(String errMsg);
    }


    /**
     * Has no Handler suffix, but it is used the same way and yields a single ThreadInfo.
     */
    public interface getThreadInfoByTid{
        public void onSuccess(ThreadInfo threadInfo);
        public void onFailed(String errMsg);
    }

}
