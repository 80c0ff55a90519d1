/*
 * Builds a shared Apache DefaultHttpClient that sends a client-version header on every request and
 * answers HTTP Basic authentication for one host. The constructor loads the first username and
 * password from UserCredentials. onUserUpdated, the UserListener callback, later overwrites them
 * under the same host scope, so later requests authenticate as the new user. Callers take the
 * configured client from getClient. The static toHex and fromHex helpers convert between byte
 * arrays and hex strings and throw ProximityException on bad input.
 */
package com.zalsavo.faar.service.rest.privateapi;

import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.core.error.ProximityException;
import com.zalsavo.faar.BuildConfig;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.user.UserListener;
import com.zalsavo.faar.service.user.storage.UserCredentials;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public final class BasicAuthHttpClient implements UserListener {
    /**
     * Null when the no-argument constructor is used; only the two-argument constructor sets it.
     */
    private DefaultHttpClient client;
    private String host;

    public BasicAuthHttpClient(String host, UserCredentials userCredentials) {
        this.host = host;

        String username = userCredentials.getUsername();
        String pw = userCredentials.getPassword();
        // This instance is not kept; it only supplies default parameters, which are tuned and
        // handed to the pooled client below.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();

        // Both values are in milliseconds: 30 s to open a connection, and 30 s of silence while
        // reading before the request fails.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The pooled thread-safe manager lets one client serve several threads at once. It can
        // open only plain http on port 80 and TLS on port 443.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        DefaultHttpClient client = new DefaultHttpClient(ccm, httpParams);

        addCredentials(client, username, pw);

        // Add a request interceptor to add the client version to the headers
        client.addRequestInterceptor(new HttpRequestInterceptor()
        {
            public void process(
                    final HttpRequest request,
                    final HttpContext context) throws HttpException, IOException
            {
                // For a version name of 2.3.1 the header is client: android-2.3.1. Index 0 puts
                // this interceptor ahead of any others.
                request.addHeader("client", "android-" + BuildConfig.VERSION_NAME);
            }
        }, 0);

        this.client = client;
    }

    public final DefaultHttpClient getClient() {
        return client;
    }

    @Override
    public final void onUserUpdated(User user) {
        // Swaps the credentials on the live client, with the email as the username, so the client
        // need not be rebuilt when the user changes.
        addCredentials(client, user.getEmail(), user.getPassword());
    }

    private void addCredentials(DefaultHttpClient client, String email, String password) {
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(email, password);
        // setCredentials replaces whatever was stored for an equal scope, so repeated calls keep
        // one entry for this host; any port and any realm of the host match.
        client.getCredentialsProvider().setCredentials(
                new AuthScope(host, AuthScope.ANY_PORT, AuthScope.ANY_REALM),
                credentials);
    }

    /**
     * Writes each byte as two hex digits and upper-cases the result, so {0x0a, (byte) 0xff} gives
     * 0AFF. An empty array gives an empty string, and null throws ProximityException.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            throw new ProximityException(ProximityErrorCode.PROXIMITY_UNKNOWN_TYPE);
        } else {
            StringBuilder builder = new StringBuilder();
            int length = bytes.length;

            for (int i = 0; i < length; ++i) {
                byte b = bytes[i];
                // Masking with 255 maps a negative byte into 0..255, so -1 prints as ff rather
                // than a sign-extended value.
                builder.append(String.format("%02x", new Object[]{Integer.valueOf(b & 255)}));
            }

            return builder.toString().toUpperCase();
        }
    }

    /**
     * Decodes pairs of hex digits in either case. For example "0a1F" gives {0x0A, 0x1F}. Null, an
     * odd length or any non-hex digit throws ProximityException.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new ProximityException(ProximityErrorCode.PROXIMITY_UNKNOWN_TYPE);
        } else {
            int len = hex.length();
            byte[] data = new byte[len / 2];

            for (int i = 0; i < len; i += 2) {
                // Character.digit returns -1 for a non-hex character, and the cast keeps it -1,
                // which the check below rejects.
                byte byte1 = (byte) Character.digit(hex.charAt(i), 16);
                byte byte2 = (byte) Character.digit(hex.charAt(i + 1), 16);
                if (byte1 >= 0 && byte2 >= 0) {
                    // The high digit is shifted into the upper four bits and the low digit is
                    // added: 'a','f' gives 10*16+15 = 175, stored as the byte 0xAF.
                    data[i / 2] = (byte) ((byte1 << 4) + byte2);
                } else {
                    throw new ProximityException(ProximityErrorCode.PROXIMITY_UNKNOWN_TYPE);
                }
            }

            return data;
        }
    }

    public BasicAuthHttpClient() {
    }

}
