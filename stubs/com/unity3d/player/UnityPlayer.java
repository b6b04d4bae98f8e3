/*
 * Stand-in for the Unity engine's player (the host a Unity game runs in, not this project's code):
 * the view the game renders into. The game's activity creates it, which makes that activity the
 * current one.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }
}
