/*
 * Sends HTTP requests to the backend at the api_url string plus a path and returns the response
 * body as text. getConfig calls request with no body, so the connection stays a GET. The other
 * public calls go through post, which builds a form body led by uid, the device's ANDROID_ID, and
 * that makes the request a POST. A body comes back for any HTTP status; null comes back only after
 * an IOException, which is logged with the path.
 */
package um.api;

import android.content.Context;
import android.provider.Settings;

import com.free.unblock.unlimited.catchvpn.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import um.app.AppContext;
import um.util.Logger;

/**
 * Plain HTTP to the backend, whose address is the api_url setting. Each request names the user
 * by the device id and gives the raw answer, or null when the backend gave none.
 */
public class Api {

    public static String getConfig() {
        return request("config", null);
    }

    public static String getUserStatus(int type) {
        return post("status", "type", String.valueOf(type));
    }

    public static String sendOrder(String productId, String token) {
        return post("order", "product_id", productId, "token", token);
    }

    public static String sendFeedback(String content) {
        return post("feedback", "content", content);
    }

    /**
     * fields holds name/value pairs in turn, so its length must be even. Names go in raw and
     * values are URL-encoded; for example, sendOrder("p1", "a b") sends
     * uid=<id>&product_id=p1&token=a+b.
     */
    private static String post(String path, String... fields) {
        Context context = AppContext.getContext();
        String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder body = new StringBuilder("uid=").append(encode(uid));
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(encode(fields[i + 1]));
        }
        return request(path, body.toString());
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String request(String path, String body) {
        HttpURLConnection connection = null;
        try {
            // path is appended to api_url as is, with no separator added between them.
            URL url = new URL(AppContext.getContext().getString(R.string.api_url) + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Statuses of 400 and above are read from the error stream, so the backend's error
            // body still reaches the caller as text instead of ending in an IOException.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
