/*
 * Exposes one shared tracker that holds the visible root views and the registered listeners, and
 * reads the window manager's root view list through reflection. collectViews finds the window
 * manager class and instance on its first call, keeps them and the list field in static fields,
 * and returns an empty list below Ice Cream Sandwich or on any failure. The currentViews and
 * listeners fields are package-private, so other classes in the package read and change them
 * directly. The notify helpers pass an added or removed view to each listener in registration
 * order.
 */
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

    /**
     * Callbacks for a single root view that joins or leaves the tracked set.
     */
    public interface ViewListener {
        void onViewAdded(View view);
        void onViewRemoved(View view);
    }

    // Reflected window manager state, resolved lazily.
    private static Class windowClass;
    /**
     * Set to the result of a static no-argument method invoked on windowClass.
     */
    private static Object rootObject;
    private static Field viewListField;

    /**
     * Views already reported to the listeners; compared against each fresh collectViews result to
     * find additions and removals.
     */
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

    /**
     * The instance is never reset, so after the first call every call returns the same tracker.
     */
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

    /**
     * Returns the list held in the reflected field, or an Arrays.asList view over its array, so
     * the result is not a separate copy of the window manager's data.
     */
    static List<View> collectViews() {
        try {
            // Older versions are not supported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return new ArrayList<View>();
            }

            // Resolve the window manager class and its instance once, per API level range.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // windowClass is assigned before invoke runs, so if invoke throws, rootObject
                // stays null and the next call tries again.
                if (windowClass == null || rootObject == null) {
                    rootObject = (windowClass = Class.forName(decodeString("", true, new int[]{}).intern()))
                            .getMethod(decodeString("", true, new int[]{}).intern()).invoke(null);
                }
            } else if (windowClass == null || rootObject == null) {
                rootObject = (windowClass = Class.forName(decodeString("", false, new int[]{}).intern()))
                        .getMethod(decodeString("", false, new int[]{}).intern()).invoke(null);
            }

            return readViewList(windowClass, rootObject);
        }
        catch (Throwable e) {
            // Any error, reflective or otherwise, is logged at debug level and the method falls
            // through to the empty list instead of throwing.
            LogUtils.LogDebug(decodeString("", false, new int[]{}).intern(), decodeString("", false, new int[]{}).intern() + e.getLocalizedMessage());
        }
        return new ArrayList<View>();
    }

    /**
     * The field may hold a List or a View array; any other value, including null, gives an empty
     * list.
     */
    private static List<View> readViewList(Class<?> windowManager, Object root) throws Exception {
        if (viewListField == null) {
            // Looked up only once and made accessible so a non-public field can be read.
            viewListField = windowManager.getDeclaredField(decodeString("", true, new int[]{}).intern());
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
    private static String decodeString(String bitMask, boolean reverse, int[] data) {
        // data holds start, length, shift and rotation; length characters are copied from hexKey
        // at start, then transformed in that order.
        try {
            byte[] bits = bitMask.getBytes("");
            int start = data[0];
            int length = data[1];
            int shift = data[2];
            int rotation = data[3];
            char[] buffer = new char[length];
            System.arraycopy(hexKey, start, buffer, 0, length);
            char[] result;
            if (bits != null) {
                result = new char[length];
                char previous = 0;
                for (int i = 0; i < length; i++) {
                    char c = buffer[i];
                    if (bits[i] == 1) {
                        // Each output char is twice the input char plus its bit, minus the
                        // previous output; for example c=50, bit 1, previous 0 gives 101, which
                        // becomes previous for the next char.
                        result[i] = (char) ((c << 1) + 1 - previous);
                    } else {
                        result[i] = (char) ((c << 1) - previous);
                    }
                    previous = result[i];
                }
            } else {
                result = buffer;
            }
            // Rotates left; for example "abcde" with rotation 2 becomes "cdeab".
            if (rotation > 0) {
                char[] cArray = new char[length];
                System.arraycopy(result, 0, cArray, 0, length);
                System.arraycopy(cArray, 0, result, length - rotation, rotation);
                System.arraycopy(cArray, rotation, result, 0, length - rotation);
            }
            if (reverse) {
                char[] cArray = new char[length];
                int i = 0;
                while (i < cArray.length) {
                    cArray[i] = result[length - i - 1];
                    i++;
                }
                result = cArray;
            }
            // Subtracts the same shift from every character.
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (result[i] - data[2]);
                }
            }
            return new String(result);
        } catch (Throwable thrown) {
            // Rethrows any failure, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Casting to the inferred type lets checked exceptions pass undeclared; the
        // RuntimeException return type lets callers write throw so the compiler accepts that
        // nothing is returned.
        throw (T) thrown;
    }

    /**
     * Source characters for every decodeString call, read by start index and length.
     */
    private static char[] hexKey = {};
}
