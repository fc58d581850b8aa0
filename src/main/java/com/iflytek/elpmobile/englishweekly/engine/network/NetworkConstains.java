/*
 * Holds, as static strings, every server, web-page and packaged-page address that the app's
 * network layer requests. Most endpoints append a controller (c) and action (a) query pair to
 * URL_HEAD, which is SERVER_ADDRESS plus the index script path, so changing SERVER_ADDRESS moves
 * all of them. The ranking, rule-page, share and media-page constants spell out their hosts in
 * full, so they must be edited separately. Addresses ending in get=, id= or newid= expect the
 * caller to append a value. The four rule-page addresses carry a %d width slot for String.format.
 * All fields are set once when the class loads.
 */
package com.iflytek.elpmobile.englishweekly.engine.network;

/**
 * Each final String here is built only from literals and other final literals, which makes it a
 * compile-time constant. Classes that use such a field copy its text in when they compile, so they
 * must be rebuilt after a change. The two non-final fields, URL_GET_COVER_RES_URI and
 * URL_GET_GAOKAO_LIST_URI, are instead read at run time.
 */
public class NetworkConstains {
    /**
     * 资源服务器路径
     */
    public static final String RESOURCE_SERVER_ADDRESS = "http://media.example";

    /**
     * 服务器主机
     */
    public static final String HOST = "http://main.example/";

    /**
     * Base for URL_HEAD and therefore for every endpoint derived from it. It has no trailing slash
     * because URL_HEAD adds a path that starts with one. HOST ends in a slash and would give a
     * doubled slash if swapped in here.
     */
    public static final String SERVER_ADDRESS = "http://main.example" ;

    /**
     * 用户体系访问地址 
     */
    public static final String URL_HEAD = SERVER_ADDRESS + "/Weekly/index.php?" ;




    
    /**
	 * 提交登录验证接口
	 */
	public static final String URL_LOGIN_INDEX = NetworkConstains.URL_HEAD + "c=useroperate&a=login&get=";
	
	/**
	 * 注册提交接口
	 */
	public static final String URL_REGISTER_INDEX = NetworkConstains.URL_HEAD + "c=useroperate&a=register";

    /**
     * 手机号码注册提交接口
     */
    public static final String URL_REGISTER_PHONE = NetworkConstains.URL_HEAD + "c=useroperate&a=phoneRegister";
	
	/**
	 * 获取当前发行刊数据
	 */
	public static final String URL_GETISSUE_INDEX = NetworkConstains.URL_HEAD + "c=ResourceController&a=getVersionRes";
	
	/**
	 * 获取分类器数据（全部）
	 */
	public static final String URL_GETCLASSIFIER_INDEX = NetworkConstains.URL_HEAD + "c=ResourceController&a=getConditionList" ;

	/**
	 * 获取单项分类器数据（类别，单元）
	 */
	public static final String URL_GETCLASSIFIER_PART_INDEX = NetworkConstains.URL_HEAD + "c=ResourceController&a=getCorConditionList" ;

    /**
     * 修改登录密码接口
     */
    public static final String URL_CHANGEPWD_INDEX = URL_HEAD + "c=useroperate&a=changePwd&get=";

    /**
     * 忘记密码接口
     */
    public static final String URL_FORGETPWD_INDEX = URL_HEAD + "c=useroperate&a=findpwd&get=";


    /**
     * 绑定手机接口
     */
    public static final String URL_BIND_PHONE_INDEX = URL_HEAD + "c=useroperate&a=bindPhone";

    /**
     * 发送手机绑定验证码接口
     */
    public static final String URL_BIND_PHONE_CHECK_CODE_INDEX = URL_HEAD + "c=useroperate&a=SMSBindPhone";

    /**
     * 提交验证码接口
     */
    public static final String URL_COMMIT_VERCODE = URL_HEAD + "c=useroperate&a=SMSActiveUser";


    /**
	 * 获取资源接口
	 */
	public static final String URL_GETRESOURCE_BY_ID = NetworkConstains.URL_HEAD + "c=ResourceController&a=getResourceList";
    
    
	
