/*
 * An immutable pair of a method name and its parameter list as given to the constructor; getParams
 * returns that same list, not a copy.
 */
package com.iflytek.elpmobile.weeklyframework.exam.model;

import java.util.List;

/**
 * One step of a script: the name of a public method of the action view and its String
 * parameters, in order.
 */
public class StepItem {
    private String methodName;
    private List<String> params;

    public StepItem(String methodName, List<String> params) {
        this.methodName = methodName;
        this.params = params;
    }

    public String getMethodName() {
        return methodName;
    }

    public List<String> getParams() {
        return params;
    }
}
