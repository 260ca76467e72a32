/*
 * Talks to the report server and keeps session bookkeeping. postLog Base64-encodes a message,
 * prefixes a signature made from it and the AppInfo secret key, posts it over HTTPS and, on HTTP
 * 200, parses the reply into a ReportClient whose status says whether the server accepted it; any
 * failure returns null. The static helpers check permissions and connectivity, hash strings to
 * lowercase hex, and store or test session data in SharedPrefs.
 */
package com.cocos.analytics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportClient {

    /**
     * The reply must be a JSON object with an integer "status", else JSONException reaches the
     * caller; 0 is success, 101 to 104 are logged with a reason, and any other code is kept
     * without a log.
     */
    public ReportClient(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        status = json.getInt("status");
        String reason = "";
        switch (status) {
            case 0:
                break;
            case 101:
                reason = "missing appID";
                break;
            case 102:
                reason = "app not exist";
                break;
            case 103:
                reason = "app sign error";
                break;
            case 104:
                reason = "json format invalid";
                break;
        }

        if (reason.length() > 0) {
            Logger.logError("response failed: " + reason);
        }
    }

    /**
     * Returns the SHA-1 digest as lowercase hex, two digits per byte, 40 characters in all; byte
     * 0x0A gives "a" from toHexString and is padded to "0a". The input bytes use the platform
     * default charset.
     */
    public static String sha1Hex(String description) {
        String ret = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(description.getBytes());
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; ++i) {
                int j = bytes[i] & 0xFF;
                String sl = Integer.toHexString(j);
                if (sl.length() < 2) {
                    sb.append(0);
                }
                sb.append(sl);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return ret;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context or an empty permission name counts as not granted.
        if (context == null || permission.equals("")) {
            Logger.logVerbose("Incorrect permission");
            return false;
        }
        int result = context.getPackageManager().checkPermission(
                permission, context.getPackageName());
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isNetworkAvailable(Context context) {

        if (context == null) {
            Logger.logError("context is null");
            return false;
        }

        if (!hasPermission(context, "android.permission.INTERNET")) {
            Logger.logError("android.permission.INTERNET permission should be added into AndroidManifest.xml.");
            return false;
        }

        ConnectivityManager sConnectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (sConnectivityManager == null) {
            return false;
        }

        // ACCESS_NETWORK_STATE is required by getActiveNetworkInfo, so it is checked before that
        // call; INTERNET was checked first, before the ConnectivityManager was fetched.
        if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            Logger.logError(
                    "android.permission.ACCESS_NETWORK_STATE permission should be added into AndroidManifest.xml.");
            return false;
        }

        NetworkInfo activeNetInfo = sConnectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            return true;
        } else {
            Logger.logVerbose("Network is not available.");
            return false;
        }
    }

    public int status = 0;
    public boolean isSuccess() {
        return status == 0;
    }

    /**
     * Unlike isSuccess, this treats any status outside 101 to 104 as valid, including unknown
     * codes such as 200.
     */
    public boolean isValidStatus() {
        return status != 101 && status != 102 && status != 103 && status != 104;
    }

    public static ReportClient postLog(String message) {
        Logger.logDebug("post log: " + message);

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://reportlog.cocos.com");
            conn = (HttpURLConnection) (url.openConnection());

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded;charset=utf-8");

            // read timeout 5s
            conn.setReadTimeout(5000);

            // connect timeout = 10s
            conn.setConnectTimeout(10000);

            // send a request body
            conn.setDoOutput(true);

            // open the connection
            conn.connect();

            // write post data: first 32 chars of the signature, then the Base64 payload
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            String encodedString = Base64.encodeToString(message.getBytes(), Base64.DEFAULT);
            // The 40-character SHA-1 hex is cut to its first 32 characters, so the body is 32
            // signature characters followed directly by the Base64 text.
            String postData = sha1Hex(encodedString + AppInfo.getSecretKey()).substring(0, 32) + encodedString;

            out.writeBytes(postData);

            // flush the stream and close it
            out.flush();
            out.close();

            // get http response code
            int responseCode = conn.getResponseCode();

            // Only HTTP 200 is parsed; other codes are logged and, like any exception, end in a
            // null return.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line = "";
                StringBuilder text = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    text.append(line);
                }
                rd.close();

                // Reply lines are joined without separators before parsing, which JSON whitespace
                // rules allow.
                return new ReportClient(text.toString());
            }
            else {
                Logger.logError("response code = " + String.valueOf(responseCode));
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        finally {
            if (conn != null) {
                // Disconnect runs on every path, including the return after a successful parse.
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Same hex form as sha1Hex, 32 characters for MD5; if hashing throws, the empty string is
     * returned.
     */
    public static String md5Hex(String data) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes());

            byte[] hexBytes = md5.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : hexBytes) {
                int bi = b & 0xFF;
                if (bi < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(bi));
            }

            result = sb.toString();
        }
        catch(Exception e) {
            Logger.logException(e);
        }

        return result;
    }

    public static boolean isSessionExpired(Context context) {
        long curTime = System.currentTimeMillis() / 1000;
        long lastTime = new SharedPrefs(context).getLong(
                "pause_time", 0L);
        // Expired only when a pause time was stored and more than 3600 seconds have passed: paused
        // at 1000, now 4601 gives 3601 and expires; now 4600 gives exactly 3600 and does not; with
        // no stored time it never expires.
        return 0 != lastTime && 3600L < curTime - lastTime;
    }

    /**
     * Hashes the CCID with the session seed, stores the result as session_id so BaseRecord reuses
     * it, and records the save time in seconds.
     */
    public static String generateSessionId(Context context) {
        String deviceInfo = DeviceInfo.getCcid(context);

        String input = deviceInfo + DeviceInfo.getSessionSeed();
        String sessionId = md5Hex(input);

        new SharedPrefs(context).putString(
                "session_id", sessionId);
        saveSessionTime(context);
        return sessionId;
    }

    public static void saveSessionTime(Context context) {
        long curTime = System.currentTimeMillis() / 1000;
        new SharedPrefs(context).putLong("session_save_time", curTime);
    }
}