	/**
	 * 添加到收藏接口
	 */
	public static final String URL_ADD_COLLECTION_INDEX = NetworkConstains.URL_HEAD + "c=ResourceController&a=addResCollect" ;
	
	/**
	 * 从收藏表中删除收藏接口
	 */
	public static final String URL_DEL_COLLECTION_INDEX = NetworkConstains.URL_HEAD + "c=ResourceController&a=deleteResCollect" ;

	/**
	 * 获取收藏表中的收藏内容
	 */
	public static final String URL_GET_COLLECTION_INDEX = NetworkConstains.URL_HEAD + "c=ResourceController&a=getResCollect" ;

	/**
	 * 提交个人资料接口
	 */
	public static final String URL_COMMIT_USERINFO_INDEX = NetworkConstains.URL_HEAD + "c=useroperate&a=modifyUserInfo" ;
	
	/**
	 * 提交头像接口
	 */
	public static final String URL_COMMIT_HEADBIZ = NetworkConstains.URL_HEAD +"c=useroperate&a=setHeadImage" ;

    /**
     * 设置期刊精选接口
     */
    public static final String URL_SET_SELECT = URL_HEAD + "c=useroperate&a=setResSelect" ;

    /**
     * 设置用户期刊版本类型接口
     */
    public static final String URL_SET_PAPER_TYPE = URL_HEAD + "c=ResourceController&a=setPaperType" ;
	
	/**
	 * 统计日志接口
	 */
	public static final String URL_STATISTIC_LOG = NetworkConstains.URL_HEAD + "c=UserBehaviorController&a=saveUserLog" ;

	/**
	 * 统计用户信息接口
	 */
	public static final String URL_STATISTIC_USERINFO = NetworkConstains.URL_HEAD + "c=UserBehaviorController&a=saveUserInfo" ;
	
	/**
	 * 获取封面图片临时接口
	 */
	public static String URL_GET_COVER_RES_URI = NetworkConstains.URL_HEAD + "c=ResourceController" ;
	
	/**
	 * 获取用户等级称号和获奖情况接口
	 */
	public static final String URL_GET_USER_REWRARDS_URI = NetworkConstains.URL_HEAD + "c=useroperate&a=getUserAdditionInfo" ;

	/**
	 * 获取论坛帖子列表接口
	 */
	public static final String URL_THREADS_LIST = NetworkConstains.URL_HEAD + "c=ForumController&a=getForumList" ;

	/**
	 * 搜索论坛帖子列表接口
	 */
	public static final String URL_SEARCH_THREADS = NetworkConstains.URL_HEAD + "c=ForumController&a=searchForum" ;
	
	/**
	 * 获取我的相关主题帖接口
	 */
	public static final String URL_MY_RELATED_THREADS = NetworkConstains.URL_HEAD + "c=ForumController&a=newGetMyForum" ;
	
	/**
	 * 获取论坛帖子回复列表接口
	 */
	public static final String URL_POSTS_LIST = NetworkConstains.URL_HEAD + "c=ForumController&a=getDetailForum" ;
	
	/**
	 * 添加点赞接口
	 */
	public static final String URL_ADD_SUPPORT = NetworkConstains.URL_HEAD + "c=ForumController&a=newPraiseForum" ;
	
	/**
	 * 保存练习时间分数接口
	 */
	public static final String URL_SAVE_SCORE = NetworkConstains.URL_HEAD + "c=useroperate&a=saveRecordScore" ;

    /**
     *  积分金币时长积分规则对应Url的URL地址
     */
    public static final String INTEGRAL_URL = "http://main.example/Weekly/index.php?c=UserWealthSortResultController&a=getAllWealthSortedValue";

