package com.dralatec.traceback.integration;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Finds the views of a given type in an activity's or a view's hierarchy, breadth first.
 */
final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * @param max          the most views returned; a negative value means no limit
     * @param tag          when not null, only views whose tag equals it
     * @param exactClass   only views of exactly the type, not of its subclasses
     * @param visibleOnly  only views that are shown
     */
    static <T extends View> ArrayList<T> findViews(Activity activity, Class<T> type, int max, String tag, boolean exactClass, boolean visibleOnly) {
        if (activity == null || activity.getWindow() == null) {
            return new ArrayList<T>();
        }
        return findViews(activity.getWindow().getDecorView(), type, max, tag, exactClass, visibleOnly);
    }

    static <T extends View> ArrayList<T> findViews(View root, Class<T> type, int max, String tag, boolean exactClass, boolean visibleOnly) {
        ArrayList<T> found = new ArrayList<T>();
        ArrayList<View> queue = new ArrayList<View>();
        if (root != null) {
            queue.add(root);
        }
        for (int i = 0; i < queue.size() && (max < 0 || found.size() < max); i++) {
            View view = queue.get(i);
            boolean typeMatches = exactClass ? type.equals(view.getClass()) : type.isInstance(view);
            if (typeMatches && (tag == null || tag.equals(view.getTag())) && (!visibleOnly || view.isShown())) {
                found.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int j = 0; j < group.getChildCount(); j++) {
                    queue.add(group.getChildAt(j));
                }
            }
        }
        return found;
    }
}
