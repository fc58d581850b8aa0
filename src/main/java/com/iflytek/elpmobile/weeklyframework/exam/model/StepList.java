/*
 * Wraps an ordered step list; steps are read by position, from 0 to getStepCount()-1.
 */
package com.iflytek.elpmobile.weeklyframework.exam.model;

import java.util.List;

/**
 * The steps an action view runs at once through loadStep.
 */
public class StepList {
    private List<StepItem> steps;

    public StepList(List<StepItem> steps) {
        this.steps = steps;
    }

    public int getStepCount() {
        return steps.size();
    }

    public StepItem getStep(int index) {
        // An index outside that range throws from List.get.
        return steps.get(index);
    }
}
