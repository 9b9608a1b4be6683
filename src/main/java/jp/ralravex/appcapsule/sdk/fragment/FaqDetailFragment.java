/*
 * Shows one FAQ entry's title and body text, taken either from an item passed in the arguments or
 * fetched from the server. newInstance packs the item, page title and entry code into the
 * arguments bundle. onCreateView reads the item back and inflates the views, and onStart then
 * binds the item at once or sends a faq_detail request keyed by the code. onListItemLoaded
 * receives that response, keeps it and binds it. bindItem uses the views made in onCreateView, so
 * it must not run before them.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;

public class FaqDetailFragment extends BaseRequestFragment {

    /**
     * item may be null; onStart then fetches the entry, sending code as the faq_id parameter.
     */
    public static FaqDetailFragment newInstance(String title, String code, ACListItem item) {
        Bundle b = new Bundle();
        b.putParcelable("item", item);
        b.putString("pageTitle", title);
        b.putString("itemId", code);
        FaqDetailFragment f = new FaqDetailFragment();
        f.setArguments(b);

        return f;
    }

    private ACListItem item;
    private ViewGroup rootView;

    private RelativeLayout loadingOverlay;

    @Override
    public void onListItemLoaded(ACListItem result) {
        if (result == null) {
            return;
        }

        item = result;
        // Saving the loaded entry back into the arguments lets a later onCreateView pick it up
        // there, so onStart binds it instead of requesting it again.
        arguments.putParcelable("item", result);

        bindItem();
    }

    public void bindItem() {
        TextView titleTv = (TextView) rootView.findViewById(IdRes.titleTv);
        titleTv.setText(item.getTitle());

        TextView contentTv = (TextView) rootView.findViewById(IdRes.contentTv);
        // The body text shown is the item's subtitle.
        contentTv.setText(item.getSubtitle());

        // Hides the loading overlay once real content is on screen, whether the item came from the
        // arguments or from the server.
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is built, and rootView and loadingOverlay stay unset.
        if (container == null) {
            return null;
        }

        item = (ACListItem) arguments.getParcelable("item");

        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_detail_faq, container, false);
        loadingOverlay = (RelativeLayout) rootView.findViewById(IdRes.splash);

        openPage(arguments.getString("pageTitle"));
        setTitleBar();
        applyTextColors(rootView);
        applyBackgroundToGroup(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();


        ((MainActionBarActivity) getActivity()).showBackButton();


        // An item from the arguments or a prior load is shown directly; otherwise the overlay is
        // passed to the request so it stays up until onListItemLoaded hides it.
        if (item != null) {
            bindItem();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put(RequestParam.faq_id.toString(), arguments
                    .getString("itemId"));
            requestContent(ApiMethod.faq_detail, params, loadingOverlay);
        }
    }

}
