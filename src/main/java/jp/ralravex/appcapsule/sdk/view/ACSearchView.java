/*
 * Restyles a SearchView right after construction. The edit frame gets the app's inputbox
 * background, the inner search plate is made transparent, and query text is capped at 30
 * characters. Each internal view is found by resolving a framework id name at runtime.
 */
package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import jp.ralravex.appcapsule.sdk.AppResources;

public class ACSearchView extends SearchView {

	public ACSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources r = getContext().getResources();
		// A fully qualified "package:type/name" string lets both the type and package arguments be
		// null.
		int plateId = r.getIdentifier("android:id/search_edit_frame", null, null);
		LinearLayout searchEditFrame = (LinearLayout) findViewById(plateId);
		searchEditFrame.setBackgroundResource(AppResources.DrawableIds.inputbox);

		plateId = r.getIdentifier("android:id/search_plate", null, null);
		LinearLayout searchPlate = (LinearLayout) findViewById(plateId);
		searchPlate.setBackgroundColor(Color.TRANSPARENT);
		
		plateId = r.getIdentifier("android:id/search_src_text", null, null);
		AutoCompleteTextView searchText = (AutoCompleteTextView) findViewById(plateId);
		// setFilters replaces any filters already on the field with the single length limit.
		searchText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
	}
}
