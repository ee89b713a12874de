/*
 * Sends a login request: request() puts the access token and app name into a parameter map and
 * adds a SHA-256 signature built by toHash. It then posts the map to the login URL through the
 * shared Http client. One lazily created instance is reached through getInstance().
 */
package com.mivatra.main.model.crm;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class LoginRegster {
    private static LoginRegster _instance = null;
    public static LoginRegster getInstance() {
        if(_instance == null) { _instance = new LoginRegster(); }
        return _instance;
    }
    private LoginRegster() {}

    /**
     * Returns the digest as lowercase hex, with the input string encoded in the platform default
     * charset.
     */
    private String toHash(String hashType, String str) {
        StringBuilder hexString = new StringBuilder();

        try {
            MessageDigest md = MessageDigest.getInstance(hashType);
            md.update(str.getBytes());

            byte[] digest = md.digest();

            // Each byte becomes exactly two characters, so the 32 bytes of SHA-256 give 64: byte
            // 10 gives "0a" and byte -1 gives "ff".
            for (byte aDigest : digest)
                hexString.append(String.format("%02x", aDigest));

        } catch (NoSuchAlgorithmException e) {
            // When the algorithm name is unknown the builder stays empty, so an empty string is
            // returned in place of a hash.
            e.printStackTrace();
        }
        return hexString.toString();
    }

    public void request(String token) {
        LogUtil.logInfoWithTag("DEBUG\u00a0LoginRegster","request()");
        // The secret key goes only into the hash input and is not itself put into the parameters.
        String secretKey = ApiEndpoints.getSecretKey();

        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("app", "mivatra");
        // The signature is the hex SHA-256 of token, then "mivatra", then the secret key, in that
        // order.
        params.put("token", toHash("SHA-256", token + "mivatra" + secretKey));

        Http.getInstance().init().post(ApiEndpoints.getLoginUrl(), params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }
}
