package jp.ralravex.appcapsule.sdk.util;

import android.content.Context;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for the preview login (LoginActivity's HurlStack). The connection trusts what the
 * platform trusts.
 */
public class SslSocketHelper {

    public static SSLSocketFactory createSocketFactory(Context context, String name) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
