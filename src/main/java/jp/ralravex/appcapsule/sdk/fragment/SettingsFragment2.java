/*
 * Shows a settings menu as a vertical list with one row per menuItems entry, each pairing a label
 * with a target. The "score" row starts an item search through the inherited searchItems, and the
 * push row carries a switch. Every other row opens its target in the activity loaded by the name
 * "WebviewActivity". The push choice lives in pushEnabled while the screen is open and is saved,
 * with a broadcast, only in onStop and only when it differs from the stored value.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.PreviewActionBarActivity;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class SettingsFragment2 extends ProductSearchFragment implements
		View.OnClickListener {
	private final String menuId = "5";
	private LazyMaps config;
	private SharedPreferences prefs;
	private Boolean pushEnabled;

	/**
	 * Each row is a label and target pair; the target is a URL, or one of the markers "score" and
	 * "push" that onClick and onCreateView handle separately. The fourth URL is completed with the
	 * store id in onCreate.
	 */
	private final String[][] menuItems = {
			{ "オススメ商品", "score" },
			{ "最近チェックした商品", "http://shopping.yahoo.co.jp/my/view_history/" },
			{ "注文履歴",
					"https://odhistory.shopping.yahoo.co.jp/cgi-bin/history-list" },
			{ "店舗情報", "http://store.shopping.yahoo.co.jp/" },
			{ "T-POINT", "https://points.yahoo.co.jp/book" },
			{ "マイページ", "http://shopping.yahoo.co.jp/my/" },
			{ "プッシュ通知", "push" } };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		CapsuleApplication app = (CapsuleApplication) activity.getApplication();
		config = app.getPage(menuId);
	}

	@Override
	public void onClick(View v) {
		// The tag is the row's own label and target pair, set in onCreateView.
		String[] tagVal = (String[]) v.getTag();
		if (tagVal[1].equals("score")) {
			// The "score" row starts a search with its label instead of opening a page.
			searchItems(menuItems[0][0]);
		} else {
			Bundle data = new Bundle();
			data.putString("pageTitle", tagVal[0]);
			data.putString("url_key", tagVal[1]);
			Intent intent = new Intent(getActivity(), AppUtils.loadClassByName(
					getActivity(), "WebviewActivity"));
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuItems[3][1] = menuItems[3][1] + getAppInfo().getStoreId(); // 店舗情報ストアURLを構築
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences(PrefsKeys.PREFS_NAME,
				PreviewActionBarActivity.MODE_PRIVATE);
		// A missing key reads as enabled; onStop compares against the stored value again.
		pushEnabled = prefs.getBoolean("IS_PUSH_ENABLE", true);

		// add menu items dynamically
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);

		LinearLayout itemView;
		for (String[] item : menuItems) {
			itemView = (LinearLayout) LinearLayout.inflate(getActivity(),
					AppResources.LayoutRes.item_list, null);
			itemView.setTag(item);
			itemView.setOnClickListener(this);
			ll.addView(itemView);
			((TextView) itemView.findViewById(AppResources.IdRes.text1))
					.setText(item[0]);

			// setOnClickListener above makes the row clickable, so setClickable(false) must come
			// after it to take effect; the switch still reports to pushSwitchListener.
			if (item[1].equals("push")) {
				itemView.setClickable(false); // the push row itself is not
												// clickable

				LinearLayout itemLayout = (LinearLayout) itemView
						.findViewById(AppResources.IdRes.itemLL);
				Switch pushSwitch = new Switch(getActivity());
				pushSwitch
						.setOnCheckedChangeListener(pushSwitchListener);
				// Checked after the listener is attached, so the listener may fire here and write
				// the same value back to pushEnabled.
				pushSwitch.setChecked(pushEnabled);
				itemLayout.addView(pushSwitch);
			}

		}

		ScrollView sv = new ScrollView(getActivity());
		sv.addView(ll);
		sv.setBackgroundColor(Color.WHITE);

		return sv;
	}

	@Override
	public void onStart() {
		super.onStart();
		String title = config.getValues().get(
				AppUtils.joinParams("1", ApiConstants.ContentParam.text));
		((PreviewActionBarActivity) getActivity()).setActionBarTitle(title);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Only a change is saved; commit writes synchronously before the broadcast named from the
		// package plus ".UPDATE_GCM" is sent.
		if (pushEnabled != prefs.getBoolean("IS_PUSH_ENABLE", true)) {
			prefs.edit().putBoolean("IS_PUSH_ENABLE", pushEnabled)
			.commit();
			Intent intent = new Intent(getActivity().getPackageName()
					+ ".UPDATE_GCM");
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Keeps the switch state in memory only; nothing is saved until onStop.
	 */
	private CompoundButton.OnCheckedChangeListener pushSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton,
				boolean isChecked) {
			pushEnabled = compoundButton.isChecked();
		}
	};
}
