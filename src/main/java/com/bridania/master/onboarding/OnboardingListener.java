package com.bridania.master.onboarding;

/**
 * Host of an onboarding step: the step calls onClickNext when it is done, and the host moves on
 * to the next step or closes.
 */
public interface OnboardingListener {

    public void onClickNext();
}
