package com.dralatec.traceback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.integration.DeviceInfo;
import com.dralatec.traceback.integration.ErrorReporter;
import com.dralatec.traceback.integration.FrameMonitor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * What the integrations share: field search over the ad SDKs' objects, JSON and URL helpers,
 * frame and visibility checks, the current activity, and the setup of the view trackers.
 */
public final class IntegrationUtils {

    private static final String TAG = "IntegrationUtils";

    /** Set in production builds: the integrations then find the ad SDKs' classes directly. */
    private static final boolean PRODUCTION = true;

    private static final Pattern PACKAGE_ID = Pattern.compile(
            "(?:^|[?&;])id=([A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+)");

    private IntegrationUtils() {
    }

    // ---------------------------------------------------------------- field search

    /**
     * Gives the fields to look at in one object of the graph.
     */
    public interface FieldGetter {
        Field[] get(Object object);
    }

    /**
     * Says whether a field, with its value, is the one searched for.
     */
    public interface ObjectFieldChecker {
        boolean check(ObjectField objectField);
    }

    /**
     * A field found in an object, with its value there.
     */
    public static final class ObjectField<T> {
        private final Field field;
        private final T value;
        private final Object owner;

        public ObjectField(Field field, T value, Object owner) {
            this.field = field;
            this.value = value;
            this.owner = owner;
        }

        public Field getField() {
            return field;
        }

        public T getValue() {
            return value;
        }

        public Object getOwner() {
            return owner;
        }
    }

    /**
     * The instance fields of the object's class.
     */
    public static Field[] getFields(Object object) {
        return getFields(object, false);
    }

    /**
     * The instance fields of the object's class, and of its superclasses when asked.
     */
    public static Field[] getFields(Object object, boolean withSuperclasses) {
        return DeviceInfo.getAllFields(object, withSuperclasses);
    }

