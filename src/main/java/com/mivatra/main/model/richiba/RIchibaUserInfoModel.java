/*
 * Fetches the user's openId with an access token sent in an OAuth2 Authorization header, then
 * hands it to one shared listener three ways: raw, and AES-encrypted under two different keys.
 * requestOpenID posts to the user info URL and adds the header in getHeaders. On a reply it parses
 * the JSON and encrypts the id. Any parsing or crypto exception, and any Volley error, goes to
 * onError instead. Set the listener first, because the callback reads the field only when the
 * reply arrives.
 */
package com.mivatra.main.model.richiba;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class RIchibaUserInfoModel {
    public static final String TAG = "RIchibaUserInfoModel";

    private static RIchibaUserInfoModel _instance;
    /**
     * The 62 letters and digits from which the IV characters are drawn.
     */
    private static final String ALPHA_NUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";


    private RequestQueue _requestQueue;
    private RIchibaUserInfoListener _rIchibaCookiesListener;


    private RIchibaUserInfoModel(Context context)  {
        if (null == _requestQueue) {
            _requestQueue = Volley.newRequestQueue(context, new RIchibaHurlStack());
        }
    }

    private RIchibaUserInfoModel() {

    }

    /**
     * Returns the 16-character IV followed by the Base64 ciphertext, so a reader splits at
     * position 16. For example, a 10-byte openId pads to one 16-byte block, which gives 24 Base64
     * characters and 40 characters in all.
     */
    private static String Encrypt(String src, String key) throws Exception {
        String rstr;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] raw = new byte[16];
        byte[] skey = key.getBytes("UTF-8");
        // Fills a 16-byte AES-128 key from the key's UTF-8 bytes: longer keys are cut to 16 bytes,
        // and shorter ones leave the remaining bytes zero.
        System.arraycopy(skey, 0, raw, 0, skey.length > 16 ? 16 : skey.length);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        String iv = generationRandomString();

        // The IV string contains only ASCII letters and digits, so getBytes yields exactly the 16
        // bytes CBC needs.
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(src.getBytes("UTF-8"));
        rstr = iv + Base64.encodeToString(encrypted, Base64.NO_WRAP);

        return rstr;
    }

    private static String generationRandomString() {
        // Each of the 16 characters is picked uniformly from the alphabet through
        // SecureRandom.nextInt.
        Random rnd = new SecureRandom();
        char[] s = ALPHA_NUM.toCharArray();
        char[] rc = new char[16];
        for (int i = 0; i < 16; i++) {
            rc[i] = s[rnd.nextInt(s.length)];
        }

        return  new String(rc);
    }

    public static RIchibaUserInfoModel getInstance(Context context) {
        // Only the first call's context builds the queue; later calls return the same instance.
        if (null == _instance) {
            _instance = new RIchibaUserInfoModel(context);
        }

        return _instance;
    }


    public void requestOpenID(final Context context, final String accessToen)  {
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST,
                        ApiEndpoints.getUserInfoSafeUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {

                                    // getString throws when openId is missing, and the catch below
                                    // turns that into onError.
                                    String openID = new JSONObject(response).getString("openId");

                                    String partnerOpenID = Encrypt(openID, ApiEndpoints.getTicketAppId());
                                    // Encrypts the same openId under a second, fixed key. Each
                                    // Encrypt call draws a fresh IV, so repeated calls give
                                    // different strings.
                                    String userOpenID = Encrypt(openID, "ENCRYPTION_KEY_PLACEHOLDER");

                                    if (null != _rIchibaCookiesListener)  {
                                        _rIchibaCookiesListener.onOpenIDResult(partnerOpenID, userOpenID, openID);

                                    }

                                } catch (Exception e) {
                                    if (null != _rIchibaCookiesListener)  {
                                        _rIchibaCookiesListener.onError(new VolleyError(e));
                                    }
                                }
                            }
                        }
                        , new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.logInfoWithTag("DEBUG\u00a0RIchibaUserInfoModel", "onErrorResponse()" + error.getMessage());

                        if (null != _rIchibaCookiesListener)  {
                            _rIchibaCookiesListener.onError(error);
                        }
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();

                // Copies the base headers into a mutable map before adding Authorization, because
                // Volley's default header map is an empty, immutable map.
                Map<String, String> modifiedHeaders = new HashMap<>(headers);
                modifiedHeaders.put("Authorization", "OAuth2 " + accessToen);
                return modifiedHeaders;
            }
        };

        _requestQueue.add(stringRequest);
    }

    /**
     * Replaces the single listener shared by all requests and returns this for chaining.
     */
    public RIchibaUserInfoModel setListener(RIchibaUserInfoListener listener) {
        _rIchibaCookiesListener = listener;
        return this;
    }



    public interface RIchibaUserInfoListener {
        void onOpenIDResult(String partnerOpenID, String userOpenID, String openID);
        void onError(VolleyError error);
    }
}
