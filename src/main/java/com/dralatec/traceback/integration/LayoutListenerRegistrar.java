/*
 * Adds one shared JsonLayoutListener to each view reported as added, and removes that same
 * instance when the view is reported as removed.
 */
package com.dralatec.traceback.integration;

final class LayoutListenerRegistrar implements ViewTracker.ViewListener {

    private JsonLayoutListener listener;

    LayoutListenerRegistrar(JsonLayoutListener listener) {
        this.listener = listener;
    }
    @Override
    public final void onViewAdded(android.view.View view) {
        view.addOnLayoutChangeListener(listener);

    }

    @Override
    public final void onViewRemoved(android.view.View view) {
        view.removeOnLayoutChangeListener(listener);
    }
}
