/*
 * A plain holder for the four profile strings. Each field starts null and is only changed by its
 * setter. No checks or conversions are made, so whatever a setter receives is returned unchanged
 * by the matching getter.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.model;

/**
 * Note that setNickname writes the field nickName; the interface spelling and the field spelling
 * differ only in case.
 */
public class OAuthUserInfo implements IUserInfo {
    private String userName;
    private String nickName;
    private String email;
    private String profileImg;

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getNickname() {
        return nickName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getProfileImg() {
        return profileImg;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }
}
