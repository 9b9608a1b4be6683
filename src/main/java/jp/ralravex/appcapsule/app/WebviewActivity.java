package jp.ralravex.appcapsule.app;

/**
 * The web-page screen the SDK opens by the name "WebviewActivity".
 */
public class WebviewActivity extends jp.ralravex.appcapsule.sdk.ContentActivity {
}
