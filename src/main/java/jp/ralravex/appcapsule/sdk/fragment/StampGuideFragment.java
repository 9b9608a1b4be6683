/*
 * Shows a guide to the ways a stamp can be gained, one panel per stamp type. onCreateView inflates
 * the layout and fills it at once when a Stamp is already in the fragment arguments; otherwise it
 * requests stamp info. onStampLoaded stores a loaded Stamp in the same arguments and fills the
 * view kept in rootView. showVariants reads the Stamp back from the arguments, so that key must be
 * set before it runs.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.Stamp;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;

public class StampGuideFragment extends BaseRequestFragment {

    /**
     * View inflated in onCreateView and kept so onStampLoaded can fill it later; it stays null
     * when no view was created, and loaded results are then ignored.
     */
    private ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no parent container no view is built, so rootView is never set.
        if (container == null) {
            return null;
        }

        ViewGroup v = (ViewGroup) inflater.inflate(LayoutRes.fragment_stamp_guide, container, false);
        rootView = v;
        // Opened from the router (STAMP_GUIDE) there is no "stamp" argument: it is loaded first.
        if (arguments.getParcelable("stamp") != null) {
            showVariants(v);
        } else {
            requestStamp(ApiMethod.stamp__info, null, null);
        }
        // Background and text colours are applied on both paths, before the stamp data may have
        // arrived.
        applyBackgroundToGroup(v);
        applyTextColors(v);
        return v;
    }

    @Override
    public void onStampLoaded(Stamp result) {
        // The stamp is saved into the arguments first because showVariants reads it only from
        // there, not from the result parameter.
        if (result != null && rootView != null) {
            arguments.putParcelable("stamp", result);
            showVariants(rootView);
        }
    }

    /**
     * Fills the fixed panels from the stamp's type list. Codes "1", "2" and "3" each have their
     * own panel; any other code uses the fourth panel. An empty or null list leaves the layout as
     * inflated.
     */
    private void showVariants(ViewGroup v) {
        TextView number1 = (TextView) v.findViewById(IdRes.number1);
        TextView number2 = (TextView) v.findViewById(IdRes.number2);
        TextView number3 = (TextView) v.findViewById(IdRes.number3);
        TextView number4 = (TextView) v.findViewById(IdRes.number4);
        TextView getStamps1TV = (TextView) v.findViewById(IdRes.getStamps1TV);
        TextView getStamps2TV = (TextView) v.findViewById(IdRes.getStamps2TV);
        TextView getStamps3TV = (TextView) v.findViewById(IdRes.getStamps3TV);
        TextView typeName1TV = (TextView) v.findViewById(IdRes.typeName1TV);
        TextView typeName2TV = (TextView) v.findViewById(IdRes.typeName2TV);
        TextView typeName3TV = (TextView) v.findViewById(IdRes.typeName3TV);
        TextView text1 = (TextView) v.findViewById(IdRes.text1);
        TextView text2 = (TextView) v.findViewById(IdRes.text2);
        TextView text3 = (TextView) v.findViewById(IdRes.text3);

        Stamp stamp = arguments.getParcelable("stamp");
        List<Bundle> variants = stamp.getStampTypes();
        if (variants != null && variants.size() != 0) {

            // Each panel is numbered by the item's position in the list, not by its code: for
            // types [code "3", code "1"], panel 3 shows "1" and panel 1 shows "2". A repeated code
            // overwrites the texts of its panel.
            for (int i = 0; i < variants.size(); i++) {
                Bundle item = variants.get(i);
                if (item.getString("type_code").equals("1")) {
                    LinearLayout layout = (LinearLayout) v.findViewById(IdRes.layout1);
                    layout.setVisibility(View.VISIBLE);
                    // The "gain_stamp" value is used in both the count text and the description
                    // text below.
                    number1.setText(String.valueOf(i + 1));
                    typeName1TV.setText(getString(StringRes.stamp_guide_type_name,
                            item.getString("type_title")));
                    getStamps1TV.setText(getString(StringRes.stamp_guide_count,
                            item.getString("gain_stamp")));
                    text1.setText(getString(StringRes.stamp_guide_text1, item.getString("gain_stamp")));

                } else if (item.getString("type_code").equals("2")) {
                    LinearLayout layout = (LinearLayout) v.findViewById(IdRes.layout2);
                    layout.setVisibility(View.VISIBLE);
                    number2.setText(String.valueOf(i + 1));
                    typeName2TV.setText(getString(StringRes.stamp_guide_type_name,
                            item.getString("type_title")));
                    getStamps2TV.setText(getString(StringRes.stamp_guide_count,
                            item.getString("gain_stamp")));
                    text2.setText(getString(StringRes.stamp_guide_text2, item.getString("gain_stamp")));

                } else if (item.getString("type_code").equals("3")) {
                    LinearLayout layout = (LinearLayout) v.findViewById(IdRes.layout3);
                    layout.setVisibility(View.VISIBLE);
                    number3.setText(String.valueOf(i + 1));
                    typeName3TV.setText(getString(StringRes.stamp_guide_type_name,
                            item.getString("type_title")));
                    getStamps3TV.setText(getString(StringRes.stamp_guide_count,
                            item.getString("gain_stamp")));
                    text3.setText(getString(StringRes.stamp_guide_text3, item.getString("gain_stamp")));
                } else {
                    // Only the first item with an unknown code fills the fourth panel; once it is
                    // visible, later unknown items are skipped and the number keeps the first
                    // one's position.
                    LinearLayout layout = (LinearLayout) v.findViewById(IdRes.layout4);
                    if (layout.getVisibility() == View.VISIBLE) {
                        continue;
                    }
                    layout.setVisibility(View.VISIBLE);
                    number4.setText(String.valueOf(i + 1));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page title comes from the "pageTitle" argument. The host activity must be a
        // MainActionBarActivity, or the cast below fails.
        openPage(arguments.getString("pageTitle"));
        setTitleBar();
        ((MainActionBarActivity) getActivity()).onSubPageStart();

    }
}
