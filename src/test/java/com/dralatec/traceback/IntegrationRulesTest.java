/*
 * Robolectric tests that pin down the rules of the integration helpers. They cover how store and
 * tracker links yield a package name, a store id or a domain. They cover how a depth-limited field
 * search walks an object graph, entering only classes whose names are listed. They cover how the
 * first field of a type is picked by modifiers, by superclass and by class or instance. They also
 * cover when a view counts as visible on screen.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.dralatec.traceback.integration.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntegrationRulesTest {

    @Test
    public void storeLinksGivePackageOrAmazonIdElseTheDomain() {
        // A package name comes from "id" on the market scheme or the Play store host. Another host
        // gives null even when it carries "id".
        assertEquals("com.example.game", DeviceInfo.extractPackageName("market://details?id=com.example.game&referrer=x"));
        assertEquals("com.example.game", DeviceInfo.extractPackageName("https://play.google.com/store/apps/details?id=com.example.game"));
        assertNull(DeviceInfo.extractPackageName("https://tracker.example.net/click?id=com.example.game"));
        // An Amazon id is read from "asin" only on the amzn scheme. The same parameter on a web
        // link gives null.
        assertEquals("B00ABC1234", DeviceInfo.extractAmazonId("amzn://apps/android?asin=B00ABC1234"));
        assertNull(DeviceInfo.extractAmazonId("https://www.example.com/?asin=B00ABC1234"));
        assertEquals("example.com", DeviceInfo.extractDomain("https://www.example.com/landing?x=1"));
        assertNull(DeviceInfo.extractDomain("market://details?id=com.example.game"));
        assertNull(DeviceInfo.extractDomain(""));

        assertEquals("com.example.game", IntegrationUtils.extractPackageNameFromString("details?hl=en&id=com.example.game&x=1"));
        // "id=" must be a whole parameter name, so "userid=" does not match.
        assertNull(IntegrationUtils.extractPackageNameFromString("userid=com.example.game"));
        // The value comes back still percent-encoded and ends before the "#" fragment. A missing
        // parameter gives null.
        assertEquals("a%20b", IntegrationUtils.getQueryParameter("https://x.example/p?q=1&url=a%20b#frag", "url"));
        assertNull(IntegrationUtils.getQueryParameter("https://x.example/p?q=1", "url"));
    }

    // A small object graph: root -> sdk.Holder -> sdk.Holder -> the token, plus a branch outside
    // the searched prefix that also holds a token.
    static final class Holder {
        Object next;
        String token;
        Holder back;
    }

    static final class Outside {
        String token = "token";
    }

    /**
     * Matches any field whose value equals "token". The constant is written first because the
     * value can be null.
     */
    private static final IntegrationUtils.ObjectFieldChecker TOKEN = new IntegrationUtils.ObjectFieldChecker() {
        @Override
        public boolean check(IntegrationUtils.ObjectField field) {
            return "token".equals(field.getValue());
        }
    };

    /**
     * Supplies the fields of each visited object through getFields with its flag set to true.
     */
    private static final IntegrationUtils.FieldGetter FIELDS = new IntegrationUtils.FieldGetter() {
        @Override
        public Field[] get(Object object) {
            return IntegrationUtils.getFields(object, true);
        }
    };

    @Test
    public void fieldSearchStopsAtItsDepthAndEntersOnlyPrefixedClasses() {
        Holder root = new Holder();
        Holder middle = new Holder();
        Holder leaf = new Holder();
        root.next = middle;
        middle.next = leaf;
        leaf.token = "token";
        leaf.back = root; // a cycle is searched once
        java.util.List<String> prefixes = Collections.singletonList(Holder.class.getName());

        // The token sits in leaf, reached by root.next and then middle.next. A limit of 3 finds it
        // and returns leaf as its owner, while a limit of 2 stops one step short.
        IntegrationUtils.ObjectField found = IntegrationUtils.getObjectField(root, TOKEN, FIELDS, prefixes, 3);
        assertSame(leaf, found.getOwner());
        assertNull(IntegrationUtils.getObjectField(root, TOKEN, FIELDS, prefixes, 2));

        // Pointing root.next at an Outside cuts the path. With only Holder's name listed, even
        // depth 7 finds nothing; once Outside's name is listed, its own token field is found.
        root.next = new Outside();
        assertNull(IntegrationUtils.getObjectField(root, TOKEN, FIELDS, prefixes, 7));
        assertEquals("token", IntegrationUtils.getObjectField(root, TOKEN, FIELDS,
                Arrays.asList(Holder.class.getName(), Outside.class.getName()), 7).getValue());
    }

    /**
     * Mixes a static and an instance map with a static, a final and a plain string, so each
     * modifier filter below picks a different field.
     */
    static class Base {
        static WeakHashMap staticMap = new WeakHashMap();
        static String version = "v1.2.3";
        WeakHashMap map = new WeakHashMap();
        final String fixed = "fixed";
        String url = "https://ad.example/click";
    }

    static class Derived extends Base {
        View view;
    }

    @Test
    public void fieldOfTypeFollowsModifiersSuperclassesAndClassOrInstance() throws Exception {
        // The first int lists the modifiers a field must have and the second those it must not
        // have. Requiring STATIC gives staticMap and excluding it gives map. Excluding FINAL and
        // STATIC skips version and fixed, leaving url.
        assertEquals("staticMap", IntegrationUtils.getFirstFieldOfType(Base.class, WeakHashMap.class, Modifier.STATIC, 0).getName());
        assertEquals("map", IntegrationUtils.getFirstFieldOfType(Base.class, WeakHashMap.class, 0, Modifier.STATIC).getName());
        assertEquals("url", IntegrationUtils.getFirstFieldOfType(Base.class, String.class, 0, Modifier.FINAL | Modifier.STATIC).getName());
        // Derived declares only view. The class lookup finds no map there, but the instance lookup
        // on a Derived returns Base's map.
        assertNull(IntegrationUtils.getFirstFieldOfType(Derived.class, WeakHashMap.class));
        assertEquals("map", IntegrationUtils.getFirstFieldOfType(new Derived(), WeakHashMap.class).getName());
        // With false, no field of Derived matches Object. With true, its View field does.
        assertNull(IntegrationUtils.getFirstFieldOfType(Derived.class, Object.class, false));
        assertEquals("view", IntegrationUtils.getFirstFieldOfType(Derived.class, Object.class, true).getName());
        // With these eight arguments nothing on Derived matches. The second argument set returns
        // Base's url.
        assertNull(IntegrationUtils.getFirstFieldOfType(Derived.class, String.class, 0, false, 0, 0, true, 1));
        assertEquals("url", IntegrationUtils.getFirstFieldOfType(Derived.class, String.class, 1, false, 0, Modifier.STATIC, true, 2).getName());

        // getFirstString returns the first string field whose value matches the pattern. On
        // Base.class the static version matches, while an instance search for that same pattern
        // gives null.
        assertEquals("v1.2.3", IntegrationUtils.getFirstString(Base.class, "^v\\d"));
        assertEquals("https://ad.example/click", IntegrationUtils.getFirstString(new Derived(), "^https?://"));
        assertNull(IntegrationUtils.getFirstString(new Derived(), "^v\\d"));
    }

    @Test
    public void viewIsVisibleOnlyWhenShownAttachedOpaqueAndMostlyOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // The root is measured and laid out at 480 by 800 by hand, so the 100 by 100 view gets
        // real bounds before it is checked.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        assertTrue(IntegrationUtils.isViewVisible(view));
        view.setAlpha(0f);
        // Zero alpha and GONE each make the view count as not visible. Each test restores the
        // view's state before the next one.
        assertFalse(IntegrationUtils.isViewVisible(view));
        view.setAlpha(1f);
        view.setVisibility(View.GONE);
        assertFalse(IntegrationUtils.isViewVisible(view));
        view.setVisibility(View.VISIBLE);
        view.layout(-80, 0, 20, 100); // four fifths off the screen's left edge
        // With 20 of its 100 pixels left on screen, the view fails the "mostly on screen" rule.
        assertFalse(IntegrationUtils.isViewVisible(view));
        root.removeView(view);
        // Both a view removed from its parent and a view never attached count as not visible.
        assertFalse(IntegrationUtils.isViewVisible(view));
        assertFalse(IntegrationUtils.isViewVisible(new View(activity)));
    }
}
