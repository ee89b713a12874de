/*
 * Volley error that carries the server's error_code and uses its error_msg as the message.
 */
package com.mivatra.main.net;

import com.android.volley.VolleyError;

public class EaglesServerError extends VolleyError {
    public final String errorCode;

    public EaglesServerError(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }
}
