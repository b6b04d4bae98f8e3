package com.dralatec.traceback;

import java.util.ArrayList;

/**
 * Receives the result of an ad actions request.
 */
public interface UserAdActionsCallback {
    void onAdActionsReceived(ArrayList actions);

    void onAdActionsFailed(String error);
}
