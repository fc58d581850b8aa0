/*
 * Ties each ranking category to an int from IntegralConstants, which getColor returns.
 */
package com.iflytek.elpmobile.englishweekly.integral;

public enum IntegralType{
    SCORE(IntegralConstants.SOCRE_COLOR),
    COIN(IntegralConstants.COIN_COLOR),
    TIMES(IntegralConstants.TIMES_COLOR),
    HOUR(IntegralConstants.HOUR_COLOR);
    private int color;

    IntegralType(int color){
        this.color = color;
    }

    public int getColor(){
        return this.color;
    }

}
