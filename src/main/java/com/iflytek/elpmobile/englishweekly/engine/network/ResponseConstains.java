/*
 * Holds the fixed Chinese messages shown to users when login, registration, resource loading,
 * password, profile or avatar requests fail. Most operations get one message for each of three
 * failure kinds: no data returned, a JSON parsing error, and a network error that asks the user to
 * check the network.
 */
package com.iflytek.elpmobile.englishweekly.engine.network;

/**
 * The messages are plain static strings with no formatting slots, so they are shown exactly as
 * written. GETRESOURCE_FAIL and GETRESOURCE_FAILED_NETWORK carry identical text.
 */
public class ResponseConstains {
	
	// 登录返回提示信息
	/**
	 * 登录失败，没有返回数据
	 */
	public static final String LOGIN_FAILED_NORESPONSE = "登录失败，没有返回数据";
	
	/**
	 * 登录失败，数据解析错误
	 */
	public static final String LOGIN_FAILED_PARSEJSON = "登录失败，数据解析错误";
	
	/**
	 * 登录失败，请检查网络
	 */
	public static final String LOGIN_FAILED_NETWORK = "登录失败，请检查网络";
	
	
	// 注册返回提示信息
	/**
	 * 注册失败，没有返回数据
	 */
	public static final String REGISTER_FAILED_NORESPONSE = "注册失败，没有返回数据";
	
	/**
	 * 注册失败，数据解析错误
	 */
	public static final String REGISTER_FAILED_PARSEJSON = "注册失败，数据解析错误";
	
	/**
	 * 注册失败，请检查网络
	 */
	public static final String REGISTER_FAILED_NETWORK = "注册失败，请检查网络";

	
	// 获取资源返回的提示信息
	/**
	 * 滚到头，资源已全部加载
	 */
	public static final String GETRESOURCE_END = "资源已全部加载";
	
	/**
	 * 加载失败，没有获取到资源信息
	 */
	public static final String GETRESOURCE_FAIL = "加载失败，没有获取到资源信息";
	
	/**
	 * 加载失败，没有获取到资源信息
	 */
	public static final String GETRESOURCE_FAILED_NETWORK = "加载失败，没有获取到资源信息";
	
	/**
	 * 没有获取到资源信息
	 */
	public static final String GETRESOURCE_NOMORE = "没有获取到资源信息";
	
	// 没有收藏资源返回的提示信息
	public static final String COLLECTION_EMPTY = "您还没有收藏" ;
	
	//自定义忘记密码返回的提示信息
    /**
     * 发送失败，没有返回数据
     */
    public static final String FORGET_FAILED_NORESPONSE = "发送失败，没有返回数据";
    
    /**
     * 发送失败，数据解析错误
     */
    public static final String FORGET_FAILED_PARSEJSON = "发送失败，数据解析错误";
    
    /**
     * 发送失败，请检查网络
     */
    public static final String FORGET_FAILED_NETWORK = "发送失败，请检查网络";
	
    /**
     * 修改失败，没有返回数据
     */
    public static final String CHANGEPWD_FAILED_NORESPONSE = "修改失败，没有返回数据";
    
    /**
     * 修改失败，数据解析错误
     */
    public static final String CHANGEPWD_FAILED_PARSEJSON = "修改失败，数据解析错误";
    
    /**
     * 修改失败，请检查网络
     */
    public static final String CHANGEPWD_FAILED_NETWORK = "修改失败，请检查网络";
    
    /**
     * Profile submission reuses the password-change texts word for word ("modify failed, no data
     * returned"), so the user sees the same message for either operation.
     */
    public static final String COMMIT_USERINFO_FAILED_NORESPONSE = "修改失败，没有返回数据";
    
    /**
     * Same text as CHANGEPWD_FAILED_PARSEJSON; the two are separate fields, so changing one leaves
     * the other as it is.
     */
    public static final String COMMIT_USERINFO_FAILED_PARSEJSON = "修改失败，数据解析错误";
    
    /**
     * Same text as CHANGEPWD_FAILED_NETWORK, asking the user to check the network.
     */
    public static final String COMMIT_USERINFO_FAILED_NETWORK = "修改失败，请检查网络";
    
    
    /**
     * 请输入正确手机号/邮箱
     */
    public static final String COMMIT_PHONE_FAILED = "请输入正确手机号/邮箱";
    
    /**
     * 验证码错误，请重新输入
     */
    public static final String COMMIT_VERCODE_FAILED = "验证码错误，请重新输入";
    
    //验证头像提交接口返回提示信息
    public static final String COMMIT_HEADBIZ_FAILED_NETWORK = "修改头像失败，请检查网络";
    /**
     * The avatar group has network, parse and file-missing messages but no no-data message, unlike
     * the login, register and password groups.
     */
    public static final String COMMIT_HEADBIZ_FAILED_PARSEJSON = "修改头像失败，数据解析错误";
    /**
     * Unlike the other messages, this one has no operation prefix and reads only "file does not
     * exist".
     */
    public static final String COMMIT_HEADBIZ_FAILED_FILENOTFOUND = "文件不存在";
}
