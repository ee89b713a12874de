package com.mivatra.main.model.richiba;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley's HttpURLConnection stack with redirects off: the cookie and user-info logins read the
 * 3xx answer itself (its Location and Set-Cookie headers) rather than the page it points to.
 */
public class RIchibaHurlStack extends HurlStack {
    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
