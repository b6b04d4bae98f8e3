package com.dralatec.traceback.integration;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;

final class AddListenerTask extends SafeRunnable {

    private ViewTracker tracker;
    private ViewTracker.ViewListener listener;

    AddListenerTask(ViewTracker tracker, ViewTracker.ViewListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public void safeRun() {
        // Make sure the new observer is first updated with all currently visible views.
        Iterator it = tracker.currentViews.iterator();
        while (it.hasNext()) {
            View view = (View)it.next();
            listener.onViewAdded(view);
        }

        // Add the new listener.
        tracker.listeners.add(listener);

        // If this is the first listener then register for frame updates.
        if (tracker.listeners.size() == 1) {
            ArrayList views = new ArrayList(tracker.currentViews);
            FrameMonitor.addFrameListener(new ViewFrameListener(tracker, views));
        }
    }
}
