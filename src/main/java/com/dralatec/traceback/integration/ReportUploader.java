/*
 * Posts a JSON report to an endpoint through SecureHttpClient, and reads replies back as text.
 * sendRequest stamps the report with the current time from DeviceInfo, signs the serialized text,
 * and splices the signature in before the closing brace. It then attaches a possibly compressed
 * entity plus decoded headers and executes the request. readBody undoes gzip on a reply and
 * collects it into a String. Header names and values, the charset name and log texts are all
 * decoded at runtime from a static table.
 */
package com.dralatec.traceback.integration;

import android.net.http.AndroidHttpClient;

import com.dralatec.traceback.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 *
 * Helper class which sends HTTP requests
 *
 */
public final class ReportUploader {

    // Key and character table used to decode the obfuscated strings
    private static long key = 142300013161015429L;
    private static char[] encrypted = {};

    public static HttpResponse sendRequest(JSONObject report, String endpoint)
            throws Exception {
        HttpClient httpclient = new SecureHttpClient();
        HttpPost httpPost = new HttpPost(endpoint);

        // Both fixed header pairs are set before any work on the body.
        httpPost.addHeader(decryptString(12, '\0', 0).intern(), decryptString(31, '\u9e8c', 12).intern());
        httpPost.addHeader(decryptString(15, '\0', 43).intern(), decryptString(4, '\0', 58).intern());
        long reportTime = DeviceInfo.getCurrentTimeMillis();
        // The time field is added before serialization, so the signature below covers it; the
        // caller's report object is changed in place.
        report.put(decryptString(2, '\uc2ac', 62).intern(), reportTime);

        String rawReport = report.toString();
        String signature = DeviceInfo.signString(rawReport);
        // Cuts off the last closing brace and anything after it, so the signature sits inside the
        // object between the two decoded pieces that follow.
        rawReport = rawReport.substring(0, rawReport.lastIndexOf('}'));
        String fullReport = rawReport + decryptString(7, '\u9362', 64).intern() + signature + decryptString(2, '\uce38', 71).intern();

        try {
            // zip the message
            byte[] msgBytes = fullReport.getBytes(decryptString(5, '\uf510', 73).intern());
            // getCompressedEntity gzips only data that reaches getMinGzipSize, so the extra header
            // is set only under a length test against that threshold.
            if (fullReport.length() > AndroidHttpClient.getMinGzipSize(AdActionsManager.getInstance().getContext().getContentResolver())) {
                httpPost.setHeader(decryptString(16, '\0', 78).intern(), decryptString(4, '\0', 58).intern());
            }

            httpPost.setEntity(AndroidHttpClient.getCompressedEntity(msgBytes, AdActionsManager.getInstance().getContext().getContentResolver()));
        } catch (UnsupportedEncodingException e) {
            // On either failure the error is logged and the request is still executed, with no
            // entity if none was set.
            LogUtils.LogError(decryptString(15, '\0', 94).intern(), decryptString(59, '\u0c55', 109).intern() + e.getLocalizedMessage());
        } catch (IOException e) {
            LogUtils.LogError(decryptString(15, '\0', 94).intern(), decryptString(59, '\u0c55', 109).intern() + e.getLocalizedMessage());
        }

        // The response comes back with its entity unread; readBody consumes it.
        return httpclient.execute(httpPost);
    }

    // Decodes an obfuscated string from the character table
    private static String decryptString(int length, char mask, int offset) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // Same scheme as the other table decoders: the table character XORed with i times key
            // and with mask, cut to 16 bits.
            result[i] = (char) (int) (encrypted[offset + i] ^ i * key ^ mask);
        }
        return new String(result);
    }

    public static String readBody(HttpResponse response) {
        String body = null;

        if (response != null) {
            try {
                // getUngzippedContent wraps the stream in a decompressor only when the response
                // declares gzip content encoding, and otherwise returns the raw stream.
                InputStream responseStream = AndroidHttpClient.getUngzippedContent(response.getEntity());
                byte[] bytes = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int read;
                // Copies in 1024-byte chunks until the end of the stream.
                while ((read = responseStream.read(bytes)) != -1) {
                    baos.write(bytes, 0, read);
                }
                responseStream.close();
                // The bytes are decoded with the platform default charset.
                body = new String(baos.toByteArray());
            } catch (IOException e) {
                // On a read failure the error is logged and null is returned, as it is for a null
                // response.
                LogUtils.LogError(decryptString(15, '\0', 94).intern(),
                        decryptString(59, '\u07f9', 168).intern() + e.getLocalizedMessage());
            }
        }

        return body;
    }


}
