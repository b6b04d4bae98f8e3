/*
 * Holds a lazily created, process-wide set of strings used to build request paths. Most defaults
 * are decoded by decodeConstant from consecutive slices of one shared char table. The token starts
 * empty and the secret null, and isConfigured reports true once a non-empty token is set.
 */
package com.dralatec.traceback.integration;

import android.text.TextUtils;

public class TrackerConfig {

  private static long xorKey = 8094512256504111752L;
  private static char encodedChars[] = {};
  private static TrackerConfig instance = null;

  private String prefix;
  private String token;
  private String secret;
  private String suffix;
  private String separator;
  private String host;
  private String scheme;

  public static TrackerConfig getInstance() {
    // The null check and creation both run under the class lock, so concurrent first calls build
    // only one instance.
    synchronized (TrackerConfig.class) {
      if (null == instance) {
        instance = new TrackerConfig();
      }
    }
    return instance;
  }

  private TrackerConfig() {
    // The slices are laid end to end: 0–23, 24–30, 31–45, 46–55, and 56–70, with slot 71 used by
    // buildPath.
    this.prefix = decodeConstant('\ub0ac', 24, 0).intern();
    this.token = "";
    this.secret = null;
    this.suffix = decodeConstant('\u33a3', 7, 24).intern();
    this.separator = decodeConstant('\u7253', 15, 31).intern();
    this.host = decodeConstant('\udccc', 10, 46).intern();
    this.scheme = decodeConstant('\u520b', 15, 56).intern();
  }

  public final void setToken(String token) {
    this.token = token;
  }

  public final boolean isConfigured() {
    return !TextUtils.isEmpty(token);
  }

  public final String buildPath(String name) {
    // A null prefix or null name is treated as empty, and the one-char joiner from slot 71 always
    // sits between them.
    return (null != prefix? prefix: "") + decodeConstant('\uc81f', 1, 71).intern() + (null != name? name: "");
  }

  public final String getPrefix() {
    return prefix;
  }

  public final void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public final String getToken() {
    return token;
  }

  public final String getSecret() {
    return secret;
  }

  public final void setSecret(String secret) {
    this.secret = secret;
  }

  public final String getSeparator() {
    return separator;
  }

  public final String getHost() {
    return host;
  }

  public final String getScheme() {
    return scheme;
  }

  public final String getSuffix() {
    return suffix;
  }

  public final void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  private static String decodeConstant(final char key, final int text_length, final int offset) {
    char[] decrypted_chars = new char[text_length];
    for (int i = 0; i < text_length; i++) {
      // Only the low 16 bits survive the char cast; at i = 0 the middle term is zero, so the first
      // char is just the table char XOR key.
      decrypted_chars[i] = (char)((encodedChars[offset + i] ^ (i * xorKey)) ^ key);
    }
    return new String(decrypted_chars);
  }
}
