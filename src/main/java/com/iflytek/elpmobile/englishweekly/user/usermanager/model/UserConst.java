/*
 * Holds the user module's shared constants: prompt texts shown during login, registration and
 * avatar upload, request URL prefixes, stored-setting keys, account-type flags, request codes for
 * picking an avatar image, and the integer codes that tell login and account events apart. Nothing
 * here has behaviour. Each value only has meaning where other code sends it or compares against
 * it, so changing one changes what every such place sends or matches.
 */
package com.iflytek.elpmobile.englishweekly.user.usermanager.model;

public class UserConst {

    /** 网络连接出错
     */
    public static final String NET_ERROR = "请检查您的网络";


    public static final String SDCARD_NOT_EXISTS = "SD卡不存在";

    /** 正在登录
     */
    public static final String IS_LOGINING = "正在登录";
    public static final String IS_SENDINGMAIL = "正在发送邮件";
    /** 正在注册
     */
    public static final String IS_REGISTERING = "正在注册";

    /** 正在上传头像
     */
    public static final String IS_UPLOADING = "正在上传头像";


    /** 邮箱为空
     */
    public static final String EMAIL_EMPTY = "请输入邮箱地址";
    /** 邮箱格式不对
     */
    public static final String EMAIL_FORMAT_ERROR = "邮箱格式不正确";
    /** 邮箱长度错误
     */
    public static final String EMAIL_LENGTH_ERROR = "邮箱长度不能低于7个字符";

    /** 密码为空
     */
    public static final String PASSWORD_EMPTY = "请输入密码";
    /** 密码格式不对
     */
    public static final String PASSWORD_FORMAT_ERROR = "密码格式不正确";
    /** 密码长度错误
     */
    public static final String PASSWORD_LENGTH_ERROR = "密码必须为6-20个字符";

    /** 获取密码时为空
     */
    public static final String ENSURE_PASSWORD_EMPTY = "请输入确认密码";
    /** 获取密码时不同
     */
    public static final String PASSWORD_NOTEQUAL = "两次输入密码不一致";

    /**姓名格式错误
     */
    public static final String SIGN_NMAE_FORMAT_ERROR = "姓名必须为1-40个字符";

    /** user http**/
    public static final String URL_LOCAL_LOGIN_HEAD = "http://203.0.113.10:8010/news/user/user.php?action=login&get=";
    /**
     * Each of these prefixes ends with an empty get= query parameter, so it becomes a full request
     * only after a value is appended. They differ only in the action parameter.
     */
    public static final String URL_REGISTER_HEAD = "http://203.0.113.10:8010/news/user/user.php?action=register&get=";
    public static final String URL_OAUTH_LOGIN_HEAD = "http://203.0.113.10:8010/news/user/user.php?action=oauthlogin&get=";
    public static final String URL_OAUTH_REGISTER_HEAD = "http://203.0.113.10:8010/news/user/user.php?action=oauthregister&get=";
    public static final String URL_FORGET_PWD_HEAD = "http://203.0.113.10:8010/news/user/user.php?action=findpwd&get=";
    /**
     * Unlike the prefixes above, the upload URL has no trailing get= parameter and is already
     * complete as written.
     */
    public static final String URL_UPLOAD_HEADIMAGE = "http://203.0.113.10:8010/news/user/user.php?action=upload_headimage";


    /** ini**/
    public static final String INI_USER_NAME = "user_name";
    /**
     * Key names under which the user name, password and account type are stored. Reading and
     * writing code must use the same key strings, or saved values will not be found.
     */
    public static final String INI_USER_PWD = "user_password";
    public static final String INI_USER_TYPE = "user_type";

    /** flag code**/
    public static final int  USER_FLAG_LOCAL = 0;//本地
    /**
     * The three flags must stay distinct, since a single int identifies which kind of login an
     * account uses.
     */
    public static final int  USER_FLAG_SINA  = 1;//新浪
    public static final int  USER_FLAG_QQ  = 2;//QQ

    /** share**/
    public static final String SHARE_QQ_URL = "https://graph.qq.com/t/add_pic_t ";
    public static final String SHARE_TITLE = "分享";
    public static final String SHARE_SUBJECT = "听说无忧-成绩分享";
    public static final String SHARE_SINA_URL = "https://upload.api.weibo.com/2/statuses/upload.json";

    /** 上传头像，没有设置头像**/
    public static final String UPLOAD_HEAD = "上传头像";
    /**
     * Starts with a full-width comma, so it reads as a continuation appended after another message
     * rather than as a text on its own.
     */
    public static final String HEAD_NOT_ENABLE = "，无法设置头像";
    public static final String HEAD_IMAGE_INVALID = "取消头像设置或图片获取失败";
    public static final String HEAD_SET_CANCEL = "取消头像设置";
    public static final String HEAD_UPLOAD_SUCCESS = "头像上传成功";


    /** get image from album or camera **/
    public static final int HEAD_FROM_ALBUM = 2106;
    /**
     * Request codes for the avatar steps. They only need to differ from each other and from any
     * other codes handled by the same receiver.
     */
    public static final int HEAD_FROM_CAMERA = 2107;
    public static final int HEAD_SAVE_PHOTO = 2108;
    public static final int HEAD_SAVE_SUCCESS = 2111;


    /** sendMessage **/
    public static final int USER_LOGIN_SUCCESS = 1001;
    /**
     * Event codes fall into two ranges, 1001-1006 and 18-23. Every code must stay unique so that a
     * receiver can tell events apart by value alone.
     */
    public static final int USER_REGISTER_SUCCESS = 1002;
    public static final int USER_OAUTHLOGIN_SUCCESS = 1003;
    public static final int USER_SET_LEVEL_SUCCESS = 1004;
    public static final int USER_SENDMAIL_SUCCESS =1005;
    public static final int USER_AUTOLOGIN_SUCCESS = 1006;
    public static final int USER_LOGOFF_SUCCESS = 18;//退出登录成功
    public static final int USER_UPLOAD_SUCCESS = 19;//上传照片成功
    public static final int USER_DOWNLOAD_SUCCESS = 20;//下载照片成功
    public static final int USER_MODIFY_SUCCESS = 21;//修改用户成绩等级
    /**
     * Both skip codes share a description but have different values, 22 and 23, so a receiver can
     * still tell the two apart.
     */
    public static final int USER_REGISTER_SKIP = 22;//跳过登录或注册
    public static final int USER_LOGIN_SKIP  = 23;//跳过登录或注册

}