    /**
     * 积分规则接口对应（积分部分）的URL地址
     */
    public static final String INTEGRAL_SCORE_STRATEGE_URL = "http://main.example/rewardStrategy/creditsStrategy.html?width=%d";
    /**
     * 积分规则接口对应（记录次数部分）的URL地址
     */
    public static final String INTEGRAL_RECORD_STRATEGE_URL = "http://main.example/rewardStrategy/recordStrategy.html?width=%d";
    /**
     * 积分规则接口对应（使用天数部分）的URL地址
     */
    public static final String INTEGRAL_TIME_STRATEGE_URL = "http://main.example/rewardStrategy/signStrategy.html?width=%d";
    /**
     * 积分规则接口对应（金币部分）的URL地址
     */
    public static final String INTEGRAL_GOLD_STRATEGE_URL = "http://main.example/rewardStrategy/goldStrategy.html?width=%d";
    /**
     * 我的积分排名接口
     * */
    public static final String MY_INTEGRAL_SCORE_URL = "http://main.example/Weekly/index.php?c=useroperate&a=getUserCreditsSort";
    /**
     * 我的积分记录次数排名接口
     * */
    public static final String MY_INTEGRAL_RECORD_TIMES_URL = "http://main.example/Weekly/index.php?c=useroperate&a=getUserRecordSort";
    /**
     * 我的积分使用天数排名接口
     * */
    public static final String MY_INTEGRAL_USE_DAYS_URL = "http://main.example/Weekly/index.php?c=useroperate&a=getUserSignSort";
    /**
     * 我的積分金币接口
     * */
    public static final String MY_INTEGRAL_GOLD_URL = "http://main.example/Weekly/index.php?c=useroperate&a=getUserGoldSort";

	/**
	 * 获取分享接口
	 */
	public static final String URL_SHARE = "http://main.example/AppFiles/appShare/appShare.html?id=" ;

    /**
     * 根据id	从资源库获取资源内容接口
     */
	public static final String URL_GETCAPTURE_RESOURCE = NetworkConstains.URL_HEAD + "c=ResourceController&a=getResourceById&id=" ;

    /**
     * 获取对话页面在网络上的地址
     */
    public static final String URL_DIALOG_MODEL_ON_INTERNET = "http://media.example/EnglishWeekly/dialog.html?newid=" ;

    /**
     * 段落页面在网络上的地址
     */
    public static final String URL_PARAGRAPH_MODEL_ON_INTERNET = "http://media.example/EnglishWeekly/paragraph.html?newid=" ;

    /**
     * 口语段落页面在网络上的地址
     */
    public static final String URL_PARAGRAPH_ORAL_MODEL_ON_INTERNET = "http://media.example/EnglishWeekly/paragraph_oral.html?newid=" ;

    /**
     * 口语段落页面
     * */
    public static final String URL_PARAGRAPH_ORAL_HTML = "file:///android_asset/HtmlModel/paragraph_oral.html";

    /**
     * TTS在资源服务器上的根目录
     */
    public static final String URL_TTS_ROOT_PATH = "http://media.example/" + "weeklyResource/";

    /**
     * TTS的根目录
     */
    public static final String TTS_ROOT_PATH = "weeklyResource/";


    /**
     * 获取对话页面在APK中的地址
     */
    public static final String URL_DIALOG_MODEL_INDEX = "file:///android_asset/HtmlModel/dialog.html" ;

    /**
     * 口语地址
     * */
    public static final String URL_PARAGRAPH_ORAL_MODEL_INDEX = "file:///android_asset/HtmlModel/paragraph_oral.html?newid=" ;

    /**
     * 段落页面在APK中的地址
     */
    public static final String URL_PARAGRAPH_MODEL_INDEX = "file:///android_asset/HtmlModel/paragraph.html" ;
	
	/**
	 * 获取标签列表接口
	 */
	public static final String LABLE_URL_INDEX = NetworkConstains.URL_HEAD +"c=ForumController&a=getForumTag" ;
	
	/**
	 * 获取插件模块接口
	 */
	public static final String PLUGINS_URL_INDEX = NetworkConstains.URL_HEAD + "c=PluginModuleController&a=getPluginModules" ;
	
	/**
	 * 其他方式登陆接口
	 */
	public static final String URL_OAUTHLOGIN_INDEX = NetworkConstains.URL_HEAD + "c=useroperate&a=oauthlogin&get=" ;
	
