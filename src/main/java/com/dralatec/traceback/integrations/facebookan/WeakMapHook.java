/*
 * When run, swaps NativeAd's static view registry for a HookedWeakMap that holds the same entries.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.view.View;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * Replaces NativeAd's static WeakHashMap with a HookedWeakMap, so each registration, those made
 * before the hook included, triggers listener install and display tracking.
 */
final class WeakMapHook extends SafeRunnable {

	// Encoded string table read by decodeString
	private static final byte[] STRING_DATA = {35, 122, 109, 26, 44, -1, -4, 2, -83, 82, -15, 14, -1, -12, 4, -8, -72, 84, -6,
			-81, 77, -14, 18, -12, 12, -18, -70, 64, 2, 14, -5, -1, -3, -2, -12, -34, 37, 26, 1, 1, -4, 12, -1, -5, -30,
			18, 18, -12, 12, -18, -26, 28, 9, 0, -16, 8, -10, 12, 26, 1, 1, -4, 12, -1, -5};

	/**
	 * HookedWeakMap reads this as owner.owner to reach the integration.
	 */
	final FacebookNativeIntegration owner;

	WeakMapHook(FacebookNativeIntegration owner) {
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void safeRun() {
		try {
			// get(null) and set(null, ...) work only because the matched field is static. Any
			// failure is reported and leaves the original map in place.
			Field attachedViewsField = IntegrationUtils.getFirstFieldOfType(NativeAd.class, WeakHashMap.class, 8, 0);
			attachedViewsField.setAccessible(true);
			WeakHashMap<View, WeakReference<NativeAd>> attachedViews = (WeakHashMap<View, WeakReference<NativeAd>>) attachedViewsField.get(null);
			// Building the HookedWeakMap processes every existing entry before the field is
			// replaced.
			attachedViewsField.set(null, new HookedWeakMap(this, attachedViews));
		} catch (final Exception e) {
			IntegrationUtils.sendErrorForIntegration(
					decodeString((byte) (STRING_DATA[11] - 1), (byte) STRING_DATA[53], (byte) STRING_DATA[11]).intern(),
					decodeString((byte) STRING_DATA[53], (byte) STRING_DATA[7], (byte) STRING_DATA[53]).intern(),
					decodeString((byte) (STRING_DATA[51] - 1), (byte) 21, (byte) STRING_DATA[38]).intern(), e);
		}
	}

	// Decodes a string of (29 - lengthDelta) characters from STRING_DATA
	private static String decodeString(byte offset, byte lengthDelta, short start) {
		// The first char is start + 69. Each next char is the previous one plus
		// STRING_DATA[dataIndex] plus 1, reading from offset * 2 + 4 onward. Bytes become unsigned
		// chars through the hibyte-0 String constructor. lengthDelta must stay below 29, or
		// writing the first char fails.
		int dataIndex = offset * 2 + 4;
		int size = 29 - lengthDelta;
		int pos = -1;
		int current = start + 69;
		byte[] chars = new byte[size];
		while (true) {
			pos++;
			chars[pos] = (byte) current;
			if (pos == size - 1) {
				return new String(chars, 0);
			}
			byte delta = STRING_DATA[dataIndex];
			dataIndex++;
			current = current + delta + 1;
		}
	}
}
