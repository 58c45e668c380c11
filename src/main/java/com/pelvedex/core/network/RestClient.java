/*
 * Sends HTTP requests to a fixed base host on an AsyncTask and hands the parsed JSON back to a
 * callback on the main thread. Each execute overload builds a RequestTask. A JSONObject or
 * JSONArray becomes a POST with a JSON body, a map becomes a GET with query parameters, and the
 * last overload takes any method with a JSON body. doInBackground builds the URL, adds the
 * platform and package headers, writes the body and wraps the outcome in a RestResponse, which
 * onPostExecute then routes to the callback. A static request counter shared by all tasks decides
 * when the installed HTTP response cache is flushed.
 */
package com.pelvedex.core.network;

import android.net.http.HttpResponseCache;
import android.os.AsyncTask;

import androidx.annotation.Keep;

import c.g.c.l.f0;

import com.pelvedex.core.PelveDexTechApp;
import com.sdk.core.AdUnitIdCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class RestClient {

    /**
     * Declares no methods, but onPostExecute casts any non-null callback to AdUnitIdCallback, so a
     * callback of another type fails there with a ClassCastException.
     */
    public interface ResultCallback{
    }

    public final static String METHOD_GET = "GET";
    public final static String METHOD_POST = "POST";
    public final static String METHOD_DELETE = "DELETE";
    /**
     * Sent as the value of the p request header on every request.
     */
    public static final String PLATFORM_ANDROID ="1";

    public static String sDeviceId;

    public final static int ERROR_SUCCESS = 0;

    /**
     * Holds either a status code with its message for a non-200 reply, or code 200 with the body
     * text; a 200 reply with an empty body keeps body null.
     */
    public static class RestResponse {
        public int statusCode;
        public String body;
        public String statusMessage;

        public RestResponse(int statusCode) {
            this.statusCode = statusCode;
        }

        public RestResponse(int statusCode, String statusMessage) {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }

        public RestResponse(String body) {
            this.statusCode = HttpURLConnection.HTTP_OK;
            this.body = body;
        }
    }

    public static class RequestTask extends AsyncTask<Void, Void, RestResponse> {
        public String method;
        public String url;
        public Map<String, String> params;
        public String body;
        public ResultCallback callback;

        /**
         * Static, so it counts completed requests across every RequestTask in the process.
         */
        public static int requestCount;

        public RequestTask(String method, String url, Map<String, String> params, String body, ResultCallback callback) {
            this.method = method;
            this.url = "https://api.service.example" + url;
            this.params = params;
            this.body = body;
            this.callback = callback;
        }

        @Override
        public RestResponse doInBackground(Void... params) {
            RestResponse response = null;
            try {
                String targetURL = url;
                // Query parameters are added only for a non-empty map; the POST overloads pass
                // null here.
                if (this.params != null && this.params.size() > 0) {
                    targetURL = RestClient.applyQueryParams(url, this.params);
                }
                URL restUrl = new URL(targetURL);
                HttpURLConnection conn = (HttpURLConnection) restUrl.openConnection();
                conn.setRequestMethod(method);
                conn.setRequestProperty("p", PLATFORM_ANDROID);
                conn.setRequestProperty("pn", PelveDexTechApp.getInstance().getApplicationContext().getPackageName());
                // A body switches the connection to output mode and marks it as JSON; it is
                // written through getOutputStream before the response code is read.
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream os = conn.getOutputStream();
                    os.write(body.getBytes());
                    os.close();
                }
                conn.connect();
                int respCode = conn.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader jsonReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = jsonReader.readLine()) != null) {
                        // Each line gets a trailing newline, so a one-line reply {"a":1} is stored
                        // as {"a":1} plus a newline, which JSONObject still parses.
                        sb.append(line).append("\n");
                    }

                    jsonReader.close();
                    if (sb.length() > 0) {
                        response = new RestResponse(sb.toString());
                    } else {
                        response = new RestResponse(HttpURLConnection.HTTP_OK);
                    }
                } else {
                    // Any code other than 200, including other 2xx codes such as 204, ends up here
                    // with no body, and onPostExecute treats it as a failure.
                    response = new RestResponse(conn.getResponseCode(), conn.getResponseMessage());
                }
                conn.disconnect();
                // only completed requests are counted
                requestCount++;
            } catch (MalformedURLException e) {
                // A malformed URL or an I/O failure leaves response null; the exception is only
                // printed.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // flush the HTTP cache every fifth counted request
                if ((requestCount % 5) == 0) {
                    HttpResponseCache cache = HttpResponseCache.getInstalled();
                    if (cache != null) {
                        cache.flush();
                    }
                }
            }

            return response;
        }

        @Override
        public void onPostExecute(RestResponse response) {
            // Runs on the main thread with the result of doInBackground; when callback is null
            // nothing happens at all.
            if (callback != null) {
                if (response != null) {
                    if (response.statusCode == HttpURLConnection.HTTP_OK) {
                        if (response.body != null) {
                            try {
                                // Only a body that parses as a JSON object reaches onResult; a
                                // JSON array reply throws JSONException and takes the failure
                                // path.
                                JSONObject jo = new JSONObject(response.body);
                                ((AdUnitIdCallback) this.callback).onResult(jo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                f0.a = false;
                            }
                        } else {
                            ((AdUnitIdCallback) this.callback).onResult(null);
                        }
                        // A 200 reply with an empty body still counts as success and passes null
                        // to onResult.
                        return;
                    }
                }

                // Reached for a null response (after an exception) or for any non-200 status; flag
                // a of f0 is cleared and the callback is not called.
                f0.a = false;
            }
        }
    }


    public static void execute(String relativeURL, JSONArray req, ResultCallback callback) {
        // A null JSONArray sends a POST with no body.
        new RequestTask(METHOD_POST, relativeURL, null, (req != null ? req.toString() : null), callback).execute();
    }

    public static void execute(String relativeURL, JSONObject req, ResultCallback callback) {
        new RequestTask(METHOD_POST, relativeURL, null, (req != null ? req.toString() : null), callback).execute();
    }

    public static void execute(String relativeURL, Map<String, String> params, ResultCallback callback) {
        // The map becomes the query string of a GET, with no body.
        new RequestTask(METHOD_GET, relativeURL, params, null, callback).execute();
    }

    /**
     * Lets the caller choose the method, for example METHOD_DELETE, while still sending a JSON
     * body when req is non-null.
     */
    public static void execute(String method, String relativeUrl, JSONObject req, ResultCallback callback) {
        new RequestTask(method, relativeUrl, null, (req != null ? req.toString() : null), callback).execute();
    }

    /**
     * Appends each entry as key=value, with ? before the first entry and & before the rest, in the
     * map's iteration order. Values are URL-encoded as UTF-8, but keys are appended as they are.
     * For example, q="a b" and n="1" on /find give /find?q=a+b&n=1.
     */
    public static String applyQueryParams(String url, Map<String, String> params) {
        boolean isFirst = true;
        StringBuilder sb = new StringBuilder(url);
        for (String key : params.keySet()) {
            if (isFirst) {
                sb.append("?");
                isFirst = false;
            } else {
                sb.append("&");
            }

            sb.append(key).append("=");
            try {
                sb.append(URLEncoder.encode(params.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }
}
