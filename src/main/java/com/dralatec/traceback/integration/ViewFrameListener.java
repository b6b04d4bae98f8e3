package com.dralatec.traceback.integration;

import android.view.View;

import com.dralatec.traceback.FrameListener;

import java.util.ArrayList;
import java.util.List;

final class ViewFrameListener implements FrameListener {

    private ViewTracker tracker;
    private ArrayList<View> views;

    ViewFrameListener(ViewTracker tracker, ArrayList<View> viewsSnapshot) {
        this.tracker = tracker;
        this.views = viewsSnapshot;
    }

    @Override
    public void onFrameChanged() {
        List<View> currentViewsList = ViewTracker.collectViews();
        int i;
        View view;

        // Iterate over views to see if any were removed.
        views.clear();
        for (i = 0; i < tracker.currentViews.size(); i++) {
            views.add(tracker.currentViews.get(i));
        }
        for (i = 0; i < currentViewsList.size(); i++) {
            view = currentViewsList.get(i);
            views.remove(view);

            // Skip views that are already in the set.
            if (tracker.currentViews.contains(view))
                continue;

            // Found a newly visible view.  Add it to the set and notify listeners.
            tracker.currentViews.add(view);
            for (ViewTracker.ViewListener listener : tracker.listeners) {
                listener.onViewAdded(view);
            }
        }

        // If any views remain in the temporary set then they have been removed.
        for (i = 0; i < views.size(); i++) {
            view = views.get(i);

            // Remove all remaining views.
            tracker.currentViews.remove(view);

            // Notify all the listeners that this view has been removed.
            for (ViewTracker.ViewListener listener : tracker.listeners) {
                listener.onViewRemoved(view);
            }
        }
        views.clear();
    }
}
