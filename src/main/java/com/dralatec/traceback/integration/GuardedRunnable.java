/*
 * Runs a subclass's safeRun from run() and catches every Throwable it throws, so a failing task
 * does not propagate out of run(). A caught error is reported through ErrorReporter.logSilentError
 * and then logged twice through LogUtils, with messages built from decoded text plus the
 * subclass's class name.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.LogUtils;

public abstract class GuardedRunnable implements Runnable {

	/**
	 * decodeString copies one slice of these characters per call.
	 */
	private static char[] encodedChars = {};

	@Override
	public final void run() {
		try {
			safeRun();
		}
		catch (Throwable e) {
			ErrorReporter.logSilentError(
					decodeString(false, new int[]{}, "").intern(),
					decodeString(true, new int[]{}, null).intern() + this.getClass().getName(),
					decodeString(true, new int[]{}, null).intern() + this.getClass().getName()
							+ decodeString(true, new int[]{}, "").intern(), e);
			LogUtils.ExtLogError(decodeString(true, new int[]{}, null).intern() + this.getClass().getName());
			LogUtils.LogError(decodeString(false, new int[]{}, "").intern(),
					decodeString(false, new int[]{}, "").intern(), e);
		}
	}

	// decodes an obfuscated string literal
	private static String decodeString(boolean reverse, int[] params, String bitMask) {
		// params holds start, length, shift and rotation in that order. With a bitMask, each
		// character becomes twice its code, plus one where the mask byte is 1, minus the previous
		// result. The array is then rotated left, e.g. abcde with rotation 2 gives cdeab,
		// optionally reversed, and finally lowered by shift.
		try {
			byte[] bits = bitMask != null ? bitMask.getBytes("") : null;
			int start = params[0];
			int length = params[1];
			int shift = params[2];
			int rotation = params[3];
			char[] source = new char[length];
			System.arraycopy(encodedChars, start, source, 0, length);
			char[] result;
			if (bits != null) {
				result = new char[length];
				char previous = '\0';
				for (int idx = 0; idx < length; idx++) {
					if (bits[idx] == 1) {
						result[idx] = (char) ((source[idx] << 1) + 1 - previous);
					} else {
						result[idx] = (char) ((source[idx] << 1) - previous);
					}
					previous = result[idx];
				}
			} else {
				result = source;
			}
			if (rotation > 0) {
				char[] copy = new char[length];
				System.arraycopy(result, 0, copy, 0, length);
				System.arraycopy(copy, 0, result, length - rotation, rotation);
				System.arraycopy(copy, rotation, result, 0, length - rotation);
			}
			if (reverse) {
				char[] reversed = new char[length];
				for (int idx = 0; idx < length; idx++) {
					reversed[idx] = result[length - idx - 1];
				}
				result = reversed;
			}
			if (shift > 0) {
				for (int idx = 0; idx < length; idx++) {
					result[idx] -= params[2];
				}
			}
			return new String(result);
		} catch (Throwable e) {
			// rethrowUnchecked never returns; the throw only closes this path for the compiler's
			// return checks.
			throw rethrowUnchecked(e);
		}
	}

	public abstract void safeRun();

	// rethrows any throwable without wrapping it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable pass through without being declared or
		// wrapped.
		throw (T) thrown;
	}
}
