/*
 * Defines a Volley request that delivers its response as an InputStream through the
 * InputStreamRequest superclass and carries form parameters supplied by the caller. It exposes
 * those parameters to the superclass through getParams. Callers may call applyRetryPolicy to
 * replace the default retry behaviour.
 */
package jp.ralravex.appcapsule.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.io.InputStream;
import java.util.Map;

public class ApiRequest extends InputStreamRequest {
    
    private String body;
    private Map<String, String> params;
    
    public ApiRequest(int method, String url, Map<String, String> params, Response.Listener<InputStream> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }
    
    public void applyRetryPolicy() {
        // Sets a 10-second initial timeout and one retry, and a backoff multiplier of 1.0 keeps
        // the retry's timeout at 10 seconds as well.
        setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
    
    @Override
    public byte[] getBody() throws AuthFailureError {
        // When no body string has been set, the superclass builds the body instead.
        if(body == null || body.equals("")) {
            return super.getBody();
        } else {
            // getBytes with no argument encodes using the platform default charset.
            return body.getBytes();
        }
    }
    
    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

}
