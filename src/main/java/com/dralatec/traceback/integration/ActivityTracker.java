package com.dralatec.traceback.integration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class to trace the Activity lifecycle.
 */
public abstract class ActivityTracker {
    private static ActivityTracker instance;
    private static char[] alphabet = {};
    private static char gridSize = '\u0005';
    boolean changingConfigs = false;

    public static ActivityTracker getInstance(Application application, Activity activity) {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new CallbackTracker(application, activity);
            } else {
                instance = new ProcessTracker();
                LogUtils.LogDebug(
                        decodePairs((byte) 5, "", 17).intern(),
                        decodePairs((byte) 48, "", 34).intern());
            }
        }

        return instance;
    }

    /**
     * Decodes an obfuscated text, two characters at a time, using a square character grid.
     */
    private static String decodePairs(byte shift, String encoded, int length) {
        char[] input = encoded.toCharArray();
        char[] table = alphabet;
        char width = gridSize;
        char[] output = new char[length];
        if (length % 2 != 0) {
            length--;
            output[length] = (char) (input[length] - shift);
        }
        if (length > 1) {
            for (int index = 0; index < length; index += 2) {
                char first = input[index];
                char second = input[index + 1];
                if (first == second) {
                    output[index] = (char) (first - shift);
                    output[index + 1] = (char) (second - shift);
                } else {
                    int firstRow = first / width;
                    int firstColumn = first % width;
                    int secondRow = second / width;
                    int secondColumn = second % width;
                    if (firstColumn == secondColumn) {
                        int shiftedFirstRow = (firstRow + width - 1) % width;
                        int shiftedSecondRow = (secondRow + width - 1) % width;
                        output[index] = table[shiftedFirstRow * width + firstColumn];
                        output[index + 1] = table[shiftedSecondRow * width + secondColumn];
                    } else if (firstRow == secondRow) {
                        int shiftedFirstColumn = (firstColumn + width - 1) % width;
                        int shiftedSecondColumn = (secondColumn + width - 1) % width;
                        output[index] = table[shiftedFirstColumn + firstRow * width];
                        output[index + 1] = table[shiftedSecondColumn + secondRow * width];
                    } else {
                        output[index] = table[firstRow * width + secondColumn];
                        output[index + 1] = table[firstColumn + secondRow * width];
                    }
                }
            }
        }
        return new String(output);
    }

    public abstract Activity getActivity();

    /**
     * Checks whether there is at least one Activity visible.
     * @return true if the app is visible
     */
    public abstract boolean hasActivities();

    public abstract void unregister();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class CallbackTracker extends ActivityTracker
            implements Application.ActivityLifecycleCallbacks {
        private static long textKey = -8137668861363129343L;
        private static char[] textData = {};
        private WeakReference<Activity> activity;
        private WeakReference<Application> application;

        /**
         * Use WeakHashMap to ensure that dead references eventually get purged.
         */
        private WeakHashMap activeActivities = new WeakHashMap();

        private static String decode(int length, int offset, char key) {
            char[] chars = new char[length];
            for (int index = 0; index < length; index++) {
                chars[index] = (char) (textData[offset + index] ^ index * textKey ^ key);
            }
            return new String(chars);
        }

        public CallbackTracker(Application application, Activity activity) {
            this.application = new WeakReference<>(application);
            if (activity != null) {
                this.activity = new WeakReference<>(activity);
                synchronized (this) {
                    activeActivities.put(activity, true);
                }
            }
            application.registerActivityLifecycleCallbacks(this);
        }

        @Override
        public final Activity getActivity() {
            return (activity != null) ? activity.get() : null;
        }

        @Override
        public final synchronized boolean hasActivities() {
            return (activeActivities.size() > 0);
        }

        @Override
        public final void unregister() {
            if (application != null) {
                Application app = application.get();
                if (app != null) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }
        }

        /**
         * Sends the event through the local broadcaster.
         * @param activity the activity in which the event happened
         * @param event the event
         */
        private static void sendEvent(Activity activity, String event) {
            sendEventWithState(activity, event, null);
        }

        /**
         * Sends the event through the local broadcaster.
         * @param activity the activity in which the event happened
         * @param event the event
         * @param state a saved state
         */
        private static void sendEventWithState(
                Activity activity, String event, Bundle state) {
            LogUtils.LogDebug(
                    decode(17, 0, '\0').intern(),
                    decode(23, 17, '\u32c9').intern() + event + decode(5, 40, '\0').intern() + activity);

            try {
                Intent intent = new Intent(event)
                        .putExtra(LocalEventConsts.EVENT_KEY_USER_INFO,
                                new JSONObject().put(LocalEventConsts.EVENT_KEY_ACTIVITY,
                                        activity.getClass().getName()).toString())
                        .putExtra(
                                LocalEventConsts.EVENT_KEY_OBJECT_UUID,
                                // a saved state goes with the activity, as the bus's receivers read them
                                DeviceInfo.storeObject(state == null ? activity : new Object[]{activity, state}, event));

                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            } catch (JSONException e) {
                LogUtils.LogError(
                        decode(17, 0, '\0').intern(),
                        decode(21, 45, '\0').intern() + e.getLocalizedMessage());
            }
        }


        @Override
        public final void onActivityResumed(Activity activity) {
            this.activity = new WeakReference<>(activity);
            sendEvent(activity, LocalEventConsts.EVENT_ACTIVITY_RESUMED);
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            sendEventWithState(activity, LocalEventConsts.EVENT_ACTIVITY_PAUSED, null);
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (ActivityTracker.class) {
                if (this.activity == null) {
                    this.activity = new WeakReference<>(activity);
                    ActivityTracker.class.notifyAll();
                }
            }
            sendEventWithState(activity, LocalEventConsts.EVENT_ACTIVITY_CREATED, savedInstanceState);
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            if (this.activity == null) {
                this.activity = new WeakReference<>(activity);
            }
            synchronized (this) {
                activeActivities.put(activity, true);
            }
            sendEvent(activity, LocalEventConsts.EVENT_ACTIVITY_STARTED);

            if (!activity.getLocalClassName().equals(decode(43, 66, '\0').intern())) {
                synchronized (this) {
                    if ((activeActivities.size() == 1) && !changingConfigs) {
                        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(
                                new Intent(LocalEventConsts.EVENT_APP_TO_FOREGROUND));

                        LogUtils.LogDebug(
                                decode(17, 0, '\0').intern(),
                                decode(17, 109, '\0').intern());
                    } else {
                        LogUtils.LogDebug(
                                decode(17, 0, '\0').intern(),
                                decode(16, 126, '\u25c2').intern());
                    }
                }
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            sendEventWithState(activity, LocalEventConsts.EVENT_ACTIVITY_STOPPED, null);
            changingConfigs = activity.isChangingConfigurations();
            int count = -1;
            synchronized (this) {
                if (activeActivities.containsKey(activity) && !activity.getLocalClassName().equals(
                        decode(43, 66, '\0').intern())) {
                    activeActivities.remove(activity);
                    count = activeActivities.size();
                }
            }

            if (count >= 0) {
                if ((count == 0) && !changingConfigs) {
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(
                            new Intent(LocalEventConsts.EVENT_APP_TO_BACKGROUND));
                    AdActionsManager.getInstance().handleBackground();
                    LogUtils.LogDebug(
                            decode(17, 0, '\0').intern(),
                            decode(17, 142, '\uc8e3').intern());
                } else {
                    LogUtils.LogDebug(
                            decode(17, 0, '\0').intern(),
                            decode(16, 126, '\u25c2').intern());
                }
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            sendEventWithState(activity, LocalEventConsts.EVENT_ACTIVITY_SAVE_INSTANCE_STATE, outState);
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            sendEventWithState(activity, LocalEventConsts.EVENT_ACTIVITY_DESTROYED, null);
        }
    }

    static final class ProcessTracker extends ActivityTracker {
        private static long serviceKey = 4574603126829538668L;
        private static char[] serviceData = {};

        private ProcessTracker() {
        }

        @Override
        public final Activity getActivity() {
            return null;
        }

        @Override
        public final boolean hasActivities() {
            Context context = AdActionsManager.getInstance().getContext();
            // decode the system service name
            char[] serviceName = new char[8];
            for (int index = 0; index < 8; index++) {
                serviceName[index] = (char) (serviceData[index] ^ index * serviceKey ^ 0x5750L);
            }
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager)
                    context.getSystemService(new String(serviceName).intern())).getRunningAppProcesses();

            if (processes == null) {
                return false;
            }
            String pkgName = AdActionsManager.getInstance().getContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if ((process.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) &&
                        process.processName.equals(pkgName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final void unregister() {
        }
    }
}
