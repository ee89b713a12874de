/*
 * Posts a string body to a URL with the device's user agent and ignores the response. I/O failures
 * propagate to the caller, and an opened connection is disconnected in every case.
 */
package app.events2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import app.device.DeviceInfo;

public class HttpSender {
    public static void post(String url, String payload) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) (new URL(url).openConnection());
        conn.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
        conn.setDoOutput(true);
        conn.setDoInput(false);

        try {
            // No charset is given, so the writer uses the platform default.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            try {
                wr.write(payload);
                wr.flush();
            } finally {
                wr.close();
            }

            // Fire the request; the response is ignored.
            conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }
}