	/**
	 * 其他方式注册接口
	 */
	public static final String URL_OAUTHREGISTER_INDEX = NetworkConstains.URL_HEAD + "c=useroperate&a=oauthregister&get=" ;
	
	/**
	 * 启动图接口
	 */
	public static final String SPLASH_URL_INDEX = NetworkConstains.URL_HEAD + "c=StartPageController&a=getStartPage" ;
	
	/**
	 * 其他方式重置密码-1
	 */
	public static final String URL_COMMIT_RESET_1 = NetworkConstains.URL_HEAD + "c=useroperate&a=findPhonePwd" ;
	
	/**
	 * 其他方式重置密码-2
	 */
	public static final String URL_COMMIT_RESET_2 = NetworkConstains.URL_HEAD + "c=useroperate&a=findPhonePwdVeri" ;
	
	/**
	 * 其他方式重置密码-3
	 */
	public static final String URL_COMMIT_RESET_3 = NetworkConstains.URL_HEAD + "c=useroperate&a=findPhonePwdChange" ;
	
	/**
	 * Unlike most endpoints, the banner address already fixes size=214 and os=a in its query. Any
	 * extra parameter must be joined with &, and adding size or os again would send that name
	 * twice.
	 */
	public static final String URL_GET_BANNER = NetworkConstains.URL_HEAD + "c=BannerController&a=getNewBannerInfo&size=214&os=a" ;

	/**
	 * Forum endpoints from here to DELETE_POST_URL all target ForumController and differ only in
	 * the action value; this one uses newGetHasNewReplies.
	 */
	public static final String CHECK_HAS_NEW_REPLY =  NetworkConstains.URL_HEAD +"c=ForumController&a=newGetHasNewReplies";

	/**
	 * Uses the getReplyDetailInfo action and includes no identifier, so any identifying parameter
	 * has to be appended to it.
	 */
	public static final String GET_THREAD_TID = NetworkConstains.URL_HEAD +"c=ForumController&a=getReplyDetailInfo";
	
	/**
	 * Uses newReplyForum, while SEND_POST_URL below uses postForum. These are separate server
	 * actions, so picking the wrong constant sends the request to the other handler.
	 */
	public static final String REPLY_POST_URL = NetworkConstains.URL_HEAD +"c=ForumController&a=newReplyForum";
	
	public static final String SEND_POST_URL = NetworkConstains.URL_HEAD +"c=ForumController&a=postForum";
	
	/**
	 * Credits and gold go through CreditsGoldController's addCreditsGold action, which is a
	 * different controller from the useroperate ranking queries further up.
	 */
	public static final String REWARD_URL = NetworkConstains.URL_HEAD +"c=CreditsGoldController&a=addCreditsGold";

	/**
	 * Shares CreditsGoldController with REWARD_URL but calls saveRecordTime. Practice scores go
	 * instead to URL_SAVE_SCORE under useroperate.
	 */
	public static final String TIME_URL = NetworkConstains.URL_HEAD +"c=CreditsGoldController&a=saveRecordTime";
	
	/**
	 * Uses the deleteMyForum action and, like the other forum addresses here, carries no
	 * identifier of its own.
	 */
	public static final String DELETE_POST_URL = NetworkConstains.URL_HEAD +"c=ForumController&a=deleteMyForum";
	
	/**
	 * The action value chechVersion must match the server's action name character for character,
	 * so it is kept exactly as written.
	 */
	public static final String APP_CHECK_UPDATE_URL = NetworkConstains.URL_HEAD + "c=VersionUpdatingController&a=chechVersion";
	
	public static final String URL_GET_NOTICE = NetworkConstains.URL_HEAD + "c=AdvertisingController&a=getNotice";

    /**
     * Like URL_GET_BANNER, this address already has os=a in its query, so further parameters are
     * joined with &.
     */
    public static final String ACTIVITY_DIALOG_INFO = NetworkConstains.URL_HEAD + "c=ActionController&a=getActionPush&os=a";

