/*
 * Runs a product search form with a keyword field, three filter checkboxes and a price range, and
 * turns it into a keyword search. Keyword submit and the search button both end in runSearch,
 * which checks the keyword and the price range, then builds an "&key=value" filter string for
 * searchByKeyword. The page data for menu "2" is read in onAttach, and onCreateView uses it to
 * style the button and onStart uses it to set the title.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.PreviewActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.ACSearchView;

public class ProductSearchFragment2 extends ProductSearchFragment implements
		View.OnClickListener {
	private final String menuId = "2";
	private ACSearchView searchView;
	private CheckBox stockCheckBox, postageCheckBox, saleCheckBox;
	private LazyMaps appData;
	private EditText priceFromField, priceToField;
	private Button searchButton;

	/**
	 * Styles the search button from the page data. Its background color is looked up under a key
	 * built from the button's tag and drawn as a rounded shape under a ripple, with white text,
	 * equal padding on every side and a white-tinted search icon on the left.
	 */
	@Override
	public void applyStyles(ViewGroup container, LazyMaps pageData) {
		super.applyStyles(container, pageData);
		String bg_color = pageData.getValues().get(
				AppUtils.appendParam(searchButton.getTag(),
						ApiConstants.ContentParam.bg_color));
		searchButton.setBackgroundDrawable(DrawableHelper
				.createRippleLayer(getActivity(), DrawableHelper
						.createRoundedDrawable(bg_color)));
		searchButton.setTextColor(Color.WHITE);
		int dimRes = AppResources.DimenIds.margin8dp;
		int padding = getResources().getDimensionPixelSize(dimRes);
		searchButton.setPadding(padding, padding, padding, padding);

		Drawable icon = DrawableHelper.tintResourceDrawable(
				getActivity(), AppResources.DrawableIds.ic_search_btn,
				"#FFFFFF");
		dimRes = AppResources.DimenIds.icon_wh;
		int wh = getResources().getDimensionPixelSize(dimRes);
		// setCompoundDrawables draws the icon at its own bounds, so they must be set; here it
		// spans 1 to wh on both axes.
		icon.setBounds(1, 1, wh, wh);
		searchButton.setCompoundDrawables(icon, null, null, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		CapsuleApplication app = (CapsuleApplication) activity.getApplication();
		appData = app.getPage(menuId);
	}

	/**
	 * A tap on a filter row toggles that row's checkbox, so the whole row acts as its label; the
	 * search button runs runSearch, and any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		CheckBox checkBox = postageCheckBox;
		if (v.getId() == AppResources.IdRes.stockLL) {
			checkBox = stockCheckBox;
		} else if (v.getId() == AppResources.IdRes.postageLL) {
			checkBox = postageCheckBox;
		} else if (v.getId() == AppResources.IdRes.saleLL) {
			checkBox = saleCheckBox;
		} else if (v.getId() == AppResources.IdRes.searchBtn) {
			runSearch();
			return;
		} else {
			return;
		}
		checkBox.setChecked(!checkBox.isChecked());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ScrollView v = (ScrollView) inflater.inflate(
				AppResources.LayoutRes.fragment_ec_search, container, false);
		LinearLayout layout = (LinearLayout) v
				.findViewById(AppResources.IdRes.mainLL);
		searchView = (ACSearchView) layout
				.findViewById(AppResources.IdRes.keyWordSearch);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Blank submissions are refused; every path returns false, leaving the
				// SearchView's default submit handling in place.
				if (query.trim().equals("")) {
					return false;
				}
				searchView.clearFocus();
				// Pattern.COMMENTS makes the pattern ignore whitespace and #-comments in its own
				// text, and the whole query must match; runSearch repeats the check on the trimmed
				// text.
				Pattern chekcPattern = Pattern.compile(
						ApiConstants.charTypePattern, Pattern.COMMENTS);
				Matcher mChecker = chekcPattern.matcher(query);
				if (mChecker.matches()) {
					runSearch();
				} else {
					Toast.makeText(
							getActivity(),
							getString(AppResources.StringRes.have_special_character),
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		LinearLayout stockLL = (LinearLayout) layout
				.findViewById(AppResources.IdRes.stockLL);
		LinearLayout postageLL = (LinearLayout) layout
				.findViewById(AppResources.IdRes.postageLL);
		LinearLayout saleLL = (LinearLayout) layout
				.findViewById(AppResources.IdRes.saleLL);
		stockLL.setOnClickListener(this);
		postageLL.setOnClickListener(this);
		saleLL.setOnClickListener(this);

		stockCheckBox = (CheckBox) layout
				.findViewById(AppResources.IdRes.stockCb);
		postageCheckBox = (CheckBox) layout
				.findViewById(AppResources.IdRes.postageCb);
		saleCheckBox = (CheckBox) layout
				.findViewById(AppResources.IdRes.saleSw);

		priceFromField = (EditText) layout
				.findViewById(AppResources.IdRes.priceFromEv);
		priceToField = (EditText) layout
				.findViewById(AppResources.IdRes.priceToEv);

		searchButton = (Button) layout.findViewById(AppResources.IdRes.searchBtn);
		searchButton.setOnClickListener(this);

		// Called only after searchButton is found, because applyStyles reads its tag.
		applyStyles(layout, appData);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		String title = appData.getValues().get(
				AppUtils.joinParams("1", ApiConstants.ContentParam.text));
		((PreviewActionBarActivity) getActivity()).setActionBarTitle(title);
	}

	public void runSearch() {
		String query = searchView.getQuery().toString().trim();
		Pattern chekcPattern = Pattern.compile(ApiConstants.charTypePattern,
				Pattern.COMMENTS);
		Matcher mChecker = chekcPattern.matcher(query);

		// An empty keyword skips the character check, so a search by filters alone is allowed.
		if (query.equals("") || mChecker.matches()) {
			String priceFrom = priceFromField.getText().toString();
			String priceTo = priceToField.getText().toString();
			// The range is compared only when both bounds are filled; "500" to "100", or a bound
			// that is not an integer, shows the not-found message instead of searching.
			if (priceFrom.equals("") || priceTo.equals("")
					|| isOrderedRange(priceFrom, priceTo)) {
				// Each set filter adds one pair, e.g. stock and sale checked with a lower bound of
				// 100 give "&availability=1&discount=1&price_from=100".
				StringBuffer subQuery = new StringBuffer();
				if (stockCheckBox.isChecked()) {
					subQuery.append("&availability=1");
				}
				if (postageCheckBox.isChecked()) {
					subQuery.append("&shipping=1");
				}
				if (saleCheckBox.isChecked()) {
					subQuery.append("&discount=1");
				}
				if (!priceFrom.equals("")) {
					subQuery.append("&price_from=").append(
							priceFromField.getText());
				}
				if (!priceTo.equals("")) {
					subQuery.append("&price_to=").append(
							priceToField.getText());
				}
				searchByKeyword(query, subQuery.toString());
			} else {
				DialogHelper.showMessageDialog(getActivity(),
						AppResources.StringRes.error_title,
						AppResources.StringRes.msg_nofound, null);
			}

		} else {
			Toast.makeText(getActivity(),
					getString(AppResources.StringRes.have_special_character),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parses both bounds as int and is true only when from <= to, so "100" and "100" pass; any
	 * NumberFormatException, including values past the int range, gives false.
	 */
	private boolean isOrderedRange(String priceFrom, String priceTo) {
		try {
			return Integer.parseInt(priceFrom) <= Integer.parseInt(priceTo);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
