/*
 * Stand-in for the Vungle SDK (an outside ad SDK): the state behind VunglePub, built when the SDK is
 * initialized.
 */
package com.vungle.publisher;

import android.content.Context;

public abstract class VunglePubBase {
    Context context;
    final AdFactory adFactory = new AdFactory();
    AdEventListener eventListener;
}
