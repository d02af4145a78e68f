/*
 * Sends one form-encoded POST and reads the whole reply as a single JSON object, with RequestParam
 * supplying the name/value pairs. The body is built completely before the connection opens. The
 * reply is then buffered in memory before parsing, and the connection is released even if a step
 * throws.
 */
package dkds.vkd.piclab;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FilterApiClient {

    /**
     * POSTs the params form-encoded to url and parses the reply as a JSON object. A failed
     * connection or an error status throws IOException, a reply that is not JSON JSONException.
     */
    public JSONObject postRequest(String url, ArrayList<RequestParam> params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (RequestParam param : params) {
            // The ampersand goes only between pairs, so an empty list sends an empty body with no
            // stray separator.
            if (body.length() > 0) {
                body.append('&');
            }
            // Both halves are encoded, so a value such as "a b&c" goes out as "a+b%26c" and cannot
            // split into an extra field.
            body.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // For an error status, getInputStream throws IOException, so an error page never
            // reaches the JSON parser.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            // Placed in finally so that a failed write, read or parse still frees the connection.
            connection.disconnect();
        }
    }
}
