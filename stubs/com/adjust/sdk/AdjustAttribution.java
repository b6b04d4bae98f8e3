/*
 * Stand-in for the Adjust attribution SDK (an outside SDK): the attribution of this install, as the
 * attribution server sends it (here filled in by the app or test: no network).
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
}
