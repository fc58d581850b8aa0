/*
 * Platforms that SocialOAuthLoginAPI.login dispatches on, one case each.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.model;

public enum EnumSocialType {
    Tencent, Sina
}
