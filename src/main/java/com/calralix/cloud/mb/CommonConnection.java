/*
 * Sends one signed HTTP request to the mobile backend and keeps its outcome for the caller to
 * read. The constructor used picks the kind of exchange: a plain JSON request, a file download or
 * a multipart file upload. execute then dispatches to connect, getFile or postFile. Each builds a
 * client with 10-second timeouts, adds the application key, a timestamp and an HMAC-SHA256
 * signature from makeSignatureHashData and makeSignature (connect skips this when isDebug is set),
 * and runs the request. Status, body text or bytes and any NCMBException stay in fields read
 * through the getters, and shutdown runs in every finally block.
 */
package com.calralix.cloud.mb;

import android.os.Build;
import android.os.StrictMode;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.calralix.cloud.mb.CommonConstant.ConnectType;

/**
 * ニフティクラウド mobile backendサーバー接続を担うクラス。
 */
class CommonConnection {

    //connect event
    private static final int CONNECT_EVENT_NORMAL               = 1;
    /**
     * connectEvent holds one of these three values; execute switches on it and does nothing for
     * any other value.
     */
    private static final int CONNECT_EVENT_FILE_GET             = 2;
    private static final int CONNECT_EVENT_FILE_POST            = 3;

    // HTTP Header
    static final String HEADER_CONTENT_TYPE                     = "Content-Type";
    /**
     * Default Content-Type used by addHeader when no content type is passed, which is every call
     * made from connect and getFile.
     */
    static final String HEADER_CONTENT_TYPE_VALUE               = "application/json";
    static final String HEADER_APPLICATION_KEY                  = "X-NCMB-Application-Key";
    static final String HEADER_TIMESTAMP                        = "X-NCMB-Timestamp";
    static final String HEADER_SIGNATURE                        = "X-NCMB-Signature";
    static final String HEADER_APPS_SESSION_TOKEN               = "X-NCMB-Apps-Session-Token";
    static final String HEADER_DEVS_SESSION_TOKEN               = "X-NCMB-Devs-Session-Token";
    static final String HEADER_ADMS_SESSION_TOKEN               = "X-NCMB-Adms-Session-Token";
    static final String HEADER_ACCESS_CONTROL_ALLOW_ORIGIN      = "Access-Control-Allow-Origin";

    // Signature param key/val
    private static final String SIGNATURE_VERSION_KEY			= "SignatureVersion";
    private static final String SIGNATURE_VERSION_VALUE			= "2";
    private static final String SIGNATURE_METHOD_KEY			= "SignatureMethod";
    /**
     * SIGNATURE_METHOD_VALUE is also the algorithm name passed to both SecretKeySpec and
     * Mac.getInstance in makeSignature, so it must stay a valid Mac algorithm name.
     */
    private static final String SIGNATURE_METHOD_VALUE			= "HmacSHA256";

    // connection time out
    private static final int CONNECTION_TIMEOUT                 = 10 * 1000;
    /**
     * Both values are in milliseconds: CONNECTION_TIMEOUT limits opening the connection,
     * SO_TIMEOUT limits each wait for data on the socket.
     */
    private static final int SO_TIMEOUT                         = 10 * 1000;

    private static final String TAG = "com.calralix.cloud.mb.CommonConnection";
    /**
     * Outcome fields keep their initial values until a request runs; a transport failure before
     * any status line leaves statusCode at 0 with exception set.
     */
    private int statusCode = 0;
    private String result = null;
    private NCMBException exception = null;

    /**
     * Filled only by getFile on a 200 or 201 response; connect and postFile leave it null and
     * store the body text in result instead.
     */
    private byte[] resultData = null;

    /**
     * Set by whichever constructor is used and read by execute; each constructor fills only the
     * request fields its mode needs and leaves the rest null.
     */
    private int connectEvent = CONNECT_EVENT_NORMAL;
    private String url = null;
    private ConnectType type = null;
    private String sessionToken = null;
    private String content = null;
    private String contentType = null;
    private JSONObject jsonContent = null;
    private byte[] postData = null;
    private ProgressCallback callback = null;

