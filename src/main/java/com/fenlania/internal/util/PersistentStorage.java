/*
 * Keeps Serializable values across app starts. Each value is written with Java serialization,
 * encoded as Base64 text and stored in one private shared-preferences file; load reverses those
 * steps. initialize must run before save or load, because both use the static preferences field.
 */
package com.fenlania.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values kept across app starts: each one serialized into the SDK's shared preferences.
 * Saving null removes the key.
 */
public class PersistentStorage {
    /**
     * This stays null until initialize runs.
     */
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences("com.fenlania.storage", Context.MODE_PRIVATE);
    }

    public static void save(String key, Serializable value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which flushes the written object into bytes before
        // they are read below.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // On failure nothing is written, so any earlier value under the key stays.
            Logger.error("Could not save " + key);
            return;
        }
        // apply writes in the background. NO_WRAP gives a single line, and load decodes with the
        // same flag.
        preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    public static Object load(String key) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.error("Could not read " + key);
            return null;
        }
    }
}