    /**
     * Both lists in one, each field once.
     */
    public static Field[] combineFields(Field[] first, Field[] second) {
        List<Field> fields = new ArrayList<>();
        Collections.addAll(fields, first);
        for (Field field : second) {
            if (!fields.contains(field)) {
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * Searches the object graph under root for the first field the checker accepts. Each
     * object's fields (from the getter) are checked before any object they hold is entered; an
     * object is entered only when its class name starts with one of the prefixes (any class when
     * prefixes is null). The root is level 0 and levels 0 to maxDepth - 1 are searched; each
     * object is searched once.
     * @return the field with its value and owner, or null
     */
    public static ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter, List<String> prefixes, int maxDepth) {
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        return searchObjectField(root, checker, getter, prefixes, maxDepth, 0, visited);
    }

    private static ObjectField searchObjectField(Object object, ObjectFieldChecker checker, FieldGetter getter,
                                                 List<String> prefixes, int maxDepth, int level, Set<Object> visited) {
        if (object == null || level >= maxDepth || !visited.add(object)) {
            return null;
        }
        Field[] fields = getter.get(object);
        if (fields == null) {
            return null;
        }
        List<Object> children = new ArrayList<>();
        for (Field field : fields) {
            Object value;
            try {
                field.setAccessible(true);
                value = field.get(object);
            } catch (Exception e) {
                continue;
            }
            ObjectField<Object> objectField = new ObjectField<>(field, value, object);
            if (checker.check(objectField)) {
                return objectField;
            }
            if (value != null && hasPrefix(value.getClass().getName(), prefixes)) {
                children.add(value);
            }
        }
        for (Object child : children) {
            ObjectField found = searchObjectField(child, checker, getter, prefixes, maxDepth, level + 1, visited);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean hasPrefix(String name, List<String> prefixes) {
        if (prefixes == null) {
            return true;
        }
        for (String prefix : prefixes) {
            if (prefix != null && name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first field declared in this class (static or not) whose type is exactly this type.
     */
    public static Field getFirstFieldOfType(Class cls, Class type) {
        return getFirstFieldOfType(cls, type, 0, false, 0, 0, false, 0);
    }

    /**
     * The first field declared in this class whose type is this type, or a subtype when
     * assignable is set.
     */
    public static Field getFirstFieldOfType(Class cls, Class type, boolean assignable) {
        return getFirstFieldOfType(cls, type, 0, assignable, 0, 0, false, 0);
    }

    /**
     * The first field declared in this class of exactly this type that has all the required
     * modifiers ({@link Modifier} bits) and none of the excluded ones.
     */
    public static Field getFirstFieldOfType(Class cls, Class type, int requiredModifiers, int excludedModifiers) {
        return getFirstFieldOfType(cls, type, 0, false, requiredModifiers, excludedModifiers, false, 0);
    }

    /**
     * The first instance field of exactly this type in the object's class or its superclasses.
     */
    public static Field getFirstFieldOfType(Object object, Class type) {
        return getFirstFieldOfType(object.getClass(), type, 0, false, 0, Modifier.STATIC, true, 0);
    }

    /**
     * The field search all the other forms use.
     * @param skip matching fields to pass over before the one returned
     * @param assignable accept subtypes of type, not only type itself
     * @param requiredModifiers {@link Modifier} bits the field must have
     * @param excludedModifiers {@link Modifier} bits the field must not have
     * @param withSuperclasses go on into the superclasses
     * @param maxClasses how many classes to look at, from cls up; 0 for no limit
     * @return the field, or null
     */
    public static Field getFirstFieldOfType(Class cls, Class type, int skip, boolean assignable, int requiredModifiers,
                                            int excludedModifiers, boolean withSuperclasses, int maxClasses) {
        int remaining = skip;
        int classes = 0;
        for (Class current = cls; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                Class fieldType = field.getType();
                boolean typeMatches = assignable ? type.isAssignableFrom(fieldType) : type.equals(fieldType);
                int modifiers = field.getModifiers();
                if (typeMatches && (modifiers & requiredModifiers) == requiredModifiers
                        && (modifiers & excludedModifiers) == 0) {
                    if (remaining == 0) {
                        return field;
                    }
                    remaining--;
                }
            }
            classes++;
            if (!withSuperclasses || (maxClasses > 0 && classes >= maxClasses)) {
                break;
            }
        }
        return null;
    }

    /**
     * The first field declared in this class whose type's name starts with the prefix.
     */
    public static Field getFirstFieldWithPrefix(Class cls, String prefix) {
        for (Field field : cls.getDeclaredFields()) {
            if (field.getType().getName().startsWith(prefix)) {
                return field;
            }
        }
        return null;
    }

    /**
     * The first String field value that contains a match of the pattern: among a class's static
     * fields when given a Class, else among the object's instance fields and its superclasses'.
     */
    public static String getFirstString(Object object, String regex) {
        if (object == null) {
            return null;
        }
        Pattern pattern = Pattern.compile(regex);
        boolean isClass = object instanceof Class;
        Class cls = isClass ? (Class) object : object.getClass();
        for (Class current = cls; current != null; current = isClass ? null : current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.getType() != String.class || Modifier.isStatic(field.getModifiers()) != isClass) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    String value = (String) field.get(isClass ? null : object);
                    if (value != null && pattern.matcher(value).find()) {
                        return value;
                    }
                } catch (Exception e) {
                    LogUtils.LogDebug(TAG, "unreadable field " + field.getName());
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON and URLs

    /**
     * Puts every entry of source into target (nothing for a null source).
     */
    public static JSONObject copyJSONEntries(JSONObject target, JSONObject source) {
        return DeviceInfo.mergeJson(target, source);
    }

    /**
     * @return a new object with the same entries; an empty one for null
     */
    public static JSONObject copyJSONObject(JSONObject source) {
        return DeviceInfo.copyJson(source);
    }

    /**
     * @param deep copy the nested objects too, so that the copy shares none with the source
     */
    public static JSONObject copyJSONObject(JSONObject source, boolean deep) {
        JSONObject copy = DeviceInfo.copyJson(source);
        if (deep) {
            Iterator<String> keys = copy.keys();
            List<String> nested = new ArrayList<>();
            while (keys.hasNext()) {
                String key = keys.next();
                if (copy.opt(key) instanceof JSONObject) {
                    nested.add(key);
                }
            }
            for (String key : nested) {
                try {
                    copy.put(key, copyJSONObject(copy.optJSONObject(key), true));
                } catch (Exception e) {
                    LogUtils.LogError(TAG, "copy failed for " + key, e);
                }
            }
        }
        return copy;
    }

    /**
     * The app package named by an "id=" parameter anywhere in the text (a store link or a part
     * of one).
     */
    public static String extractPackageNameFromString(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PACKAGE_ID.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The raw (not decoded) value of the first query parameter of this name, or null.
     */
    public static String getQueryParameter(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        int end = url.indexOf('#', start);
        String query = url.substring(start + 1, end < 0 ? url.length() : end);
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (key.equals(name)) {
                return equals < 0 ? "" : pair.substring(equals + 1);
            }
        }
        return null;
    }

    public static long currentTimeInMillis() {
        return DeviceInfo.getCurrentTimeMillis();
    }

    // ---------------------------------------------------------------- errors

    /**
     * Reports an integration's failure to the SDK's error reports.
     */
    public static void sendErrorForIntegration(String integration, String message, String source, Throwable error) {
        ErrorReporter.logErrorWithTrace(integration, message, source, error);
    }

    public static boolean isProduction() {
        return PRODUCTION;
    }

    // ---------------------------------------------------------------- frames and views

    public static void setupFrameListener(FrameListener listener) {
        FrameMonitor.addFrameListener(listener);
    }

    public static void removeFrameListener(FrameListener listener) {
        FrameMonitor.removeFrameListener(listener);
    }

    /**
     * True when the view is shown on screen (attached, visible up its parents, not transparent)
     * with at least half of its area inside the visible part of the window.
     */
    public static boolean isViewVisible(View view) {
        if (view == null || !view.isShown() || view.getWindowToken() == null || view.getAlpha() <= 0f) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0) {
            return false;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return false;
        }
        return 2L * visible.width() * visible.height() >= area;
    }

    /**
     * The click listener set on the view, or null.
     */
    public static View.OnClickListener getOnClickListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field listenerField = getFirstFieldOfType(info.getClass(), View.OnClickListener.class);
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(info);
        } catch (Exception e) {
            LogUtils.LogError(TAG, "no click listener", e);
            return null;
        }
    }

    /**
     * The app's context, taken from the process's activity thread.
     */
    public static Context getApplicationContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            return (Context) currentApplication.invoke(null);
        } catch (Exception e) {
            LogUtils.LogError(TAG, "no application", e);
            return null;
        }
    }

    /**
     * The activity of this process that is resumed now, or null.
     */
    public static Activity getCurrentActivity() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThread.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            for (Object record : activities.values()) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = record.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            LogUtils.LogError(TAG, "no current activity", e);
        }
        return null;
    }

