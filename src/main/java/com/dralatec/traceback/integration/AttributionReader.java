/*
 * Reads the Adjust SDK's attribution by reflection and forwards it to AdActionsManager. It walks
 * from the default Adjust instance to its first ActivityHandler field, then to that handler's
 * first AdjustAttribution field. start makes one attempt on the main looper. If that finds
 * nothing, it reposts attributionTask every 5000 ms. When an attribution is found, it is converted
 * to a map and sent with the Adjust adid, then the handler and task are dropped. A reflection
 * failure clears active, which stops the retries.
 */
package com.dralatec.traceback.integration;

import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class AttributionReader {

    /**
     * The four chars form the TeaCipher key for decode; note they are passed in the order A, D, B,
     * C.
     */
    private static char keyA = 0xCEBA;
    private static char keyB = 0x2497;
    private static char keyC = 0x4C0F;
    private static char keyD = 0xD7FF;

    /**
     * Returns null when the Adjust call throws, after reporting the error through
     * IntegrationUtils.
     */
    private static String getAdid()
    {
    	String adId = null;
    	try
            {
    		adId = Adjust.getAdid();
            }
    	catch (Throwable error)
            {
    		IntegrationUtils.sendErrorForIntegration(decode("").intern(), decode("").intern(), decode("").intern(), error);
            }
    	return adId;
    }

    /**
     * Copies each non-null declared field of the attribution's runtime class under its field name.
     * A field that cannot be read, or whose value is not a String, throws and is skipped, so the
     * map holds only readable String fields.
     */
    private static HashMap toMap(AdjustAttribution attribution)
    {
    	HashMap result = new HashMap();
        for (Field field : attribution.getClass().getDeclaredFields())
        {
            try
              {
                if (field.get(attribution) != null)
                  result.put(field.getName(), (String)field.get(attribution));
              }
              catch (Exception ignored)
              {
            	  
              }
        }
        return result;
    }
    
    /**
     * Returns null when the handler or attribution field is not set yet. Any Throwable, such as a
     * missing field, also returns null and disables further retries.
     */
    private static AdjustAttribution findAttribution()
    {
        AdjustAttribution attribution = null;
        try
        {
            Field field = IntegrationUtils.getFirstFieldOfType(Adjust.getDefaultInstance(), ActivityHandler.class);
            field.setAccessible(true);
            ActivityHandler handler = (ActivityHandler) field.get(Adjust.getDefaultInstance());
            if (handler != null) {
                field = IntegrationUtils.getFirstFieldOfType(handler, AdjustAttribution.class);
                field.setAccessible(true);
                
                attribution = (AdjustAttribution)field.get(handler);
            }
        } catch (Throwable err) {
            // Locks the class because the retry code reads active under the same lock before
            // reposting.
            synchronized (AttributionReader.class) {
                active = false;
            
            }
        }
        return attribution;
    }
    
    private static boolean active = true;
    /**
     * Retry step: it either sends the attribution and clears the static handler and task, or
     * schedules itself again after 5000 ms while active is true.
     */
    private static SafeRunnable attributionTask = new SafeRunnable()
        {
            @Override
            public void safeRun()
            {
                try
                {
                    AdjustAttribution attribution = findAttribution();
                    
                    if (attribution != null) {
                        if (attribution != null)
                            AdActionsManager.getInstance()
                                .sendAttribution(decode("").intern(), toMap(attribution), getAdid());
                        
                        // Clearing both statics after a successful send means nothing can schedule
                        // another attempt.
                        handler = null;
                        attributionTask = null;
                    } else {
                        synchronized (AttributionReader.class) {
                            if (active) {
                                handler.postDelayed(attributionTask, 5000);
                            }
                        }
                    }
                }
                catch (Throwable error) { return; }
            }
        };
    /**
     * Shared handler for the delayed retries; start uses a separate, fresh Handler only for the
     * first attempt.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Must run after the Adjust SDK exists for findAttribution to succeed; otherwise the first
     * failure clears active and no retry follows.
     */
    public static void start() {
        new Handler(Looper.getMainLooper())
            .post(new SafeRunnable() {
                @Override
                public void safeRun()
                {
                    try
                    {
                        AdjustAttribution attribution = findAttribution();
                        
                        if (attribution != null) {
                            if (attribution != null)
                                AdActionsManager.getInstance()
                                    .sendAttribution(decode("").intern(), toMap(attribution), getAdid());
                            
                            handler = null;
                            attributionTask = null;
                        } else {
                            synchronized (AttributionReader.class) {
                                if (active) {
                                    handler.postDelayed(attributionTask, 5000);
                                }
                            }
                        }
                    }
                    catch (Throwable error) { return; }
                }
            });
    }

    // Decodes an obfuscated string constant, two chars at a time.
    private static String decode(String encoded) {

        char[] encodedChars = encoded.toCharArray();
        char[] decodedChars = new char[encodedChars.length];

        char[] pair = new char[2];

        // Deciphers the input two chars at a time in place, so the encoded text must have an even
        // length.
        for (int i = 0; i < encodedChars.length; i += 2) {
            pair[0] = encodedChars[i];
            pair[1] = encodedChars[i + 1];

            TeaCipher.decipher(pair, keyA, keyD, keyB, keyC);

            decodedChars[i] = pair[0];
            decodedChars[i + 1] = pair[1];
        }

        // the first decoded char holds the length of the text
        char length = decodedChars[0];
        // The stored length must not exceed the decoded chars after index 0, or the String
        // constructor throws.
        String str = new String(decodedChars, 1, length);

        return str;
    }

}
