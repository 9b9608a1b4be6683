/*
 * Signs the user in with email and password and saves the returned token that later API calls read
 * from the same preferences. onCreate clears any saved token and fills the email field with the
 * last saved account. onLoginBtn checks the input, swaps the form for a progress view and posts
 * the credentials to AppConfig.LOGIN_URL. Success and error bodies both go through
 * parseLoginResponse: result "1" with a token saves the token and account and opens the app list
 * class, and anything else shows a message. onPause cancels and stops the queue and brings the
 * form back.
 */
package jp.ralravex.appcapsule.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.CrashHandler;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.SslSocketHelper;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LoginActivity extends Activity {

    private EditText mailEdit;
    private EditText passwordEdit;
    /**
     * LOGIN_PREFS holds "token" and "account"; the app list screen reads "token" from the same
     * store.
     */
    private SharedPreferences prefs;
    /**
     * Created on the first login tap and then reused; it stays null if the user never taps login.
     */
    private RequestQueue requestQueue;

    /**
     * Returns {status, token} when the status is "1" and {status, message} otherwise. For example,
     * result 0 with message m gives {"0","m"}. On a parse or IO error the exception is logged and
     * any entries not yet reached stay null.
     */
    public String[] parseLoginResponse(InputStream inputStream) {

        String status = "";
        String login_token = "";
        String message = "";
        String[] result = new String[2];

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document doc = builder.parse(inputStream);
            // Only the first element of each tag name is read.
            status = doc.getElementsByTagName("result").item(0).getTextContent();
            result[0] = status;
            if (status.equals("1")) {
                login_token = doc.getElementsByTagName("login_token").item(0).getTextContent();
                result[1] = login_token;
            } else {
                message = doc.getElementsByTagName("message").item(0).getTextContent();
                result[1] = message;
            }

        } catch (ParserConfigurationException e) {
            CrashHandler.getInstance().logException(e);
        } catch (SAXException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_login);
        prefs = this.getSharedPreferences(PrefsKeys.LOGIN_PREFS, 0);
        // The token is wiped each time this screen is created, so a token from an earlier session
        // stays unused while the user is here; commit() writes synchronously.
        prefs.edit().putString("token", "").commit();
        String account = prefs.getString("account", "");
        mailEdit = (EditText) findViewById(AppResources.IdRes.mailET);
        mailEdit.setText(account);
        passwordEdit = (EditText) findViewById(AppResources.IdRes.passWordET);
        ImageView iv = (ImageView) findViewById(AppResources.IdRes.loginLogoIV);
        // The logo is looked up by name at runtime in whichever package is running this activity.
        int id = getResources().getIdentifier("login_logo", "drawable" ,getPackageName());
        iv.setImageResource(id);
    }

    public void onLoginBtn(View v) {
        String password = passwordEdit.getText().toString().trim();
        String mail = mailEdit.getText().toString().trim();
        // Both values are trimmed first, so input made only of spaces counts as empty.
        if (password.equals("") || mail.equals("")) {
            DialogHelper.showTextDialog(this, null, getString(AppResources.StringRes.input_mailpass), null);
            return;
        }

        final RelativeLayout progressLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.progressLayout);
        final LinearLayout loginLayout = (LinearLayout) this.findViewById(AppResources.IdRes.loginLL);

        // Progress shown, form hidden; each callback branch and onPause set these back.
        progressLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);


        Map<String, String>params = new HashMap<String, String>();
        params.put("email", mail.toString());
        params.put("password", password.toString());
        params.put("api_version", "2");

        ApiRequest request = new ApiRequest(Request.Method.POST, AppConfig.LOGIN_URL, params, new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                InputStream inputStream = (InputStream) object;

                String[] result = parseLoginResponse(inputStream);
                // Login counts as done only for status "1" with a non-empty token; "1".equals(...)
                // also copes with a null status left by a failed parse.
                if ("1".equals(result[0]) && !result[1].equals("")) {
                    prefs.edit().putString("token", result[1]).commit();
                    // The account saved here fills the email field the next time onCreate runs.
                    prefs.edit().putString("account", mail).commit();
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, AppUtils.loadClassByName(LoginActivity.this, "PAppListActivity"));
                    startActivity(intent);
                    LoginActivity.this.finish();
                } else {
                    String errMsg = result[1];
                    // The message is null when parsing stopped early and empty when the server
                    // sent none; in both cases the built-in cannot-login text is used.
                    if ((errMsg == null) || errMsg.equals("")) {
                        errMsg = getString(AppResources.StringRes.error_cannot_login);
                    }

                    DialogHelper.showTextDialog(LoginActivity.this, null, errMsg, null);

                    progressLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                if (error != null && error.networkResponse != null) {
                    // An error status still carries an XML body, so it is parsed the same way to
                    // get the server's message and code.
                    InputStream is = new ByteArrayInputStream(error.networkResponse.data);

                    String[] result = parseLoginResponse(is);
                    String errMsg = result[1];
                    if ((errMsg == null) || errMsg.equals("")) {
                        errMsg = getString(AppResources.StringRes.error_cannot_login);
                    }

                    DialogHelper.showTextDialog(LoginActivity.this, null, errMsg, null);
                    CrashHandler.getInstance().logApiError("HTTP_CODE:" + error.networkResponse.statusCode + " HTTP_MSG:" + error.getMessage() + " AC_CODE:" + result[0] + " AC_MSG:" + result[1]);
                } else {
                    // No HTTP response at all: only a generic error dialog is shown, with no click
                    // action.
                    DialogHelper.showErrorDialog(LoginActivity.this, null);
                }
            }
        });

        request.applyRetryPolicy();
        // Requests go through a HurlStack using the socket factory SslSocketHelper builds. Each
        // queue is created on the first tap and reused afterwards; onPause stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(LoginActivity.this, new HurlStack(null, SslSocketHelper.createSocketFactory(this,"previewlogin")));
        }

        requestQueue.add(request);

        // As on the app list screen, start() restarts the dispatchers that an earlier onPause
        // stopped.
        requestQueue.start();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Volley delivers no callback for a cancelled request, so the form is restored here;
        // otherwise the progress view would stay visible after returning.
        if (requestQueue != null) {
            requestQueue.cancelAll(AppUtils.acceptAllFilter);
            requestQueue.stop();
            findViewById(AppResources.IdRes.progressLayout).setVisibility(View.GONE);
            findViewById(AppResources.IdRes.loginLL).setVisibility(View.VISIBLE);
        }
    }
}
