/*
 * Static facade that forwards each call unchanged to UnityBridge: initialize, addTags and
 * removeTags map to the methods suffixed with 2, and the two runNative overloads choose between a
 * one-argument and a two-argument target.
 */
package com.dralatec.traceback.unity;

import android.app.Activity;

/**
 * DralatecTraceback wrapper for Java
 *
 */
public class DralatecTraceback {


    public static void initialize(Activity activity, String appHashcode, String vendorId) {UnityBridge.initialize2(activity, appHashcode, vendorId);}
    public static void addTags(String jsonTags) {UnityBridge.addTags2(jsonTags);}
    public static void removeTags(String jsonTags) {UnityBridge.removeTags2(jsonTags);}

    public static String runNative(String data) {return UnityBridge.runNative(data);}
    public static String runNative(String data, Object obj) {return UnityBridge.runNativeWithArg(data, obj);}
    public static void initNative(String data) {UnityBridge.initNative(data);}
    public static void sendEvent(String msg) {UnityBridge.sendEvent(msg);}
}
