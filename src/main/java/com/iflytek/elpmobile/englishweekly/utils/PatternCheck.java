/*
 * Validates user-entered names, passwords, phone numbers, verification codes and login accounts
 * against length and regular-expression rules. A failing check shows its message through
 * popAlertDialog, using the context given to the constructor, and returns false or -1, so a caller
 * only needs to test the result. checkPhoneNum is the one check that never shows a message.
 * checkUserName and the password checks read the length first, so they need non-null input.
 */
package com.iflytek.elpmobile.englishweekly.utils;

import android.content.Context;

import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternCheck {
	
	private static final String USERNAME_ERROR = "请输入有效的手机号或邮箱";
	private static final String POHONE_NUM_ERROR = "请输入正确的手机号";
	private static final String VERIFICATION_ERROR = "请输入正确的验证码";
	public static final String USERNAME_LENGTH_ERROR = "用户名长度不能多于30个字符或者15个汉字";
	public static final String USERNAME_PATTERN_ERROR = "昵称只能由下划线、数字、字母和汉字组成";
	public static final String USERNAME_EMPTY = "请输入昵称";
	/** 密码为空
	 */
	public static final String OLD_PASSWORD_EMPTY = "请输入原密码";
	public static final String NEW_PASSWORD_EMPTY = "请输入新密码";
	public static final String PASSWORD_EMPTY = "请输入密码";
	/** 密码格式不对
	 */
	public static final String PASSWORD_FORMAT_ERROR = "密码格式不正确";
	public static final String PWD_PATTERN_ERROR = "密码只能由下划线、数字、字母组成";
	/** 密码长度错误
	 */
	public static final String PASSWORD_LENGTH_ERROR = "密码必须为6-16个字符";
	/** 获取密码时为空
	 */
	public static final String ENSURE_PASSWORD_EMPTY = "请输入确认密码";
	/** 获取密码时不同
	 */
	public static final String PASSWORD_NOTEQUAL = "两次输入密码不一致";
	
	/** 邮箱为空
	 */
	public static final String EMAIL_EMPTY = "请输入有效的手机号或邮箱";
	/** 邮箱格式不对
	 */
	public static final String EMAIL_FORMAT_ERROR = "请输入有效的手机号或邮箱";
	/** 邮箱长度错误
	 */
	public static final String EMAIL_LENGTH_ERROR = "请输入有效的手机号或邮箱";
	

	/**姓名格式错误
	 */
	public static final String SIGN_NMAE_FORMAT_ERROR = "姓名必须为1-40个字符";
	
	private static final String EMAIL_PATTERN = "^[\\w\\-\\.]+@[\\w\\-\\.]+(\\.\\w+)+$";
	private static final String AZaz_09_PATTERN = "^[0-9a-zA-Z_]+$";
	private static final String BASE_PATTERN = "^[0-9a-zA-Z_\u4e00-\u9fa5]+$";
	
	private Context mContext = null;
	
	public PatternCheck(Context ctx)
	{
		mContext = ctx;
	}
	
	public boolean checkUserName(String name)
	{
		boolean result = false;
		if(name.length() == 0)
		{
			popAlertDialog(USERNAME_EMPTY);
		}else if (isWellFormed(name, BASE_PATTERN)) {
			// Weighted length: each CJK character counts 2 and any other character counts 1,
			// capped at 30. So 15 Chinese characters pass, 16 (a weight of 32) fail, and 张三ab
			// counts 2+2+1+1 = 6.
			int length = 0;  
			for (int i = 0; i < name.length(); i++) {  
				String temp = name.substring(i, i+1);  
				String chinese = "[\u4e00-\u9fa5]";  
				if (temp.matches(chinese)) {  
					length += 2;  
				} else {  
					length += 1;  
				}  
			} 
			if ( length > 0 && length <= 30) {
				result = true;
			} else {
				popAlertDialog(USERNAME_LENGTH_ERROR);
			} 
		} else {
			popAlertDialog(USERNAME_PATTERN_ERROR);
		}
		
		return result;
	}
	
	/**
	 * 密码检查
	 * @param password
	 * @return
	 */
	public boolean checkPassword(String password)
	{
		// The order matters: emptiness first, then the 6-16 length range, then the character set,
		// and only the first failing rule's message is shown. For example, abc gets the length
		// message, while abc!def (7 characters) gets the pattern message.
		boolean result = false;
		if(password.length() == 0)
		{
			popAlertDialog(PASSWORD_EMPTY);
		}else if (password.length() < 6
				|| password.length() > 16) {
			popAlertDialog(PASSWORD_LENGTH_ERROR);
		} else if (isWellFormed(password, AZaz_09_PATTERN)) {
			result = true;
		} else {
			popAlertDialog(PWD_PATTERN_ERROR);
		}
		
		return result;
	}
	/**
	 * Unlike checkPassword, this checks only emptiness and the 6-16 length, with no character-set
	 * rule.
	 */
	public boolean checkOldPassword(String password)
	{
		boolean result = false;
		if(password.length() == 0)
		{
			popAlertDialog(OLD_PASSWORD_EMPTY);
		}else if (password.length() < 6
				|| password.length() > 16) {
			popAlertDialog(PASSWORD_LENGTH_ERROR);
		} else {
			result = true;
		} 
		
		return result;
	}
	public boolean checkNewPassword(String password)
	{
		boolean result = false;
		if(password.length() == 0)
		{
			popAlertDialog(NEW_PASSWORD_EMPTY);
		}else if (password.length() < 6
				|| password.length() > 16) {
			popAlertDialog(PASSWORD_LENGTH_ERROR);
		} else {
			result = true;
		} 
		
		return result;
	}
	/**
	 * 确认密码检查
	 * @param ensure_password
	 * @return
	 */
	public boolean checkEnsurePassword(String ensure_password)
	{
		boolean result = false;
		if(ensure_password.length() == 0)
		{
			popAlertDialog(ENSURE_PASSWORD_EMPTY);
		}else
		{
			result = true;
		}
		
		return result;
		
	}
	
	/**
	 * 两次密码检查
	 * @param src
	 * @param ensure
	 * @return
	 */
	public boolean checkPasswordEqual(String src, String ensure)
	{
		boolean result = false;
		// Exact, case-sensitive comparison; a null src throws NullPointerException.
		if(!src.equals(ensure))
		{
			popAlertDialog(PASSWORD_NOTEQUAL);
		}else
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 电话号码检查
	 * @param phoneNum
	 * @return
	 */
	public boolean checkPhoneNum(String phoneNum) {
		//1开头11个数字
		if (phoneNum != null && phoneNum.length() == 11
				&& isWellFormed(phoneNum, "^[1][0-9]{10}$")) {
			// Shows no message on failure, which lets checkLoginUser go on to the email rules
			// without a phone prompt appearing.
			return true ;
		}

		return false ;
	}

	/**
	 * 电话号码检查提示语
	 * @param phoneNum
	 * @return
	 */
	public boolean checkPhoneNumInBind(String phoneNum) {
		if (phoneNum != null && phoneNum.length() == 11
				&& isWellFormed(phoneNum, "^[1][0-9]{10}$")) {
			return true ;
		} else {
			popAlertDialog(POHONE_NUM_ERROR);
		}
		return false ;
	}
	

	/**
	 * 验证码检查
	 * @param verCode
	 * @return
	 */
	public boolean checkVerCode(String verCode) {
		// Any non-empty text passes; the content and length of the code are not checked.
		if (verCode != null && verCode.length() > 0) {
			return true ;
		} else {
			popAlertDialog(VERIFICATION_ERROR);
		}
		return false ;
	}
	
	/**
	 * 邮件地址转换
	 * @param mail
	 * @return
	 */
	public String formatMail(String mail){
		// Replaces the full-width at sign ＠ with ASCII @ so that such an address can match
		// EMAIL_PATTERN. Input that StringUtils.isEmpty reports as empty is returned as given.
		if (!StringUtils.isEmpty(mail)) {

			mail = mail.replaceAll("＠", "@");
		}
		return mail;
	}
	
	//正则表达式的实现 传参：输入和规则
	public boolean isWellFormed(String strInput,String pattern) {  
        // The pattern is compiled on every call, and matches() requires the whole input to match,
        // not just a part of it.
        Pattern p = Pattern.compile(pattern);                       
                                                                    
        Matcher m = p.matcher(strInput);                            
        return m.matches();                                         
    }    
	
	/**
	 * 检查登录用户名
	 * @param username
	 * @return
	 */
	public int checkLoginUser(String username)
	{
		int result = -1;
		
		if(StringUtils.isEmpty(username))
		{
			 
			popAlertDialog(USERNAME_ERROR);
		}
		else {
        if(checkPhoneNum(username))
        {
            result = 0;
        }else
        {
            if(username.length() < 7
                    || username.length() > 50) {
                popAlertDialog(USERNAME_ERROR);
            } else if(StringUtils.isASCII(username)
                    && isWellFormed(username, EMAIL_PATTERN))
            {
                result = 1;
            } else {
                popAlertDialog(USERNAME_ERROR);
            }
        }
    }
		
		return result;
	}

	
	public void popAlertDialog(String msg)
	{
		MessageBox.showInfo(mContext, msg);
	}
}
