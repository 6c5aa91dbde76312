package com.applovin.sdk;

/**
 * Stand-in for the configuration the AppLovin SDK hands to its initialisation listener. The
 * project's code reads none of it, so it carries nothing.
 */
public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
