/*
 * Its generic superclass is what findReceiver compares against LocalBroadcastManager's field types
 * to locate the receiver map.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

final class ReceiverMap extends HashMap<BroadcastReceiver, ArrayList<IntentFilter>> {
    private AudienceNetworkTracker owner;

    ReceiverMap(AudienceNetworkTracker owner) {
        super();
        this.owner = owner;
    }

}
