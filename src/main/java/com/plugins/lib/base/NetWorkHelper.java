/*
 * Sends JSON POST requests off the main thread and hands the outcome back on the main thread.
 * makeHttpPostRequest starts a new thread that opens the connection, writes the body, reads the
 * status and then the response or error stream, and finally posts one callback through a
 * main-looper handler, so listeners may touch views.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class NetWorkHelper {
    public static final String TAG = "NetWorkHelper";
    public static final int TIMEOUT_MS = 15000;

    public static String logUrl(String url) {
        Log.i(TAG, "url: " + url);
        return url;
    }

    /**
     * POSTs the JSON body on a worker thread; the listener hears the answer on the main thread:
     * onRequestSuccess with the response text for HTTP 200, else onRequestFailed with the HTTP
     * code, or -1 when no answer came.
     */
    public static void makeHttpPostRequest(Context context, final String url, final JSONObject body,
                                           final NetWorkListener listener) {
        // Created on the calling thread but bound to the main looper, so callbacks land on the
        // main thread whoever calls.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when an exception comes before the status is read.
                int code = -1;
                String text;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    code = connection.getResponseCode();
                    // For statuses of 400 and up the body comes on the error stream, as
                    // getInputStream throws for them.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    // getErrorStream can be null when there is no body, so the status message is
                    // used instead.
                    text = in == null ? connection.getResponseMessage() : read(in);
                } catch (Exception e) {
                    // On any exception the message is the exception's text, and code keeps the
                    // status if it was already read.
                    text = String.valueOf(e);
                } finally {
                    // Disconnect runs on success and failure alike, before the callback is posted.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Copied into finals so the inner Runnable can capture them.
                final int resultCode = code;
                final String resultText = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success; other 2xx and 3xx statuses go to
                        // onRequestFailed with their body.
                        if (resultCode == HttpURLConnection.HTTP_OK) {
                            listener.onRequestSuccess(resultText);
                        } else {
                            listener.onRequestFailed(resultCode, resultText);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4 KB chunks until read stops returning bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoding only after all bytes are collected keeps multibyte characters split across
        // chunks intact.
        return bytes.toString("UTF-8");
    }
}
