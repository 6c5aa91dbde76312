package com.adjust.sdk;

/**
 * Stand-in for Adjust's attribution record (4.x API): the fields the project's code reads.
 */
public class AdjustAttribution {

    public String network;
    public String campaign;
    public String fbInstallReferrer;
}
