/*
 * Tests the local event bus. An event posted under a name is delivered on the main looper to each
 * handler registered under that name. A handler that throws does not stop the others. Extra
 * objects arrive as the same references. Objects stored for a broadcast through DeviceInfo are
 * handed over once and then dropped.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.integration.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalEventBusTest {

    /** Records each delivery: the JSON text and the objects. */
    static final class Recorder extends LocalEvent {
        /**
         * Each delivery adds one entry to both lists, so index i of each list describes the same
         * call.
         */
        final List<String> json = new ArrayList<>();
        final List<Object[]> objects = new ArrayList<>();

        @Override
        public void onEvent(JSONObject data, Object... params) {
            json.add(data.toString());
            objects.add(params);
        }
    }

    @Test
    public void postedEventReachesEveryHandlerOfItsNameEvenPastOneThatThrows() throws Exception {
        Recorder first = new Recorder();
        Recorder last = new Recorder();
        Recorder otherName = new Recorder();
        final List<Object> safeData = new ArrayList<>();
        // Four handlers share one name: a recorder, one that throws, a safe handler that records
        // and then throws, and a last recorder. A fifth, under another name, must receive nothing.
        LocalEventManager.register("test.bus.displayed", first);
        LocalEventManager.register("test.bus.displayed", new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                throw new IllegalStateException();
            }
        });
        LocalEventManager.register("test.bus.displayed", new SafeLocalEventHandler() {
            @Override
            public void safeHandleEvent(LocalEvent event) {
                safeData.add(event.getData().toString());
                throw new IllegalStateException();
            }
        });
        LocalEventManager.register("test.bus.displayed", last);
        LocalEventManager.register("test.bus.other", otherName);

        JSONObject json = new JSONObject().put("a", 1).put("b", "two");
        Object view = new Object();
        Object tag = "tag";
        LocalEventManager.post("test.bus.displayed", json, view, tag);
        // This second post carries no objects, so handlers get an empty array rather than null.
        LocalEventManager.post("test.bus.displayed", json);
        // Deliveries are queued on the main looper, and idling it runs them before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        for (Recorder recorder : new Recorder[]{first, last}) {
            assertEquals(2, recorder.json.size());
            assertEquals(json.toString(), recorder.json.get(0));
            assertArrayEquals(new Object[]{view, tag}, recorder.objects.get(0));
            // assertSame shows the very object posted reaches the handler.
            assertSame(view, recorder.objects.get(0)[0]);
            assertEquals(json.toString(), recorder.json.get(1));
            assertEquals(0, recorder.objects.get(1).length);
        }
        // The safe handler ran for both posts although it threw on the first.
        assertEquals(2, safeData.size());
        assertEquals(json.toString(), safeData.get(0));
        assertEquals(0, otherName.json.size());
    }

    @Test
    public void storedObjectsAreKeptOnlyForHandledEventsAndDroppedAfterDelivery() {
        Recorder handler = new Recorder();
        DeviceInfo.registerLocalEvent(RuntimeEnvironment.getApplication(), "test.bus.activity", handler);
        // An event name with no registered handler stores nothing and returns null.
        assertNull(DeviceInfo.storeObject(new Object(), "test.bus.unhandled"));

        Object activity = new Object();
        // The id that storeObject returns goes into the intent under the object key, which is
        // turned into a String by concatenation with "".
        Intent intent = new Intent("test.bus.activity")
                .putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + "", DeviceInfo.storeObject(activity, "test.bus.activity"));
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcaster.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The same intent is sent again. The first delivery gets the stored activity, the second
        // finds it gone and gets no objects, and the intent's missing JSON arrives as "{}".
        broadcaster.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, handler.objects.size());
        assertArrayEquals(new Object[]{activity}, handler.objects.get(0));
        assertEquals(0, handler.objects.get(1).length);
        assertEquals("{}", handler.json.get(0));
    }
}
