package com.teltavex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class HttpConnectionClassHelper {

    String responseString = "";
    Class mClassName;
    String mUrl;

    public HttpConnectionClassHelper(String url) {
        mUrl = url;
    }

    /**
     * Blocks the calling thread and returns the body as text; any failure is swallowed, so callers
     * get the previous body or "" and cannot tell a failed request.
     */
    public String run() {
        HttpClient httpclient = new DefaultHttpClient();
        // The JVM's standard proxy setting, when given, carries every request.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0) {
            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
        }
        // Prepare a request object

        HttpGet httpGet = new HttpGet(mUrl.trim());
        // Execute the request
        HttpResponse response;
        try {
            response = httpclient.execute(httpGet);
            // Get hold of the response entity
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // getEntity() can be null for bodiless responses; that NullPointerException lands in
            // the generic catch and the result stays empty.
            response.getEntity().writeTo(out);

            // toString() decodes with the platform default charset, not the charset the response
            // declares.
            responseString = out.toString();

            // Wrap a top-level JSON array in an object under "data"
            if (responseString.substring(0, 1).trim().compareTo("[") == 0) {
                // An empty body makes substring(0, 1) throw, caught below. A body starting with
                // '[' becomes "{data:[...]}", an unquoted key that only lenient JSON parsing
                // accepts.
                responseString = "{data:" + responseString + "}";
            }
        } catch (ClientProtocolException e) {

        } catch (IOException | IllegalArgumentException e) {

        } catch (Exception e) {

        } finally {
            // A new client is made for each call, so its connections are released with it.
            httpclient.getConnectionManager().shutdown();
        }
        return responseString;
    }
}
