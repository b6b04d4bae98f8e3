/*
 * Logs an error, its message and the calling source line through LogUtils, then records the same
 * details with AdActionsManager. Each public entry point finds the caller's line number by reading
 * a fixed frame of the current thread's stack trace. Fixed message fragments come from decodeText,
 * which runs TeaCipher over pairs of chars with the four static keys.
 */
package com.dralatec.traceback.integration;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

public final class ErrorReporter {

  private static char firstKey = '\u0a80', thirdKey = '\u5c4d', fourthKey = '\ufedf', secondKey = '\ue294';

  public static void logError(String messageType, String baseMessage, Throwable error, boolean startWithNewline) {
    // The index counts frames from the stack-trace call itself, so adding or removing a wrapper
    // around this method changes which line is reported.
    int lineNum = Thread.currentThread().getStackTrace()[4].getLineNumber();
    // The two branches swap which message goes to ExtLogError and which goes to LogError.
    if (startWithNewline) {
      LogUtils.ExtLogError(baseMessage);
      LogUtils.LogError(messageType, decodeText("").intern(), error);
    } else {
      LogUtils.ExtLogError(decodeText("").intern() + lineNum);
      LogUtils.LogError(messageType, baseMessage, error);
    }
    // The fatal flag is false here because this method has already logged, so reportError only
    // records.
    reportError(messageType, baseMessage, decodeText("").intern() + lineNum, lineNum, error, false);
  }

  public static void logErrorWithTrace(String messageType, String baseMessage, String sourceTrace, Throwable error) {
    // This reads one frame further up the stack than logError and logSilentError.
    int lineNum = Thread.currentThread().getStackTrace()[5].getLineNumber();
    reportError(messageType, baseMessage, sourceTrace, lineNum, error, true);
  }

  public static void logSilentError(String messageType, String baseMessage, String sourceTrace, Throwable error) {
    int lineNum = Thread.currentThread().getStackTrace()[4].getLineNumber();
    reportError(messageType, baseMessage, sourceTrace, lineNum, error, false);
  }

  private static void reportError(String messageType, String baseMessage, String sourceTrace, int lineNum, Throwable error, boolean fatal) {
    if (fatal) {
      sourceTrace += decodeText("").intern() + lineNum;
      LogUtils.ExtLogError(decodeText("").intern() + sourceTrace + decodeText("").intern());
      LogUtils.LogError(messageType, baseMessage, error);
    }
    // Log.getStackTraceString returns an empty string for a null throwable, so a null error is
    // still recorded.
    AdActionsManager.getInstance().record(messageType, baseMessage, sourceTrace, Log.getStackTraceString(error));
  }

  public static void logMessage(String messageType, String baseMessage, String sourceTrace, String additionalMessage) {
    int lineNum = Thread.currentThread().getStackTrace()[4].getLineNumber();
    // When sourceTrace is null or empty, nothing is logged or recorded.
    if (!TextUtils.isEmpty(sourceTrace)) {
      sourceTrace += decodeText("").intern() + lineNum;
      LogUtils.ExtLogError(decodeText("").intern() + sourceTrace + decodeText("").intern());
      LogUtils.LogError(messageType,
      baseMessage + (null != additionalMessage? decodeText("").intern() + additionalMessage: ""));
      AdActionsManager.getInstance().record(messageType, baseMessage, sourceTrace, additionalMessage);
    }
  }

  private static String decodeText(String text) {
    char encrypted_chars[] = text.toCharArray();
    char decrypted_chars[] = new char[encrypted_chars.length];
    char encrypted_2b[] = new char[2];
    // The input is read in pairs, so its length must be even or reading i+1 goes out of bounds.
    for (int i = 0; i < encrypted_chars.length; i += 2) {
      encrypted_2b[0] = encrypted_chars[i];
      encrypted_2b[1] = encrypted_chars[i+1];
      TeaCipher.decipher(encrypted_2b, firstKey, secondKey, thirdKey, fourthKey);
      decrypted_chars[i] = encrypted_2b[0];
      decrypted_chars[i+1] = encrypted_2b[1];
    }
    // The first decoded char holds the text length.
    int text_length = decrypted_chars[0];
    // The stored length must not exceed the decoded length minus one, or the String constructor
    // throws.
    String decrypted_text = new String(decrypted_chars, 1, text_length);
    return decrypted_text;
  }
}
