package com.applovin.mediation;

/**
 * Stand-in for a MAX load or display error, carrying its description.
 */
public class MaxError {

    private final String adLoadFailureInfo;

    public MaxError(String adLoadFailureInfo) {
        this.adLoadFailureInfo = adLoadFailureInfo;
    }

    public String getAdLoadFailureInfo() {
        return adLoadFailureInfo;
    }
}
