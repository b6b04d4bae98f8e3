package com.dralatec.traceback.integration;

import android.os.Build;
import android.view.View;

import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A tracking object. Traces changes in the set of root views held by the window manager.
 */
public class ViewTracker {

    public interface ViewListener {
        void onViewAdded(View view);
        void onViewRemoved(View view);
    }

    // Reflected window manager state, resolved lazily.
    private static Class windowClass;
    private static Object rootObject;
    private static Field viewListField;

    ArrayList<View> currentViews = new ArrayList<View>();
    ArrayList<ViewListener> listeners = new ArrayList<ViewListener>();

    protected static void notifyViewAdded(ViewTracker tracker, View view) {
        Iterator iterator = tracker.listeners.iterator();
        while (iterator.hasNext()) {
            ((ViewListener) iterator.next()).onViewAdded(view);
        }
    }

    protected static void notifyViewRemoved(ViewTracker tracker, View view) {
        Iterator iterator = tracker.listeners.iterator();
        while (iterator.hasNext()) {
            ((ViewListener) iterator.next()).onViewRemoved(view);
        }
    }

    private static ViewTracker instance = null;

    public static ViewTracker getInstance() {
        synchronized (ViewTracker.class) {
            if (instance == null) {
                instance = new ViewTracker();
            }
        }
        return instance;
    }

    private ViewTracker() {
    }

    static List<View> collectViews() {
        try {
            // Older versions are not supported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return new ArrayList<View>();
            }

            // Resolve the window manager class and its instance once, per API level range.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (windowClass == null || rootObject == null) {
                    rootObject = (windowClass = Class.forName(stringFromJNI("", true, new int[]{}).intern()))
                            .getMethod(stringFromJNI("", true, new int[]{}).intern()).invoke(null);
                }
            } else if (windowClass == null || rootObject == null) {
                rootObject = (windowClass = Class.forName(stringFromJNI("", false, new int[]{}).intern()))
                        .getMethod(stringFromJNI("", false, new int[]{}).intern()).invoke(null);
            }

            return readViewList(windowClass, rootObject);
        }
        catch (Throwable e) {
            LogUtils.LogDebug(stringFromJNI("", false, new int[]{}).intern(), stringFromJNI("", false, new int[]{}).intern() + e.getLocalizedMessage());
        }
        return new ArrayList<View>();
    }

    private static List<View> readViewList(Class<?> windowManager, Object root) throws Exception {
        if (viewListField == null) {
            viewListField = windowManager.getDeclaredField(stringFromJNI("", true, new int[]{}).intern());
            viewListField.setAccessible(true);
        }

        Object views;
        if ((views = viewListField.get(root)) instanceof List) {
            return (List<View>) viewListField.get(root);
        } else if (views instanceof View[]) {
            return Arrays.asList((View[]) viewListField.get(root));
        }

        return new ArrayList<View>();
    }

    // Decodes an obfuscated string from the shared character table.
    private static String stringFromJNI(String source, boolean reverse, int[] data) {
        try {
            byte[] string = source.getBytes("");
            int type = data[0];
            int argc = data[1];
            int argv = data[2];
            int env = data[3];
            char[] buffer = new char[argc];
            System.arraycopy(hexKey, type, buffer, 0, argc);
            char[] result1;
            if (string != null) {
                result1 = new char[argc];
                char d = 0;
                for (int i = 0; i < argc; i++) {
                    char c = buffer[i];
                    if (string[i] == 1) {
                        result1[i] = (char) ((c << 1) + 1 - d);
                    } else {
                        result1[i] = (char) ((c << 1) - d);
                    }
                    d = result1[i];
                }
            } else {
                result1 = buffer;
            }
            if (env > 0) {
                char[] cArray = new char[argc];
                System.arraycopy(result1, 0, cArray, 0, argc);
                System.arraycopy(cArray, 0, result1, argc - env, env);
                System.arraycopy(cArray, env, result1, 0, argc - env);
            }
            if (reverse) {
                char[] cArray = new char[argc];
                int i = 0;
                while (i < cArray.length) {
                    cArray[i] = result1[argc - i - 1];
                    i++;
                }
                result1 = cArray;
            }
            if (argv > 0) {
                for (int i = 0; i < argc; i++) {
                    result1[i] = (char) (result1[i] - data[2]);
                }
            }
            return new String(result1);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static char[] hexKey = {};
}
