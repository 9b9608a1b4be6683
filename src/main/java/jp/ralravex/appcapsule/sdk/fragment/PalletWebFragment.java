/*
 * Shows a web page in a WebView, built from the shop or group settings a pallet request returns,
 * and sends the pallet client credentials as request headers. onStart requests the pallet while
 * url is null. onPalletLoaded builds url, stores it and the still-encrypted credentials in
 * arguments, and calls reloadPage, which decrypts them with the app key and loads url with the
 * headers. Because url and credentials live in arguments, onCreateView can reload from url_key
 * when the view is rebuilt, and onStart then only hides the splash. Two inner client classes drive
 * the progress bars and answer geolocation prompts.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.Pallet;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.CryptoHelper;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;

public class PalletWebFragment extends BaseRequestFragment {
	/**
	 * Null until onPalletLoaded or onCreateView sets it; onStart uses null to decide whether to
	 * request the pallet, and isPageOrigin compares origins against it.
	 */
	private String url = null;
	private WebView webView = null;
	private ProgressBar chromeProgress = null;
	private ProgressBar pageProgress = null;
	private RelativeLayout splashView;

	private final String testShopUrl = "https://t-pallet.gmopg.jp/web/shops/";
	private final String testGroupUrl = "https://t-pallet.gmopg.jp/web/shops?group_id=";
	private final String shopUrl = "https://pallet.gmopg.jp/web/shops/";
	private final String groupUrl = "https://pallet.gmopg.jp/web/shops?group_id=";

	@Override
	public void onPalletLoaded(Pallet pallet) {

		// Client id and secret must both be non-null and non-empty, otherwise nothing is loaded
		// and the splash stays visible.
		if (pallet != null && pallet.getClientId() != null && pallet.getClientSecret() != null
				&& !pallet.getClientId().equals("") && !pallet.getClientSecret().equals("")) {
			// Target type "0" builds a shop page keyed by shop id, and any other value builds a
			// group page keyed by group id; a missing id returns early with no page.
			if (pallet.getTargetType().equals("0")) {

				if (pallet.getShopId() == null || pallet.getShopId().equals("")) {
					return;
				}

				// Build-type switch between the production and test servers
				if ("product".equals("product")) {
					if (shopUrl.equals("")) {
						DialogHelper.showTextDialog(getActivity(), "",
								getString(StringRes.dialog_msg_newcontent),
								null);
						return;
					}

					// For example, shop id 12 and color red give shopUrl followed by 12?color=red.
					url = shopUrl + pallet.getShopId() + "?color=" + pallet.getColor();
				} else {
					url = testShopUrl + pallet.getShopId() + "?color=" + pallet.getColor();
				}
				
				
			} else {
				if (pallet.getGroupId() == null || pallet.getGroupId().equals("")) {
					return;
				}

				if ("product".equals("product")) {
					if (shopUrl.equals("")) {
						DialogHelper.showTextDialog(getActivity(), "",
								getString(StringRes.dialog_msg_newcontent),
								null);
						return;
					}

					// The group URL already ends in a group_id query parameter, so color is joined
					// with & instead of ?; group 7 with color red gives groupUrl followed by
					// 7&color=red.
					url = groupUrl + pallet.getGroupId() + "&color=" + pallet.getColor();
				} else {
					url = testGroupUrl + pallet.getGroupId() + "&color=" + pallet.getColor();
				}
			}

			// The credentials are stored as received, still encrypted; reloadPage decrypts them
			// each time it runs.
			arguments.putString("url_key", url);
			arguments.putString("Client-Id", pallet.getClientId());
			arguments.putString("Client-Secret",
					pallet.getClientSecret());

			reloadPage();

			splashView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads url with the two pallet headers and needs url and webView to be set. History is
	 * cleared first so back navigation cannot return to an earlier page.
	 */
	public void reloadPage() {
		webView.clearHistory();
		Map<String, String> headerMap;

		String encryptedClientId = arguments
				.getString("Client-Id");
		String encryptedClientSecret = arguments
				.getString("Client-Secret");

		if (encryptedClientId != null
				&& encryptedClientSecret != null
				&& !encryptedClientId.equals("")
				&& !encryptedClientSecret.equals("")) {
			CryptoHelper cryptHelper;
			// The key comes from getAppInfo().getAppKey(); any exception while setting it or
			// decrypting returns without loading anything or showing an error.
			try {
				cryptHelper = new CryptoHelper();
				cryptHelper.setKey(getAppInfo().getAppKey());

				headerMap = new HashMap<String, String>();
				headerMap.put("X-Pallet-Client-Id",
						cryptHelper.decrypt(encryptedClientId));
				headerMap.put("X-Pallet-Client-Secret",
						cryptHelper.decrypt(encryptedClientSecret));
			} catch (Exception e) {
				return;
			}

			webView.loadUrl(url, headerMap);
		} else {
			// Without credentials no page is loaded and url_key is blanked in the arguments.
			arguments.putString("url_key", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(LayoutRes.pallet_web_view, container,
				false);

		pageProgress = (ProgressBar) rootView
				.findViewById(IdRes.web_view_progress1);

		chromeProgress = (ProgressBar) rootView
				.findViewById(IdRes.web_view_progress2);

		FrameLayout frame = (FrameLayout) rootView
				.findViewById(IdRes.frameLayout);
		// The WebView is created in code at match-parent size and is added to the frame only after
		// its settings and first load are set up.
		webView = new WebView(context);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new PalletWebViewClient());
		webView.setWebChromeClient(new PalletChromeClient());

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

		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);

		boolean hasConnection = AppUtils.isNetworkAvailable(getActivity());

		// Without a network, a dialog is shown whose button finishes the whole activity; the
		// WebView is still added, but nothing is loaded.
		if (!hasConnection) {
			DialogHelper.showMessageDialog(getActivity(),
					StringRes.error_title,
					StringRes.error_message_no_network,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					});
		} else {
			// When the view is rebuilt, the URL saved by onPalletLoaded comes back from url_key;
			// with no saved URL, url stays null and onStart requests the pallet.
			url = arguments.getString("url_key");

			if (url != null) {
				reloadPage();
			}
		}

		frame.addView(webView);

		splashView = (RelativeLayout) rootView.findViewById(IdRes.splash);

		String pageTitle = arguments.getString("pageTitle");
		openPage(pageTitle);

		setTitleBar();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		Boolean isTab = arguments.getBoolean("TAB");

		if (isTab == null || isTab != true) {
			MainActionBarActivity ma = (MainActionBarActivity) getActivity();
			ma.setupActionBar();
		}

		// A null url means no pallet has been loaded yet, so one is requested along with the
		// splash view; otherwise the page is already set up and the splash is hidden.
		if (url == null) {
			requestPallet(ApiMethod.pallet, splashView);
		} else {
			splashView.setVisibility(View.GONE);
		}
	}

	private boolean isPageOrigin(String origin) {
		if (origin == null || url == null) {
			return false;
		}
		Uri requested = Uri.parse(origin);
		Uri page = Uri.parse(url);
		return requested.getScheme() != null
				&& requested.getScheme().equalsIgnoreCase(page.getScheme())
				&& requested.getHost() != null
				&& requested.getHost().equalsIgnoreCase(page.getHost())
				&& requested.getPort() == page.getPort();
	}

	/**
	 * Keeps the page progress bar visible from each page start until that page finishes; the
	 * chrome client below tracks percentage on a second bar.
	 */
	public class PalletWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			pageProgress.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageProgress.setVisibility(View.VISIBLE);
		}
	}

	public class PalletChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Geolocation is granted only to the loaded page's origin, and retain is false, so the
			// answer is not remembered and the prompt comes back next time.
			callback.invoke(origin, isPageOrigin(origin), false);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Shows the bar again for any progress below 100 if it was hidden, updates its value,
			// and hides it at 100; for example, 40 shows it at 40, and a later 100 hides it.
			if (progress < 100
					&& chromeProgress.getVisibility() == ProgressBar.GONE) {
				chromeProgress.setVisibility(ProgressBar.VISIBLE);
			}
			chromeProgress.setProgress(progress);
			if (progress == 100) {
				chromeProgress.setVisibility(ProgressBar.GONE);
			}
		}
	}
}
