package jp.ralravex.appcapsule.sdk.fragment;

/**
 * Web page for a bare URL: ContentActivity opens it when no pageId is given, with the extras
 * pageTitle and url_key, which WebViewFragment2 already reads from its arguments.
 */
public class SimpleWebViewFragment extends WebViewFragment2 {
}
