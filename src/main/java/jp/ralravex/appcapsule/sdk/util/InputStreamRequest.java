/*
 * Volley request that returns the raw response body as an InputStream. parseNetworkResponse wraps
 * the received bytes in a memory stream along with the parsed cache headers, and deliverResponse
 * routes the stream through the overridable deliverStream to the listener.
 */
package jp.ralravex.appcapsule.sdk.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class InputStreamRequest extends Request<InputStream> {
	private final Response.Listener<InputStream> listener;

	public InputStreamRequest(int method, String url, Response.Listener<InputStream> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}
	
	// Pipe delivery by default. Can be overridden
	protected void deliverStream(InputStream response) {
		listener.onResponse(response);
	}

	@Override
	protected void deliverResponse(InputStream response) {
		deliverStream(response);
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		// The whole body is already in memory, so reading the stream never touches the network.
		return Response.success(
				new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
