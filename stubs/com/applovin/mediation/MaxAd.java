package com.applovin.mediation;

/**
 * Stand-in for a loaded MAX ad: the unit it was loaded for and the network that served it.
 */
public class MaxAd {

    private final String adUnitId;
    private final String networkName;

    public MaxAd(String adUnitId, String networkName) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }
}
