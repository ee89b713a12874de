package com.mivatra.main.net;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for the staging server's queue (Http.init uses it only when ApiEndpoints.STAGING):
 * it checks the server's certificate against the platform's trusted authorities. Null when TLS
 * can't be set up.
 */
final class HttpSockUtil {

    private HttpSockUtil() {
    }

    static SSLSocketFactory getAllAllowsSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }
}
