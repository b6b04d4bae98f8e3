/*
 * Builds an Apache HttpClient socket factory whose TLS context trusts a server if either the
 * platform's default trust store or one extra key store accepts its chain. The constructor decodes
 * the protocol name for SSLContext, wraps a CompositeTrustManager around the default and supplied
 * stores, and initialises the context with it. Both createSocket overrides then take their sockets
 * from that context. CompositeTrustManager collects every X509TrustManager from the two factories
 * once, at construction, and consults that list on each handshake. The two private decode helpers
 * turn a byte or character table into strings used for the protocol name and an error message.
 */
package com.dralatec.traceback.integration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** SSL socket factory whose context uses our composite TrustManager **/
public final class CustomSSLSocketFactory extends SSLSocketFactory {

    // Character table used to decode the obfuscated strings
    private static char[] alphabet = {'*', 'P', 'O'};

    /**
     * Combines two trust sources: a server chain passes if any member accepts it, a client chain
     * goes to the first member only, and the accepted issuers are the union of all members.
     */
    public static final class CompositeTrustManager implements X509TrustManager {
        // Parameters and table used to decode the obfuscated message
        private static int dataOffset = -1161089714;
        private static int lengthSeed = 61;
        private static int charSeed = 131763173;
        private static byte[] encrypted = {};

        /**
         * Filled once by the constructor in factory order, so index 0 comes from the platform
         * default store; all three check methods read it.
         */
        private ArrayList<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

        protected CompositeTrustManager(KeyStore... additionalKeyStores) {
            final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

            try {
                // The default Trust Manager:
                TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust anchors.
                original.init((KeyStore) null);
                factories.add(original);

                // Only the first additional key store is used
                KeyStore keyStore = additionalKeyStores[0];
                TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                additionalCerts.init(keyStore);
                factories.add(additionalCerts);

            } catch (Exception e) {
                // Any failure above, including an empty additionalKeyStores array or a store the
                // factory rejects, aborts construction as an unchecked exception carrying the
                // cause.
                throw new RuntimeException(e);
            }

            /**
             * Iterate over the trust managers and grab the X509 Trust Managers
             * Place all of them into our composite list
             */
            for(TrustManagerFactory tmf : factories)
                for( TrustManager tm : tmf.getTrustManagers() )
                    if (tm instanceof X509TrustManager)
                        trustManagers.add((X509TrustManager)tm);

            // Reached when neither factory yields an X509TrustManager; construction then fails
            // with a decoded message, so a built instance has at least one member for get(0)
            // below.
            if( trustManagers.size()==0 )
                throw new RuntimeException(
                        decryptString().intern());
        }

        @Override
        public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // client certificates are checked by the first trust manager only
            trustManagers.get(0).checkClientTrusted(chain, authType);
        }

        /**
         * Tries members in list order; the first that returns without an exception accepts the
         * chain and later members are not asked.
         */
        @Override
        public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            //loop over all of our trust managers, accept on the first true
            for (X509TrustManager tm : trustManagers) {
                try {
                    tm.checkServerTrusted(chain, authType);
                    // Each rejection is discarded, so the exception thrown after the loop has no
                    // cause or message.
                    return;
                } catch (CertificateException ex_) {
                }
            }

            // We couldn't find *any* trust manager which accepts this certificate
            throw new CertificateException();
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            // Put all accepted issuers into a list so we can wrap the array
            ArrayList<X509Certificate> issuers = new ArrayList<X509Certificate>();
            // Issuers are concatenated in member order with no de-duplication, so a CA present in
            // both stores appears twice.
            for (X509TrustManager tm : trustManagers)
                issuers.addAll(Arrays.asList(tm.getAcceptedIssuers()));
            return issuers.toArray(new X509Certificate[issuers.size()]);
        }

        // Decodes the obfuscated message from the byte table
        private static String decryptString() {
            StringBuilder builder = new StringBuilder();
            // dataOffset plus the constant is zero, so when the seed gives -1 the length is read
            // from table index 0 and adjusted by lengthSeed.
            int length = lengthSeed - 26;
            boolean lengthFromTable = length == -1;
            if (lengthFromTable) {
                length = (byte) (encrypted[dataOffset + 1161089714] + lengthSeed);
            }
            // A length of zero or less yields an empty string.
            if (length > 0) {
                // Reading starts at the table position of the last character and moves backwards;
                // when the length came from the table, the start shifts by one to skip that entry.
                int index = dataOffset + (length + 1161089714 - 2) + (lengthFromTable ? 1 : 0);
                // The first character is fixed by charSeed; each later one is the previous
                // character plus a signed table byte, so the table stores differences.
                char c = (char) (-131763106 + charSeed);
                builder.append(c);
                for (int i = 1; i < length; i++) {
                    c = (char) (encrypted[index] + c);
                    index--;
                    builder.append(c);
                }
            }
            return builder.toString();
        }
    }

    /**
     * Set once in the constructor and used by both createSocket overrides.
     */
    private SSLContext sslContext;

    public CustomSSLSocketFactory(KeyStore additionalStore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        // Sockets returned by the overrides below come from sslContext rather than from anything
        // the superclass builds from these arguments.
        super(null, null, null, null, null, null);

        // The protocol name given to SSLContext is decoded at runtime.
        sslContext = SSLContext.getInstance(decryptString("", new int[]{}).intern());

        // Only the trust side is customised; null key managers and a null SecureRandom leave those
        // to the provider's defaults.
        sslContext.init(null, new TrustManager[]{new CompositeTrustManager(additionalStore)}, null);
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over an already connected socket, then checks the server certificate against
        // host with the superclass's hostname verifier, which throws on a mismatch so an
        // unverified socket is not returned.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Returns an unconnected socket from sslContext; no hostname check happens in this method.
        return sslContext.getSocketFactory().createSocket();
    }

    // Decodes an obfuscated string from the character table
    private static String decryptString(String flags, int[] params) {
        try {
            byte[] bits = flags.getBytes("ISO-8859-1");
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] result = new char[length];
            // The raw input is length characters of alphabet starting at offset.
            System.arraycopy(alphabet, offset, result, 0, length);
            if (bits != null) {
                char[] decoded = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (bits[i] == 1) {
                        // Each output character is twice its input, plus the flag bit, minus the
                        // previous output character, so each one depends on all those before it.
                        decoded[i] = (char) ((result[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((result[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
                result = decoded;
            }
            // Rotates left by rotation places; for example, with length 5 and rotation 2, abcde
            // becomes cdeab.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - rotation, rotation);
                System.arraycopy(copy, rotation, result, 0, length - rotation);
            }
            // Every character is then lowered by shift.
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    result[i] -= params[2];
                }
            }
            return new String(result);
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is rethrown unchanged even though this method does not
            // declare it.
            throw CustomSSLSocketFactory.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed, and
        // the erased cast lets the original checked exception propagate; the return type only lets
        // callers write throw before the call.
        throw (T) thrown;
    }
}
