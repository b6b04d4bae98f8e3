/*
 * Accepts a field only if it is declared as Uri, holds a non-null value, and that value's text
 * starts with a fixed 7-character prefix.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.net.Uri;

import com.dralatec.traceback.IntegrationUtils;

final class UriFieldChecker implements IntegrationUtils.ObjectFieldChecker {

	// Encoded URI prefix
	private static final byte[] PREFIX_DATA = {92, -7, -72, -26, -15, -18, -22, 23, -8, -19};

	@Override
	public final boolean check(IntegrationUtils.ObjectField objectField) {
		if (objectField.getField().getType().equals(Uri.class)) {
			Uri uri = (Uri) objectField.getValue();
			if (uri == null) {
				return false;
			}

			final String uriStr = uri.toString();
			byte[] prefix = new byte[7];
			// The first prefix char is 102. Each next char is the previous one minus
			// PREFIX_DATA[4] through PREFIX_DATA[9] in turn, minus 19.
			int current = 102;
			int dataIndex = 3;
			for (int pos = 0; ; pos++) {
				dataIndex++;
				prefix[pos] = (byte) current;
				if (pos == 6) {
					break;
				}
				current = current - PREFIX_DATA[dataIndex] - 19;
			}
			return uriStr.startsWith(new String(prefix, 0).intern());
		}
		return false;
	}
}
