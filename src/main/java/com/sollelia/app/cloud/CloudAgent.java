/*
 * Posts a JSON object to a URL and returns the reply body as text, using plain HTTP or HTTPS
 * according to the URL's prefix. When isNotAES is true, the request is encoded through
 * MySecurityManager with a new symmetric key for each call, sent wrapped in single quotes, and the
 * reply is decrypted with that same key. Each call stores the HTTP status in Statics before it
 * checks for 200. Any failure is printed and returned as null instead of being thrown. Each call
 * opens and uses its own connection objects.
 */
package com.sollelia.app.cloud;

import android.content.Context;

import com.sollelia.app.data.Statics;
import com.sollelia.app.security.MySecurityManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CloudAgent {

    private static URL url = null;
    private static HttpURLConnection urlConnection = null;
    private static HttpsURLConnection httpsUrlConnection = null;
    private static StringBuilder stringBuilder = null;
    /**
     * Milliseconds, used by both methods as the connect timeout and the read timeout.
     */
    private static int timeoutConnection = 40000;

    /**
     * "https" is tested first because every https URL also starts with "http". Any other prefix,
     * including an upper-case one, returns null without touching the network, and a null urlString
     * throws NullPointerException.
     */
    public static String invokeSendService(Context context, String urlString, JSONObject JSONObject, boolean isNotAES) throws Exception {
        if (urlString.startsWith("https")) {
            return invokeSendServiceHttps(context, urlString, JSONObject, isNotAES);
        } else if (urlString.startsWith("http")) {
            return invokeSendServiceHttp(context, urlString, JSONObject, isNotAES);
        }
        return null;
    }

    /**
     * Flow: build the body, open and configure a POST, write the body, record the status, read the
     * body as UTF-8 on 200 and decode it if it was encoded. Although the method declares
     * Exception, the catch below turns every failure into null.
     */
    public static String invokeSendServiceHttp(Context context, String urlString, JSONObject JSONObject, boolean isNotAES) throws Exception {
        // Per request: MasoudService runs requests at once, so shared connection fields would mix them.
        URL url;
        HttpURLConnection urlConnection;
        StringBuilder stringBuilder;

        // Made before the try so that the same key encodes the request and decrypts the reply.
        byte[] randomKey = MySecurityManager.getNewGeneratedSymmetricKey();
        String passPharase = "";
        String json = "";

        try {
            if (isNotAES) {
                passPharase = MySecurityManager.getEncodedRequest(context, JSONObject.toString(), randomKey);
                // The encoded form is sent inside single quotes; otherwise the raw JSON text is
                // the body.
                json = "'" + passPharase + "'";
            } else {
                json = JSONObject.toString();
            }

            stringBuilder = new StringBuilder();

            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(timeoutConnection);// 40 Seconds
            urlConnection.setReadTimeout(timeoutConnection);// 40 Seconds
            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.connect();

            OutputStreamWriter out = null;
            out = new OutputStreamWriter(urlConnection.getOutputStream());
            out.write(json);
            out.close();

            int HttpResult = urlConnection.getResponseCode();
            // The status is recorded before the 200 test, so callers can still see the code when
            // this method returns null.
            Statics.setLastConnectionStatusCode(HttpResult);

            String ret;

            if (HttpResult == HttpURLConnection.HTTP_OK) {

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line = null;
                // readLine drops line endings and each line gets "\n" back, so a body "abc"
                // becomes "abc\n", even when the server sent no final newline.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                bufferedReader.close();
                ret = stringBuilder.toString();
                if (isNotAES) {
                    // Decrypts with randomKey, the same key that encoded this request.
                    ret = MySecurityManager.getAESEncryption().decrypt(randomKey, ret, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                }
                return ret;
            } else {
                // Thrown only so that the catch below handles a non-200 status the same way as an
                // I/O error.
                throw new Exception(urlConnection.getResponseMessage());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Every failure, including a non-200 status, ends here as null after its stack trace
            // is printed.
            return null;
        }
    }

    /**
     * Same steps as invokeSendServiceHttp, but a TLSSocketFactory is installed on the connection
     * before it connects.
     */
    public static String invokeSendServiceHttps(Context context, String urlString, JSONObject JSONObject, boolean isNotAES) throws Exception {
        // Per request, as in invokeSendServiceHttp.
        URL url;
        HttpsURLConnection httpsUrlConnection;
        StringBuilder stringBuilder;

        byte[] randomKey = MySecurityManager.getNewGeneratedSymmetricKey();
        String passPharase = "";
        String json = "";

        try {
            if (isNotAES) {
                passPharase = MySecurityManager.getEncodedRequest(context, JSONObject.toString(), randomKey);
                json = "'" + passPharase + "'";
            } else {
                json = JSONObject.toString();
            }


            stringBuilder = new StringBuilder();

            url = new URL(urlString);

            // A new socket factory is made for each request.
            TLSSocketFactory tlsSocketFactory = new TLSSocketFactory();
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setRequestMethod("POST");


            httpsUrlConnection.setUseCaches(false);
            httpsUrlConnection.setConnectTimeout(timeoutConnection);// 40 Seconds
            httpsUrlConnection.setReadTimeout(timeoutConnection);// 40 Seconds
            httpsUrlConnection.setRequestProperty("Content-Type", "application/json");

            // This has to happen before connect(), because the socket is made with this factory
            // when the connection opens.
            httpsUrlConnection.setSSLSocketFactory(tlsSocketFactory);

            httpsUrlConnection.connect();

            OutputStreamWriter out = null;
            out = new OutputStreamWriter(httpsUrlConnection.getOutputStream());
            out.write(json);
            out.close();

            int HttpResult = httpsUrlConnection.getResponseCode();
            Statics.setLastConnectionStatusCode(HttpResult);

            String ret;

            if (HttpResult == HttpURLConnection.HTTP_OK) {

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                bufferedReader.close();
                ret = stringBuilder.toString();
                if (isNotAES) {
                    ret = MySecurityManager.getAESEncryption().decrypt(randomKey, ret, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                }
                return ret;
            } else {
                throw new Exception(httpsUrlConnection.getResponseMessage());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
