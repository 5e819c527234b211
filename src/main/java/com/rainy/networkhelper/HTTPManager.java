/*
 * Performs blocking HTTP calls over HttpURLConnection. execute first checks for a connected
 * network, then opens the URL and, for HTTPS, installs a TLS context built from the request's
 * keystore. It then sets timeouts, method and headers, writes a form-encoded body for POST and
 * PUT, and reads the full answer into a Response. createSSLContext, encodeForm and readStream each
 * serve one step of that path, and the finally block disconnects whether the call returns or
 * throws.
 */
package com.rainy.networkhelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rainy.networkhelper.exception.NoInternetException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;

/**
 * Performs an HTTPRequest synchronously, so it must not be called on the main thread.
 */
public class HTTPManager {

    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;
    private static final String CHARSET = "UTF-8";

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Status code and body text of a finished request.
     */
    public static class Response {
        private final int statusCode;
        private final String body;

        public Response(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * Sends the request and reads the whole answer; for a non-2xx status the body comes from the
     * error stream (empty when there is none).
     *
     * @throws NoInternetException when there is no connected network
     * @throws IOException on connection, timeout or TLS failures
     */
    public static Response execute(Context context, HTTPRequest request)
            throws NoInternetException, IOException {
        // Runs before any connection is opened, so an offline device gets NoInternetException
        // rather than an IOException.
        checkConnection(context);

        URL url = new URL(request.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Only HTTPS connections get the custom socket factory; plain HTTP URLs never read the
            // request's keystore resource.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(
                        createSSLContext(context, request).getSocketFactory());
            }
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod(request.getMethod().name());

            List<NameValuePair> headers = request.getHeaderValues();
            if (headers != null) {
                for (NameValuePair header : headers) {
                    // Headers with a null name or value are skipped.
                    if (header.getName() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }

            // GET and DELETE send no body, so their post values are ignored.
            if (request.getMethod() == HttpMethod.POST || request.getMethod() == HttpMethod.PUT) {
                byte[] body = encodeForm(request.getPostValues()).getBytes(CHARSET);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                // Not in streaming mode, so a 401 answer is still read as a status code.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            // For an error status getInputStream throws, so those bodies come from getErrorStream,
            // which may return null.
            int statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 200 && statusCode < 300
                    ? connection.getInputStream() : connection.getErrorStream();
            return new Response(statusCode, readStream(in));
        } finally {
            connection.disconnect();
        }
    }

    private static void checkConnection(Context context) throws NoInternetException {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and a network that is not connected all count as
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new NoInternetException("No internet connection");
        }
    }

    /**
     * A TLS context that trusts the certificates of the request's PKCS12 raw resource.
     */
    private static SSLContext createSSLContext(Context context, HTTPRequest request)
            throws IOException {
        InputStream in = context.getResources().openRawResource(request.getSslRawResource());
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            String password = request.getSslPassword();
            keyStore.load(in, password == null ? null : password.toCharArray());

            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; servers are accepted only
            // when their chain is anchored in the loaded keystore.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            // Wrapping security failures as IOException keeps execute to its two checked exception
            // types.
            throw new IOException("Could not set up TLS: " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    /**
     * name=value pairs joined by "&"; a null value is sent as an empty one.
     */
    private static String encodeForm(List<NameValuePair> values) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (NameValuePair pair : values) {
                // Example: pairs a=1 and b=null give "a=1&b=", because the separator goes before
                // every pair except the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder produces form encoding, so "a b" becomes "a+b", which matches the
                // Content-Type that execute sets.
                sb.append(URLEncoder.encode(pair.getName(), CHARSET));
                sb.append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
                }
            }
        }
        return sb.toString();
    }

    private static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies 4096-byte chunks until end of stream, then decodes once at the end, so UTF-8
            // characters split across chunks stay intact.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }
}