    /**
     * Goes to ResourceController's getScanDimensCodeId action.
     */
    public static final String SCAN_RES_PAPER_URL = NetworkConstains.URL_HEAD + "c=ResourceController&a=getScanDimensCodeId";

    /**
     * 获取高考资源列表
     * */
    public static final String URL_GET_GK_RESOURCE_LIST = NetworkConstains.URL_HEAD + "c=SubjectResourceController&a=getExaminationRes";

    /**
     * 获取高考试卷列表
     * */
    public static String URL_GET_GAOKAO_LIST_URI = NetworkConstains.URL_HEAD + "c=ExaminationResourceController&a=getGaoKaoAllPaperRes";

    /**
     * 上传试卷设置用户对应试卷接口
     * */
    public static final String URL_SET_USER_EXERCISER_RES = NetworkConstains.URL_HEAD + "c=ResourceController&a=setUserExerciseRes";

    /**
     * Uses the same ResourceController as URL_SET_USER_EXERCISER_RES but calls
     * setUserExercisePaperInfo, so the two constants are not interchangeable.
     */
    public static final String URL_SET_USER_EXERCISER_WITH_INFO_BACK = NetworkConstains.URL_HEAD + "c=ResourceController&a=setUserExercisePaperInfo";

    /**
     * 口语入口接口
     * */
    public static final String ENTRANCE_KOUYU = NetworkConstains.URL_HEAD + "c=SpokenResourceController&a=getSpokenAllPaperRes";


    //口语自然段用的
    public static final String AVAGE_SCORE_KOUYU = NetworkConstains.URL_HEAD + "c=ResourceController&a=setMoldTestScore";


    /**
     * 获取课本列表
     * */
    public static final String GET_BOOK_LIST = NetworkConstains.URL_HEAD + "c=BookResourceController&a=aGetAllBookInfos";

    /**
     * 根据BookId获取课本资源信息
     * */
    public static final String GET_BOOK_RES = NetworkConstains.URL_HEAD + "c=BookResourceController&a=aGetBookResourceInfos";


    /**
     * 获取明星试卷和模拟考试列表
     * */
    public static final String GET_HOTTOPIC_LIST = NetworkConstains.URL_HEAD;

    /**
     * Despite the GET prefix, this calls HotTopicController's addExaminationCount action.
     */
    public static final String GET_EXERCISE_TIME = NetworkConstains.URL_HEAD + "c=HotTopicController&a=addExaminationCount";

    /**
     * Fixes start=0, so requests made from it begin at the first entry. GET_HOTTOPIC_LIST above is
     * bare URL_HEAD and needs both c and a supplied before use.
     */
    public static final String GET_HOTTOPIC_LISTS = NetworkConstains.URL_HEAD + "c=HotTopicController&a=getHotTopicAllRes&start=0";



    /**
     * 根据类型获取明星试卷和模拟考试内容
     * */
    public static final String GET_EXAM_BRANCH_LIST = NetworkConstains.URL_HEAD + "c=ExamResourceController&a=aGetExamBranchInfos";

    /**
     * 获取模拟考试分类列表
     * */
    public static final String GET_SIMEXAM_BRANCH_LIST = NetworkConstains.URL_HEAD + "c=ExamResourceController&a=aGetExamBranchInfos" ;

    /**
     * 根据BranchId获取模拟考试列表
     * */
    public static final String GET_BRANCH_SIMEXAM_LIST = NetworkConstains.URL_HEAD + "c=ExamResourceController&a=aGetExamResourceInfos" ;

    /**
     * Resolves to exactly the same text as GET_BRANCH_SIMEXAM_LIST, just as GET_EXAM_BRANCH_LIST
     * equals GET_SIMEXAM_BRANCH_LIST. Each is a separate field, so editing one leaves its twin
     * unchanged.
     */
    public static final String SIM_EXAMLIST_BY_BRANCHID = NetworkConstains.URL_HEAD + "c=ExamResourceController&a=aGetExamResourceInfos" ;


}
