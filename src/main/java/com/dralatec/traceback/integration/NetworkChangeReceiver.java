/*
 * Reacts to connectivity-change broadcasts by deciding whether the device is online, then
 * announces the result through local broadcasts and a static flag. If the broadcast reports no
 * connectivity, it signals disconnection at once. Otherwise a background thread checks for a
 * connected active network and then requests a URL on the tracker server, and only an HTTP 200
 * answer counts as connected. The flag is written from both the receiver and that thread, so it is
 * guarded by synchronized accessors.
 */
package com.dralatec.traceback.integration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkChangeReceiver extends BroadcastReceiver {
	

private static long decodeKey = -4386617467465638838L;
private static char[] encodedData = {};
private static int counter = 0;
private static int index = 1;
    @Override
    public final void onReceive(final Context context, Intent intent) 
    {
        // Only the expected action goes on; any other intent returns without touching the flag or
        // sending an event.
        if (!intent.getAction().equals(decodeString(36, '\0', 0).intern())) {
        	return;
        }
        int next = counter + 111;
        index = next % 128;
        LogUtils.LogDebug(tag, decodeString(27, '\0', 36).intern());
        // A true value means no connectivity, so the server probe is skipped; a missing extra
        // defaults to false and leads to the full check.
        if(intent.getBooleanExtra(decodeString(14, '\0', 63).intern(), false)) {
        	LogUtils.LogDebug(tag, decodeString(31, '\u48bd', 77).intern());
        	// LocalBroadcastManager delivers only inside this app's process, so other apps never
        	// see these events.
        	LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED));
        	setConnected(false);
        }
        else
        {
        	// reachability is checked off the main thread
        	new Thread(){
        		@Override
        		public final void run()
        		{
        			// This call can open an HTTP connection, which Android rejects on the main
        			// thread; its result maps directly to the connected or disconnected event.
        			if(NetworkChangeReceiver.isNetworkAvailable()) 
        			{
        				LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_CONNECTED));
        				setConnected(true);
        			}
        			else {
        				LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED));
        				setConnected(false);
        			}
        		}
        	}.start();
        }
    }

	/**
	 * Static initializers run in textual order, so this decode runs after decodeKey and
	 * encodedData are assigned.
	 */
	private static String tag = decodeString(27, '\u0715', 388).intern();
	private static boolean connected = false;
	
	public static synchronized boolean isConnected() {
		return connected;
	}
	
	private static synchronized void setConnected(boolean state) {
		connected = state;
	}
	/**
	 * Checks whether an active network is connected and the tracking server can be reached.
	 *
	 * @return {@code true} if the server answered, {@code false} otherwise.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager)
				AdActionsManager.getInstance().getContext().getSystemService(decodeString(12, '\u84b1', 376).intern());
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A null result means there is no default network, which counts as unavailable without any
		// server request.
		if (info == null) {
			return false;
		}
		int next = counter + 25;
		index = next % 128;
		if (!info.isConnected()) {
			return false;
		}
	        LogUtils.LogDebug(tag, decodeString(8, '\0', 108).intern() + info.getTypeName() + decodeString(50, '\0', 116).intern());
	        // Passing the local checks is not enough: the answer depends on whether the tracker
	        // server responds.
	        return checkServerReachable();
			}
	
	/**
	 * Each char i of the result is encodedData[offset + i] XORed with the low 16 bits of i times
	 * decodeKey and then with keyModifier; for i = 0 the product is 0, so the first char is XORed
	 * with keyModifier alone.
	 */
	private static String decodeString(int length, char keyModifier, int offset) {
		char[] charArray = new char[length];        
		for(int i = 0; i < length; ) {
			int next = counter + 91;
			index = next % 128;
		switch((next % 2)) {
		
			case 0: 	charArray[i] = (char)((char)encodedData[offset + i] ^ ((char)(i * decodeKey) ^ keyModifier));
						i++;
						break;
			default:	charArray[i] = (char)((char)encodedData[offset + i] ^ ((char)(i * decodeKey) ^ keyModifier));
						i++;
			    break;  
			}
		}
		return new String(charArray);
}
	
	
	
	/**
	 * Opens a connection to the given address and reports whether it answered with HTTP 200.
	 */
	private static boolean pingUrl(String address) throws IOException {
		HttpURLConnection urlConnect = null;
	    
	    try
	    {
	     URL url = new URL(address);
	      urlConnect  = (HttpURLConnection)url.openConnection();
    
	      urlConnect.setRequestProperty(decodeString(10, '\0', 166).intern(), decodeString(4, '\u5633', 176).intern());
	      urlConnect.setRequestProperty(decodeString(10, '\u5708', 180).intern(),  decodeString(5, '\0', 190).intern());
	      // A connect that takes longer than 1500 milliseconds throws inside the try, and the
	      // catch turns it into false.
	      urlConnect.setConnectTimeout(1500);
	      urlConnect.connect();
	      
	      LogUtils.LogDebug(tag, decodeString(43, '\u3c7d', 195).intern());
	      // Only status 200 counts; any other code, even another 2xx such as 204, returns false.
	      if (urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
		   LogUtils.LogDebug(tag, decodeString(22, '\0', 238).intern() + address + decodeString(2, '\0', 260).intern());
		      return true;
	      } else {
	    	  return false;
	      }
	    }
	    catch(Exception e)
	    {	return false;
	      
	    }finally {
			if (urlConnect != null) {
				// An IOException thrown here overrides the return value and reaches the caller,
				// which is why the method declares throws IOException.
				urlConnect.getInputStream().close();
				urlConnect.disconnect();
			}
		}
	}

/**
 * Pings the tracker server and logs an error when it cannot be reached.
 */
private static boolean checkServerReachable()
{
	final String server = TrackerConfig.getInstance().getPrefix() + decodeString(5, '\0', 262).intern();
	try
	{
		if (pingUrl(server))
		{
			int next = index + 25;
			counter = next % 128;
			return true;
		} else
		{
			LogUtils.LogError(tag, decodeString(66, '\0', 267).intern());
			return false;
		}
	} catch (final IOException e) {
		// Reached when pingUrl's cleanup throws; the exception message is appended to the logged
		// error.
		LogUtils.LogError(tag, decodeString(43, '\u22c2', 333).intern() + e.getMessage());
		return false;
	}
	
}	

}
