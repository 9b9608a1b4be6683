/*
 * Builds a keyword search screen whose filter choices come from a search setting. onStart restores
 * the setting from the arguments or requests it with splashView as the progress view, and
 * onShopKeywordSettingLoaded shows the filter button labelled with the first item. The filter
 * dialog changes selectedFilterIndex, and the search button sends that index with the trimmed
 * keyword. onShopListLoaded then asks the parent NavigationFragment to show the result list.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.data.ShopKeyWordSearchSetting;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;

/**
 * Keyword search screen. The search setting is fetched once and cached in the arguments, and a
 * search opens ShopListFragment with the results.
 */
public class ShopSearchFragment extends BaseRequestFragment {
	private ShopKeyWordSearchSetting searchSetting;
	private Button editBtn;
	private TextView filterText;

	@Override
	public void onShopKeywordSettingLoaded(ShopKeyWordSearchSetting item) {
		// A missing or empty item list hides the filter button and label; the splash view is
		// hidden in both cases.
		if (item != null && item.getItems() != null
				&& item.getItems().size() != 0) {
			searchSetting = item;
			// Storing it in the arguments lets a later onStart skip the network request.
			arguments.putParcelable("KeySearchSetting",
					searchSetting);
			editBtn.setText(searchSetting.getItems().get(0)
					.getString("item_name"));
			editBtn.setVisibility(View.VISIBLE);
			filterText.setVisibility(View.VISIBLE);
		} else {
			editBtn.setVisibility(View.GONE);
			filterText.setVisibility(View.GONE);
		}
		splashView.setVisibility(View.GONE);
	}

	@Override
	public void onShopListLoaded(ShopList item) {
		// The parent fragment must be a NavigationFragment; the new list screen keeps this page's
		// id, title and group-tab flag.
		if (item != null && item.getShops() != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("shop_list", item);
			bundle.putString("pageId",
                    arguments.getString("pageId"));
            bundle.putString("pageTitle",
					getArguments().getString("pageTitle"));
			bundle.putBoolean(
                    "isInGroupTab",
                    getArguments().getBoolean(
                            "isInGroupTab", false));
			ShopListFragment shoplistFragment = new ShopListFragment();
			shoplistFragment.setArguments(bundle);
			((NavigationFragment) getParentFragment()).showFragment(
					shoplistFragment,
                    R.id.containerFL, "", true);
		}
	}

	/**
	 * Position within the setting's items, sent as content_type; picking the third item sends "2".
	 */
	private int selectedFilterIndex = 0;

	public void showFilterDialog() {
		final String[] labels = new String[searchSetting.getItems().size()];
		for (int i = 0; i < searchSetting.getItems().size(); i++) {
			labels[i] = searchSetting.getItems().get(i)
					.getString("item_name");
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Preselects the current choice, and picking one stores it, relabels the button and closes
		// the dialog.
		builder.setSingleChoiceItems(labels, selectedFilterIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedFilterIndex = which;
						editBtn.setText(labels[which]);
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
	
	private RelativeLayout splashView;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            // "container" has not been created yet.
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_shop_searchword,
                container, false);

		splashView = (RelativeLayout) rootView.findViewById(R.id.splash);
		
		final EditText keywordEdit = (EditText) rootView
				.findViewById(R.id.keywordET);

		filterText = (TextView) rootView.findViewById(R.id.filterTV);

		editBtn = (Button) rootView.findViewById(R.id.filterBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						keywordEdit.getWindowToken(), 0);
				if (searchSetting != null && searchSetting.getItems().size() != 0) {
					showFilterDialog();
				}
			}
		});

		Button applyBtn = (Button) rootView
                .findViewById(R.id.searchBtn);
		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						keywordEdit.getWindowToken(), 0);
				// A blank or whitespace-only keyword shows a prompt and sends no request.
				if (keywordEdit.getText().toString().trim().equals("")) {
					DialogHelper.showTextDialog(
                            getActivity(),
                            "",
							getString(R.string.put_keyword),
							null);
					return;
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put(
                        RequestParam.content_type.toString(),
						String.valueOf(selectedFilterIndex));
				params.put(RequestParam.search_word.toString(), keywordEdit
						.getText().toString().trim());
				requestShopList(ApiMethod.shop__search,
						params, null);
			}
		});
        openPage(getArguments().getString("pageTitle"));
		setTitleBar();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Boolean isTab = arguments.getBoolean("TAB");
		if (isTab == null || isTab.booleanValue() == false) {
			((MainActionBarActivity) getActivity()).updateActionBar();
		}
		// Relies on splashView and editBtn from onCreateView, and restores the button label for
		// the remembered filter index.
		searchSetting = (ShopKeyWordSearchSetting) arguments
                .getParcelable("KeySearchSetting");
		if (searchSetting != null) {
			splashView.setVisibility(View.GONE);
			editBtn.setText(searchSetting.getItems().get(
					selectedFilterIndex).getString("item_name"));
        } else {
			requestShopKeywordSetting(ApiMethod.shop__get_search_settings,
					null, splashView);
		}
	}
}