    /**
     * Both are replaced on every request; cancel aborts httpRequest, and shutdown closes the
     * connection manager of httpClient.
     */
    private HttpClient httpClient = null;
    private HttpUriRequest httpRequest = null;

    /**
     * isDebug starts false and is not assigned anywhere in this class; when true, connect targets
     * DEBUG_URL, sends no body or headers and replaces the response text with a fixed JSON sample.
     */
    private boolean isDebug = false;
    private static final String DEBUG_URL = "https://www.google.co.jp/";

    /*
     * メインスレッドでのネットワークI/Oを許可する。
     */
    static {
        // StrictMode exists only from API level 9, so the version check keeps older platforms from
        // touching it.
        if(Build.VERSION.SDK_INT >= 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
    }


    /**
     * 接続先URLと通信タイプ（GET/POST/PUT/DELETE）を指定して初期化。
     */
    public CommonConnection(String url, ConnectType type, String sessionToken, String content) {
    	if(isDebug == true) {
    		this.url = DEBUG_URL;
    	} else {
    		this.url = url;
    	}
        // type drives both the HTTP method chosen in connect and the first line of the signed
        // text.
        this.type = type;
        this.sessionToken = sessionToken;
        this.content = content;
        connectEvent = CONNECT_EVENT_NORMAL;
    }

    /**
     * The download constructor leaves type null; getFile sets it to GET before signing, because
     * makeSignatureHashData reads it.
     */
    public CommonConnection(String url, String sessionToken, ProgressCallback callback) {
        this.url = url;
        this.sessionToken = sessionToken;
        this.callback = callback;
        connectEvent = CONNECT_EVENT_FILE_GET;
    }

    /**
     * jsonContent must be non-null here because postFile iterates its keys; type stays null until
     * postFile sets it to POST.
     */
    public CommonConnection(String url, byte[] postData, String contentType,
            String sessionToken, JSONObject jsonContent, ProgressCallback callback) {
        this.url = url;
        this.postData = postData;
        this.sessionToken = sessionToken;
        this.contentType = contentType;
        this.jsonContent = jsonContent;
        this.callback = callback;
        connectEvent = CONNECT_EVENT_FILE_POST;
    }

    // add Header
    private void addHeader() {
        addHeader(null);
    }
    /**
     * The timestamp header has to be added before makeSignatureHashData runs, since that method
     * reads it back from httpRequest by index; without it the lookup would fail on an empty header
     * array.
     */
    private void addHeader(String contentType) {
        if(contentType != null) {
            httpRequest.addHeader(HEADER_CONTENT_TYPE, contentType);
        } else {
            httpRequest.addHeader(HEADER_CONTENT_TYPE, HEADER_CONTENT_TYPE_VALUE);
        }
        httpRequest.addHeader(HEADER_APPLICATION_KEY, NCMB.applicationKey);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // Formats the time in UTC with milliseconds and a literal Z, then URL-encodes it, so
        // colons are sent as %3A and the signature covers that encoded text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        SimpleTimeZone timeZone = new SimpleTimeZone(0,"GMT");
        format.setTimeZone(timeZone);
        try {
            httpRequest.addHeader(HEADER_TIMESTAMP, URLEncoder.encode(format.format(timestamp), "UTF-8"));
            String hashData = makeSignatureHashData();
            String signature = makeSignature(hashData, NCMB.clientKey);
            // makeSignature throws IllegalArgumentException on any failure; nothing here or in
            // connect catches it, so the request is not sent, while the finally block still shuts
            // down the client.
            httpRequest.addHeader(HEADER_SIGNATURE, URLEncoder.encode(signature, "UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            /* NOP */
        }
        httpRequest.addHeader(HEADER_ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        // The session token header is added only for a non-null, non-empty token.
        if ((null != sessionToken) && (0 < sessionToken.length())) {
            httpRequest.addHeader(HEADER_APPS_SESSION_TOKEN, sessionToken);
        }
    }

    /**
     * Acts only on error code E401001, and only when this request's token equals the current
     * user's token, so a rejected token from another session does not log out the current user.
     */
    private void checkInvalidSessionToken(String code) {
        if("E401001".equals(code)){
            if(this.sessionToken != null && this.sessionToken.equals(NCMBUser.getCurrentSessionToken())) {
                NCMBUser.logOutEvent();
                NCMB.logW(TAG, "currentUser is found. delete local data.");
            }
        }
    }

    /**
     * Computes HMAC-SHA256 over the UTF-8 bytes of hashData, keyed with the UTF-8 bytes of the
     * client key, and returns it as Base64 text; any exception, a null key included, becomes
     * IllegalArgumentException("signature").
     */
    private String makeSignature(final String hashData, final String key) {
        try {
            final SecretKeySpec signKey = new SecretKeySpec(key.getBytes("UTF-8"), SIGNATURE_METHOD_VALUE);
            final Mac mac = Mac.getInstance(SIGNATURE_METHOD_VALUE);
            mac.init(signKey);
            final byte[] rawHmac = mac.doFinal(hashData.getBytes("UTF-8"));
            final byte[] base64Bytes = Base64.encode(rawHmac, Base64.DEFAULT);
            return new String(base64Bytes);
        } catch (final Exception e) {
            throw new IllegalArgumentException("signature");
        }
    }

    /**
     * Builds the text to sign: method, host and path on separate lines, then the sorted parameters
     * joined by "&". Requires url to start with DOMAIN_URL, type to be set and the timestamp
     * header to be present. Example:
     * "GET\nmb.api.cloud.calralix.com\n/path\nSignatureMethod=HmacSHA256&SignatureVersion=2&X-NCMB-Application-Key=...&X-NCMB-Timestamp=...".
     */
    private String makeSignatureHashData() {
        final StringBuilder builder = new StringBuilder();
        // For url DOMAIN_URL + "/v/classes/Foo?skip=2&limit=1", pathwithquery is
        // "/v/classes/Foo?skip=2&limit=1", path becomes "/v/classes/Foo" and query
        // "skip=2&limit=1"; a url shorter than DOMAIN_URL makes substring throw.
        final String pathwithquery = url.substring(CommonConstant.DOMAIN_URL.length());
        final String[] pathArray = pathwithquery.split("\\?");
        final String path = pathArray[0];
        String query = null;
        if (1 < pathArray.length) {
            query = pathArray[1];
        }

        final List<String> signatureHashDataList = new ArrayList<String>();
        if (null != query) {
            for(final String sigElement: query.split("\\&")) {
                signatureHashDataList.add(sigElement);
            }
        }
        signatureHashDataList.add(SIGNATURE_METHOD_KEY + "=" + SIGNATURE_METHOD_VALUE);
        signatureHashDataList.add(SIGNATURE_VERSION_KEY + "=" + SIGNATURE_VERSION_VALUE);
        signatureHashDataList.add(HEADER_APPLICATION_KEY + "=" + NCMB.applicationKey);
        signatureHashDataList.add(HEADER_TIMESTAMP + "=" + httpRequest.getHeaders(HEADER_TIMESTAMP)[0].getValue());
        // Plain String order puts uppercase before lowercase, so the example sorts to
        // SignatureMethod, SignatureVersion, X-NCMB-Application-Key, X-NCMB-Timestamp, limit=1,
        // skip=2; query parameters are signed as they appear in the URL, without decoding.
        Collections.sort(signatureHashDataList);
        builder.append(type.toString()); // GET/POST/PUT/DELETE
        builder.append("\n");
        builder.append(CommonConstant.DOMAIN);
        builder.append("\n");
        builder.append(path);
        builder.append("\n");
        for(String hashData: signatureHashDataList) {
            builder.append(hashData);
            builder.append("&");
        }
        // The list always holds at least the four fixed entries, so this deletion only removes the
        // trailing "&".
        builder.delete(builder.length()-1, builder.length());
        return builder.toString();
    }

    /**
     * 実行中のリクエストを中断する。
     */
    void cancel() {
        // Does nothing before a request has been built; once one exists, abort stops a pending
        // connect, getFile or postFile, which then records the resulting IOException as its
        // exception.
        if(null != httpRequest) {
            httpRequest.abort();
        }
    }

    /**
     * HttpPost/HttpPut/HttpGetの実行に必要なヘッダーを追加して通信を行う。
     */
    void connect() {
        connect(null);
    }
    /**
     * A non-null cacheKey stores the response text in the key-value cache on success; connect()
     * passes null, so nothing is cached.
     */
    void connect(String cacheKey) {
        try {
            httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

            switch (type) {
            case GET:
                httpRequest = new HttpGet(url);
                break;
            case POST:
                httpRequest = new HttpPost(url);
                break;
            case PUT:
                httpRequest = new HttpPut(url);
                break;
            case DELETE:
                httpRequest = new HttpDelete(url);
                break;
            default:
            }

            if(!isDebug) {
            	// Only POST and PUT carry content, as a UTF-8 string body; for GET and DELETE the
            	// content is ignored.
            	if(content != null && content.length() > 0) {
            		try {
            			if(httpRequest instanceof HttpPost) {
            				((HttpPost)httpRequest).setEntity(new StringEntity(content, "UTF-8"));
            			} else if(httpRequest instanceof HttpPut) {
            				((HttpPut)httpRequest).setEntity(new StringEntity(content, "UTF-8"));
            			}
            		} catch (java.nio.charset.UnsupportedCharsetException e) {
            			/* NOP */
            		}
            	}

            	addHeader();
            }

            HttpResponse response = null;
            try {
                // Transport failures are stored in exception and return early; statusCode stays 0
                // and the finally block still shuts the client down.
                response = httpClient.execute(httpRequest);
            } catch (ClientProtocolException e) {
                exception = new NCMBException(e);
                return;
            } catch (IOException e) {
                exception = new NCMBException(e);
                return;
            }

            statusCode = response.getStatusLine().getStatusCode();
            try {
                final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outStream);
                // The whole body is buffered in memory and decoded with the platform default
                // charset.
                result = outStream.toString();
            } catch (IOException e) {
                exception = new NCMBException(e);
                return;
            }
            NCMB.logD(TAG, result);

            /* DEBUG */
            if(isDebug) {
            	result = "{\"results\":[{\"objectId\":\"d9k32ja8Da\",\"createDate\":\"2013-04-16T10:24:41.214Z\",\"updateDate\":\"2013-04-16T10:24:41.214Z\"}]}";
            }

            /*
             * Check result
             */
            switch (statusCode) {
            // Only 200 and 201 count as success; every other status, other 2xx codes included, is
            // turned into an exception.
            case HttpURLConnection.HTTP_CREATED:    // 201
            case HttpURLConnection.HTTP_OK:         // 200
                if (null != cacheKey) {
                    NCMB.saveToKeyValueCache(cacheKey, result);
                }
                break;
            default:
                try {
                    // The error body is parsed as JSON and its "code" string, when present,
                    // becomes the error code; a body that is not JSON yields an exception that
                    // wraps the JSONException and has no code.
                    final JSONObject resultObj = new JSONObject(result);
                    String code = null ;
                    if (resultObj.has("code")){
                        code = resultObj.getString("code");
                        /* invalid sessiontoken error */
                        checkInvalidSessionToken(code);
                    }
                    exception = new NCMBException(code, result);
                } catch (final JSONException e1) {
                    exception = new NCMBException(e1);
                }
            }
        } finally {
            // HttpClientの解放
            shutdown();
        }
    }

    /**
     * key reaches only connect as its cache key; downloads and uploads ignore it.
     */
    void execute(String key) {
        switch(connectEvent) {
        case CONNECT_EVENT_NORMAL:
            connect(key);
            break;
        case CONNECT_EVENT_FILE_GET:
            getFile();
            break;
        case CONNECT_EVENT_FILE_POST:
            postFile();
            break;
        default:
            break;
        }
    }

    /**
     * 例外があった場合にその例外を取得。
     */
    NCMBException getException() {
        return exception;
    }

    void getFile() {
        try {
            // The download constructor never sets type, and makeSignatureHashData needs it for the
            // method line, so it is fixed to GET here.
            type = ConnectType.GET;
            httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

            httpRequest = new HttpGet(url);

            addHeader();

            HttpResponse response = null;
            try {
                response = httpClient.execute(httpRequest);
            } catch (ClientProtocolException e) {
                exception = new NCMBException(e);
                return;
            } catch (IOException e) {
                exception = new NCMBException(e);
                return;
            }

            statusCode = response.getStatusLine().getStatusCode();
            switch (statusCode) {
            case HttpURLConnection.HTTP_CREATED:    // 201
            case HttpURLConnection.HTTP_OK:         // 200

                try {
                    // Progress needs Content-Length: without that header fileSize stays -1 and no
                    // callback fires. For example, after 16384 of 65536 bytes the value is
                    // round(0.25 * 100) = 25; it is reported after every read, so the same
                    // percentage can repeat.
                    int fileSize = -1;
                	Header[] contentLengthArray = response.getHeaders("Content-Length");
                	if (contentLengthArray.length > 0) {
                	    String length = contentLengthArray[0].getValue();
                        fileSize = Integer.parseInt(length);
                	}

                    InputStream dataStream = response.getEntity().getContent();
                    ByteArrayOutputStream dataStreamForCash = new ByteArrayOutputStream();
                    // Reads in 32 KB chunks into memory; resultData holds the whole file only
                    // after the stream ends.
                    byte[] buffer = new byte[1024 * 32];
                    int readCount;
                    int current = 0;
                    while ((readCount = dataStream.read(buffer, 0, buffer.length)) != -1) {
                        dataStreamForCash.write(buffer, 0, readCount);
                        current += readCount;
                        if(callback != null && fileSize != -1) {
                            int p = Math.round(((float)current / (float)fileSize) * 100);
                            callback.internalDone(p, null);
                        }
                    }
                    resultData = dataStreamForCash.toByteArray();
                    dataStreamForCash.flush();
                } catch (IOException e) {
                    exception = new NCMBException(e);
                }
                break;
            default:
                // Error responses are read into result and parsed as in connect; a read failure
                // sets exception and breaks out of the switch before parsing.
                try {
                    String code = null;
                    try {
                        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        response.getEntity().writeTo(outStream);
                        result = outStream.toString();
                    } catch (IOException e) {
                        exception = new NCMBException(e);
                        break;
                    }
                    final JSONObject resultObj = new JSONObject(result);
                    if (resultObj.has("code")){
                        code = resultObj.getString("code");
                        /* invalid sessiontoken error */
                        checkInvalidSessionToken(code);
                    }
                    exception = new NCMBException(code, result);
                } catch (final JSONException e1) {
                    exception = new NCMBException(e1);
                }
            }
        } finally {
            shutdown();
        }
    }

    String getResult() {
        return result;
    }

    byte[] getResultData() {
        return resultData;
    }

    int getStatusCode() {
        return statusCode;
    }

    void postFile() {
        try {
            // The upload constructor never sets type, so it is fixed to POST before
            // makeSignatureHashData uses it.
            type = ConnectType.POST;
            httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

            httpRequest = new HttpPost(url);

            // The body gets a "file" part named "file" with postData and, if given, contentType;
            // from jsonContent only the "acl" value becomes a further part, and all other keys are
            // skipped.
            CountingMultipartEntity multiPartEntity = new CountingMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, callback);

            ByteArrayBody bin;
            if(contentType != null) {
                bin = new ByteArrayBody(postData, contentType, "file");
            } else {
                bin = new ByteArrayBody(postData, "file");
            }
            multiPartEntity.addPart("file", bin);

            // A failure reading the acl value stores exception and returns before anything is
            // sent.
            Iterator<String> keys = jsonContent.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                if(key.equals("acl")) {
                    try {
                        StringBody json = new StringBody(jsonContent.getString(key));
                        multiPartEntity.addPart(key, json);
                    } catch (UnsupportedEncodingException e) {
                        exception = new NCMBException(e);
                        return;
                    } catch (JSONException e) {
                        exception = new NCMBException(e);
                        return;
                    }
                }
            }
            ((HttpPost)httpRequest).setEntity(multiPartEntity);

            // Content-Type
            httpRequest.addHeader(HEADER_CONTENT_TYPE, multiPartEntity.getContentType().getValue());
            // X-NCMB-Application-Key
            httpRequest.addHeader(HEADER_APPLICATION_KEY, NCMB.applicationKey);
            // X-NCMB-Timestamp
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            // These headers follow the same steps as addHeader, but Content-Type comes from the
            // multipart entity so it carries the boundary; the timestamp must still be added
            // before makeSignatureHashData reads it.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            SimpleTimeZone timeZone = new SimpleTimeZone(0,"GMT");
            format.setTimeZone(timeZone);
            try {
                httpRequest.addHeader(HEADER_TIMESTAMP, URLEncoder.encode(format.format(timestamp), "UTF-8"));
                // X-NCMB-Signature
                String hashData = makeSignatureHashData();
                String signature = makeSignature(hashData, NCMB.clientKey);
                httpRequest.addHeader(HEADER_SIGNATURE, URLEncoder.encode(signature, "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                /* NOP */
            }
            // Access-Control-Allow-Origin
            httpRequest.addHeader(HEADER_ACCESS_CONTROL_ALLOW_ORIGIN, "*");
            // X-NCMB-Apps-Session-Token
            if ((null != sessionToken) && (0 < sessionToken.length())) {
                httpRequest.addHeader(HEADER_APPS_SESSION_TOKEN, sessionToken);
            }

            HttpResponse response = null;
            try {
                response = httpClient.execute(httpRequest);
            } catch (ClientProtocolException e) {
                exception = new NCMBException(e);
                return;
            } catch (IOException e) {
                exception = new NCMBException(e);
                return;
            }

            // Response handling matches connect, except that nothing is cached and resultData
            // stays null.
            statusCode = response.getStatusLine().getStatusCode();

            try {
                final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outStream);
                result = outStream.toString();
            } catch (IOException e) {
                exception = new NCMBException(e);
                return;
            }
            NCMB.logD(TAG, result);

            switch (statusCode) {
            case HttpURLConnection.HTTP_CREATED:    // 201
            case HttpURLConnection.HTTP_OK:         // 200
                break;
            default:
                try {
                    final JSONObject resultObj = new JSONObject(result);
                    String code = null;
                    if (resultObj.has("code")){
                        code = resultObj.getString("code");
                        /* invalid sessiontoken error */
                        checkInvalidSessionToken(code);
                    }
                    exception = new NCMBException(code, result);
                } catch (final JSONException e1) {
                    exception = new NCMBException(e1);
                }
            }
        } finally {
            shutdown();
        }
    }

    /**
     * HttpClientの解放
     */
    void shutdown() {
        // Closes every connection of this client; stored results stay readable, and the next
        // request creates a fresh client.
        if(null != httpClient) {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
