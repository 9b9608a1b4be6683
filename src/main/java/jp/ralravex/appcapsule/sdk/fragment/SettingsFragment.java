/*
 * Builds the settings screen, whose only entry is a logout row. onCreateView inflates the layout
 * and keeps the scroll view and splash overlay in fields. Each onStart sets up the page title and
 * action bar, then calls addLogoutButton. That call needs those fields, so onCreateView must run
 * first. Tapping the row starts the login activity, which is looked up by class name at runtime.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class SettingsFragment extends BaseRequestFragment implements OnClickListener {
	private ScrollView scrollView;
	private RelativeLayout splashLayout;

	/**
	 * Resolves the login activity class by name through AppUtils and starts it with
	 * FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task is brought forward with the
	 * activities above it finished instead of being stacked again.
	 */
	private OnClickListener logoutClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity(), AppUtils.loadClassByName(getActivity(), "PLoginActivity"));
			startActivity(intent);
		}
	};

	/**
	 * Needs scrollView and splashLayout from onCreateView, otherwise it throws a
	 * NullPointerException; builds a vertical container holding one inflated row labelled "ログアウト".
	 */
	public void addLogoutButton() {

		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// インフレイトしたitem_listを追加
		LinearLayout item = (LinearLayout) LinearLayout.inflate(getActivity(), LayoutRes.item_list, null);
		// クリックリスナーを登録
		item.setOnClickListener(logoutClickListener);

		TextView textView = (TextView) item.findViewById(IdRes.text1);
		textView.setText("ログアウト");
		linearLayout.addView(item);

		// ScrollView accepts only one direct child, and onStart calls this on every start, so the
		// old content must be removed before the new container is added.
		scrollView.removeAllViews();
		scrollView.addView(linearLayout);

		// The splash overlay is hidden only after the real content is in place.
		splashLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(LayoutRes.fragment_setting, container, false);
		scrollView = (ScrollView) v.findViewById(IdRes.scrollView);
		splashLayout = (RelativeLayout) v.findViewById(IdRes.splash);

		return v;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		openPage("設定");
		setTitleBar();
		((MainActionBarActivity) getActivity()).setupActionBar();

		addLogoutButton();
	}
}