    /**
     * The first WebView in the activity's window, depth first.
     * @param viewId the id it must have, or -1 for any
     * @param className the class name it must have, or null for any
     */
    public static WebView getAdWebViewFromActivity(Activity activity, int viewId, String className) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return findWebView(activity.getWindow().getDecorView(), viewId, className);
    }

    private static WebView findWebView(View view, int viewId, String className) {
        if (view instanceof WebView && (viewId == -1 || view.getId() == viewId)
                && (className == null || view.getClass().getName().equals(className))) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i), viewId, className);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- view tracker setup

    /**
     * Takes the integrations' listener setups to the view trackers. The setup JSON is keyed by
     * the integrations' own names: read its entries by insertion order and type.
     */
    public interface ListenerSetupHook {
        void setupActivityListener(JSONObject info);

        void setupDialogListener(JSONObject info);

        void setupViewListeners(JSONObject info);
    }

    private static final List<JSONObject> activityListeners = new ArrayList<>();
    private static final List<JSONObject> dialogListeners = new ArrayList<>();
    private static final List<JSONObject> viewListeners = new ArrayList<>();
    private static ListenerSetupHook listenerSetupHook;

    /**
     * Sets what creates the view trackers; it is handed the setups made before it too.
     */
    public static void setListenerSetupHook(ListenerSetupHook hook) {
        List<JSONObject> activities;
        List<JSONObject> dialogs;
        List<JSONObject> views;
        synchronized (IntegrationUtils.class) {
            listenerSetupHook = hook;
            activities = new ArrayList<>(activityListeners);
            dialogs = new ArrayList<>(dialogListeners);
            views = new ArrayList<>(viewListeners);
        }
        if (hook != null) {
            for (JSONObject info : activities) {
                hook.setupActivityListener(info);
            }
            for (JSONObject info : dialogs) {
                hook.setupDialogListener(info);
            }
            for (JSONObject info : views) {
                hook.setupViewListeners(info);
            }
        }
    }

    /**
     * Watches the activities of the class the setup names.
     */
    public static void setupActivityListener(JSONObject info) {
        ListenerSetupHook hook;
        synchronized (IntegrationUtils.class) {
            activityListeners.add(info);
            hook = listenerSetupHook;
        }
        if (hook != null) {
            hook.setupActivityListener(info);
        }
    }

    /**
     * Watches the dialogs holding views of the class the setup names.
     */
    public static void setupDialogListener(JSONObject info) {
        ListenerSetupHook hook;
        synchronized (IntegrationUtils.class) {
            dialogListeners.add(info);
            hook = listenerSetupHook;
        }
        if (hook != null) {
            hook.setupDialogListener(info);
        }
    }

    /**
     * Watches the views of the class the setup names.
     */
    public static void setupViewListeners(JSONObject info) {
        ListenerSetupHook hook;
        synchronized (IntegrationUtils.class) {
            viewListeners.add(info);
            hook = listenerSetupHook;
        }
        if (hook != null) {
            hook.setupViewListeners(info);
        }
    }
}
