package com.bridania.master;

/**
 * The splash of the promoter build: the same start as SplashAppActivity (package download,
 * start-up tasks, Citizen login), which then goes on to the promoter's onboarding-finish screen
 * (SplashAppActivity.getLaunchIntent). Event alert notifications open the app here.
 */
public class SplashPromoterActivity extends SplashAppActivity {
}
