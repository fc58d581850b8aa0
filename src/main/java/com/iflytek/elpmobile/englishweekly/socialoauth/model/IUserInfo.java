/*
 * Profile fields fetched from a social platform for a logged-in user, with setters so they can be
 * filled in after a request.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.model;

public interface IUserInfo {
    /**
     * 请求返回的用户名
     * @return String
     */
    public String getUserName();

    public String getNickname();

    public String getEmail();

    public String getProfileImg();

    public void setUserName(String name);

    public void setNickname(String nickname);

    public void setEmail(String email);

    public void setProfileImg(String profileImg);

}
