/*
 * A lazily created singleton whose initialize sets up the ad actions manager with the app's hash
 * and vendor id and installs a ViewMonitor as the view tracker hook. It then starts activity
 * tracking, ad listeners, the installed-apps report, a connectivity receiver and attribution, and
 * starts uploads last. Tag changes go straight to the same manager.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dralatec.traceback.integration.ActivityTracker;
import com.dralatec.traceback.integration.AdActionsManager;
import com.dralatec.traceback.integration.AdEventTracker;
import com.dralatec.traceback.integration.AttributionManager;
import com.dralatec.traceback.integration.AttributionReader;
import com.dralatec.traceback.integration.NetworkChangeReceiver;
import com.dralatec.traceback.integration.ViewMonitor;

import java.util.List;

/**
 * The SDK's entry: the app initializes it once with its token; the ad networks' integrations are started apart.
 */
public final class DralatecTraceback {

    private static DralatecTraceback instance;

    private final AdEventTracker adEventTracker = new AdEventTracker();

    private DralatecTraceback() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DralatecTraceback getInstance() {
        if (instance == null) {
            instance = new DralatecTraceback();
        }
        return instance;
    }

    /**
     * Nothing checks for an earlier call: calling again repeats every step, including registering
     * another network receiver.
     */
    public void initialize(Activity activity, String appHashcode, String vendorId) {
        Context context = activity.getApplicationContext();
        AdActionsManager manager = AdActionsManager.getInstance();
        manager.init(context, appHashcode, vendorId);
        // Handing over the hook replays every listener setup that integrations made earlier, so
        // integrations started before this call still get view trackers.
        IntegrationUtils.setListenerSetupHook(new ViewMonitor());
        ActivityTracker.getInstance(activity.getApplication(), activity);
        adEventTracker.registerListeners(context);
        adEventTracker.reportInstalledApps(context.getPackageManager().getInstalledApplications(0));
        context.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        AttributionManager.scheduleAttributionCapture(context);
        AttributionReader.start();
        manager.startUploads();
    }

    public void addTags(List tags) {
        AdActionsManager.getInstance().addTags(tags);
    }

    public void removeTags(List tags) {
        AdActionsManager.getInstance().removeTags(tags);
    }
}
