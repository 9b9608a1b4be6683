/*
 * Shows a web page in a WebView built in code, with back, forward, refresh and share buttons and
 * two progress bars. newInstance stores the title, URL and deep-link flag in the arguments;
 * onCreateView reads them back, configures the WebView and loads the URL, or shows an error dialog
 * that closes the host activity when there is no network. PageClient and ChromeClient update the
 * progress bars, the button states and, for deep links, the activity title, and they hand tel: and
 * mailto: links to external apps. onStart and onStop pair App Indexing view and viewEnd calls,
 * which run only if buildAppIndexUri created googleApiClient.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import jp.ralravex.appcapsule.sdk.AppIndexingActivity;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ContentInfo;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;

public class WebViewFragment2 extends Fragment implements OnClickListener {
	private WebView webView = null;
	private ProgressBar progressBar2 = null;
	private ProgressBar progressBar1 = null;

	private Bundle arguments = null;
	private ImageButton backButton = null;
	private ImageButton forwardButton = null;
	private ImageButton refreshButton = null;
	private ImageButton shareButton = null;

	private GoogleApiClient googleApiClient;
	private String appIndexUri = "";

	private String pageTitle = "";
	private String pageUrl = "";
	private Boolean fromDeepLink = false;

	/**
	 * The keys must match those read in onCreateView; isFromDeepLink is unboxed by putBoolean, so
	 * passing null throws a NullPointerException.
	 */
	public static WebViewFragment2 newInstance(String pageTitle, String url, Boolean isFromDeepLink) {
		final WebViewFragment2 fragment = new WebViewFragment2();
		final Bundle args = new Bundle();
		args.putString("pageTitle", pageTitle);
		args.putString("url_key", url);
		args.putBoolean("isFromDeepLink", isFromDeepLink);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Derives both button states from the WebView's own history; it is called after every button
	 * tap and on page start and finish, so the buttons follow navigation.
	 */
	private void updateNavButtons() {
		if (webView.canGoBack()) {
			backButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);
		}

		if (webView.canGoForward()) {
			forwardButton.setEnabled(true);
		} else {
			forwardButton.setEnabled(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(LayoutRes.web_view, container, false);

		// The fragment must have been created through newInstance, because a null arguments Bundle
		// would throw here.
		arguments = getArguments();
		pageTitle = arguments.getString("pageTitle");
		pageUrl = arguments.getString("url_key");
		fromDeepLink = arguments.getBoolean("isFromDeepLink");

		// Runs after the arguments are read because it matches against pageUrl.
		buildAppIndexUri();

		webView = new WebView(getActivity());
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());

		// WebView settings
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		// When offline no page is loaded, and pressing the dialog's button finishes the host
		// activity.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			DialogHelper.showMessageDialog(getActivity(), StringRes.error_title, StringRes.error_message_no_network, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
		} else {
			webView.loadUrl(pageUrl);
		}

		FrameLayout frameLayout = (FrameLayout) v.findViewById(IdRes.frameLayout);
		frameLayout.addView(webView);

		progressBar1 = (ProgressBar) v.findViewById(IdRes.web_view_progress1);
		progressBar2 = (ProgressBar) v.findViewById(IdRes.web_view_progress2);

		backButton = (ImageButton) v.findViewById(IdRes.web_view_btn_back);
		forwardButton = (ImageButton) v.findViewById(IdRes.web_view_btn_forward);
		refreshButton = (ImageButton) v.findViewById(IdRes.web_view_btn_refresh);
		shareButton = (ImageButton) v.findViewById(IdRes.web_view_btn_share);

		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// A deep-link host is cast to AppIndexingActivity; any other host is cast to
		// MainActionBarActivity. getBoolean returns false for a missing "TAB" key, so the action
		// bar is set up unless the caller marked the page as a tab.
		if (fromDeepLink) {
			((AppIndexingActivity) getActivity()).addHomeButton();
		} else {
			Boolean isTab = arguments.getBoolean("TAB");
			if (isTab == null || !isTab) {
				((MainActionBarActivity) getActivity()).setupActionBar();
			}
		}

		// Paired with endAppIndexing in onStop, which runs before super.onStop.
		startAppIndexing();
	}

	@Override
	public void onStop() {
		endAppIndexing();
		super.onStop();
	}

	/**
	 * Treats rules as a comma-separated list of substrings; the first one found in pageUrl enables
	 * indexing, creates the client only once and builds the app URI.
	 */
	private void buildAppIndexUri() {
		// check whether need to be AppIndexed
		String rules = "";
		if (rules.equals("")) {
			return;
		}

		Boolean appIndexRequired = false;
		String[] domains = rules.split(",");
		for (String cmpStr : domains) {
			if (pageUrl.contains(cmpStr)) {
				appIndexRequired = true;
				break;
			}
		}

		if (!appIndexRequired) {
			return;
		}

		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
		}

		String uriPath = "";
		if (pageUrl.contains("http://")) {
			uriPath = pageUrl.replace("http://", "/http/");
		} else if (pageUrl.contains("https://")) {
			uriPath = pageUrl.replace("https://", "/https/");
		}

		appIndexUri = new StringBuffer().append("android-app://").append(getActivity().getPackageName()).append(uriPath).toString();
	}

	/**
	 * Connects, then reports a view whose title is pageTitle, a space and the push code from the
	 * application's settings; the application context must be a CapsuleApplication.
	 */
	public void startAppIndexing() {
		if (googleApiClient != null) {
			googleApiClient.connect();

			ContentInfo pushContent = ((CapsuleApplication) getActivity().getApplicationContext()).getPushSettings();
			AppIndex.AppIndexApi.view(googleApiClient, getActivity(), Uri.parse(appIndexUri), pageTitle + " " + pushContent.getCode(), Uri.parse(pageUrl), null);
		}
	}

	/**
	 * Ends the view with the same appIndexUri before disconnecting, closing what startAppIndexing
	 * opened.
	 */
	public void endAppIndexing() {
		if (googleApiClient != null) {
			AppIndex.AppIndexApi.viewEnd(googleApiClient, getActivity(), Uri.parse(appIndexUri));
			googleApiClient.disconnect();
		}
	}

	/**
	 * Share opens pageUrl, the URL given at creation rather than the page currently shown, in an
	 * external app through ACTION_VIEW.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == IdRes.web_view_btn_back) {
			webView.goBack();
		} else if (id == IdRes.web_view_btn_forward) {
			webView.goForward();
		} else if (id == IdRes.web_view_btn_refresh) {
			webView.reload();
		} else if (id == IdRes.web_view_btn_share) {

			Uri uri = Uri.parse(pageUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app can open this link, so the tap is ignored.
			}
		}

		// Runs after every tap; onPageStarted and onPageFinished refresh the states again once
		// navigation actually happens.
		updateNavButtons();
	}

	public class PageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// progressBar1 is visible from onPageStarted until this callback.
			progressBar1.setVisibility(View.GONE);

			// For deep links the title comes from the loaded page, because no title was passed in.
			if (fromDeepLink) {
				pageTitle = webView.getTitle();
				((AppIndexingActivity) getActivity()).setTitle(pageTitle);
			}

			updateNavButtons();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar1.setVisibility(View.VISIBLE);
			updateNavButtons();
		}

		/**
		 * Returning true consumes tel: and mailto: links so the WebView does not load them; other
		 * URLs fall through to the default handling, which lets the WebView load them itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (url.startsWith("mailto:")) {
				// Strips the first "mailto:" prefix and surrounding whitespace, and passes the
				// rest as a one-element EXTRA_EMAIL array.
				String addr = url.replaceFirst("mailto:", "").trim();

				Intent mailIntent = new Intent(Intent.ACTION_SEND);

				mailIntent.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[] { addr });

				startActivity(mailIntent);

				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}

	public class ChromeClient extends WebChromeClient {
		/**
		 * Denies access when the fragment is detached; otherwise it asks the user. OK grants
		 * access, while Cancel or dismissing the dialog denies it. The third argument false means
		 * the answer is not kept, so the prompt appears again next time.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Ask the user before granting geolocation access to the origin, without retaining it
			if (getActivity() == null) {
				callback.invoke(origin, false, false);
				return;
			}
			new AlertDialog.Builder(getActivity())
					.setMessage(origin + "\n位置情報の利用を許可しますか？")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}

		/**
		 * progressBar2 tracks the percentage: it is shown when the first value below 100 arrives
		 * while it is hidden, and hidden at 100. For example, 30 shows it at 30, and 100 hides it.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			if (newProgress < 100 && progressBar2.getVisibility() == View.GONE) {
				progressBar2.setVisibility(View.VISIBLE);
			}

			progressBar2.setProgress(newProgress);

			if (newProgress == 100) {
				progressBar2.setVisibility(View.GONE);
			}
		}
	}
}
