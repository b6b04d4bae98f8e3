/*
 * Builds an Apache HTTP client whose connection manager serves plain HTTP on port 80 and TLS on
 * port 443. The TLS side goes through a CustomSSLSocketFactory backed by a key store loaded from a
 * bundled class-path resource. Scheme names, store type, resource path and password come from a
 * local decoder that steps a four-char key block once per character.
 */
package com.dralatec.traceback.integration;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class SecureHttpClient extends DefaultHttpClient {
	
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
	    SchemeRegistry registry = new SchemeRegistry();
	    registry.register(
	            new Scheme(decodeString("", "\0\0\0\0", 0, "", '\ub88d').intern(), PlainSocketFactory.getSocketFactory(), 80));
	    registry.register(
	            new Scheme(decodeString("", "\0\0\0\0", 1031227667, "", '\u7e3e').intern(), createSocketFactory(), 443));
	    // SingleClientConnManager manages only one connection at a time for this client.
	    return new SingleClientConnManager(getParams(), registry);
	}

	private static CustomSSLSocketFactory createSocketFactory() {
		try {
			KeyStore trustStore  = KeyStore.getInstance(decodeString("", "\0\0\0\0", 1806756160, "", '\u1416').intern());
			InputStream instream = SecureHttpClient.class.getClassLoader().getResourceAsStream(decodeString("", "\0\0\0\0", 1405231707, "", '\ue8cb').intern());
			try {
					trustStore.load(instream,	decodeString("", "\0\0\0\0", 573812390, "", '\0').intern().toCharArray());
			} catch (Throwable e) {
				if (instream != null)
					instream.close();
				// The stream is closed on this failure path as well, before the error is rethrown
				// to the outer catch.
				throw e;
			}
			if (instream != null) {
				int next = counter + 21;
				index = next % 128;
				instream.close();
			}
			
			return new CustomSSLSocketFactory(trustStore);
		} catch (Exception e) {
			// Any load or factory failure surfaces as an AssertionError while the client builds
			// its connection manager.
			throw new AssertionError(e);
		}
	}

private static char mask = '\u240f';
private static int counter = 0;
private static int index = 1;

static {
	decodeString("", "\0\0\0\0", 32166916, "", '\0').intern();
}

/**
 * Copies vector into key, XORs its first char with keyModifier and shifts the third char of
 * keyString by offset. Output char i then uses key[(i + 3) % 4], so char 0 uses key[3] and char 1
 * uses key[0], and the result is also XORed with mask.
 */
private static String decodeString(String resourceString, String keyString, int offset, String vector, char keyModifier) {
	int next = counter + 35;
	index = next % 128;
	if ((next % 2) == 0) {
	}
	char[] key        = vector.toCharArray();
	next = index + 55;
	counter = next % 128;
	char[] vectorData = keyString.toCharArray();
	char[] data       = resourceString.toCharArray();
	
	key[0] ^= keyModifier;
	vectorData[2] += offset;
	
	int dataLength = data.length;
	char[] results = new char[dataLength];
	for(int i = 0; i < dataLength; i++) {
		// the key block is advanced before each character is decoded
		CipherBlock.mixBlock(key, vectorData, i);
		results[i] = (char)((key[(i + 3) % 4] ^ data[i]) ^ mask);
	}
	return new String(results);
}
}
