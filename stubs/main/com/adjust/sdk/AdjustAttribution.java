// Stand-in for the Adjust SDK (not the real one): an attribution, which only Adjust's server sends (none here).
package com.adjust.sdk;

public class AdjustAttribution {

    public String trackerToken;
    public String trackerName;
    public String clickLabel;
    public String adid;
}
