/*
 * Turns page configuration into screen styling and sends each backend call this UI makes, passing
 * every parsed result to an overridable callback. Style values start from the host activity in
 * syncFromActivity and can be overridden by applyConfig from a page's LazyMaps before the apply
 * methods paint views. Each request method follows the same path: check the network, show
 * progress, build the form fields, queue a Volley POST, then on success parse the stream, call a
 * hook and hide progress. On failure it routes to handleRequestError. The shared requestType field
 * records which kind of request ran last, so a retry dialog can replay it through
 * retryLastRequest.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.BaseActivity;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.HomeDrawerActivity;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.data.DeviceChange;
import jp.ralravex.appcapsule.sdk.data.FavoriteShopList;
import jp.ralravex.appcapsule.sdk.data.GroupFolder;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.data.LinkList;
import jp.ralravex.appcapsule.sdk.data.Pallet;
import jp.ralravex.appcapsule.sdk.data.PassCodeSetting;
import jp.ralravex.appcapsule.sdk.data.PointCardDetail;
import jp.ralravex.appcapsule.sdk.data.PointCardList;
import jp.ralravex.appcapsule.sdk.data.PushOpen;
import jp.ralravex.appcapsule.sdk.data.Reserve;
import jp.ralravex.appcapsule.sdk.data.ShopCategoryList;
import jp.ralravex.appcapsule.sdk.data.ShopDetail;
import jp.ralravex.appcapsule.sdk.data.ShopKeyWordSearchSetting;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.data.Stamp;
import jp.ralravex.appcapsule.sdk.data.UserElement;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.CryptoHelper;
import jp.ralravex.appcapsule.sdk.util.CrashHandler;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.util.ResponseParser;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Base fragment for content pages. It holds the style state and shared request plumbing, and
 * leaves every on...Loaded hook empty for pages to fill in.
 */
public class BaseRequestFragment extends PageRouterFragment {

    /**
     * The one spinner dialog used when no layout is given. showProgress reuses it while it is
     * showing, and onPause and hideProgress cancel it.
     */
    private ProgressDialog progressDialog;
    /**
     * Kind of the most recent request, using the codes that retryLastRequest dispatches on (1
     * list, 2 content, up to 22 device change). Zero means none yet. Each request method sets it
     * before its network check, and each error listener sets it again before error handling,
     * because another call may have changed it in the meantime.
     */
    public int requestType = 0;
    /**
     * Main visual rotation interval as the raw config string. It stays "0" unless the page config
     * carries a value.
     */
    public String mainVisualInterval = "0";
    public Boolean autoScroll = false;
    /**
     * Parallel arrays filled by applyMainVisualConfig, each sorted by AppUtils.toSortedArray from
     * the page's image list and link list maps.
     */
    public String[] imageUrls;
    public String[] linkUrls;

    /**
     * Page background state. bgType "1" selects bgColor and "11" selects the gradient pair; any
     * other value selects bgImage. Initial values are copied from the activity, then page config
     * may override them.
     */
    public String bgType;
    public String bgColor;
    public String gradientStartColor;
    public String gradientEndColor;
    public String bgImage;
    public String sectionText;
    public String textColor;
    /**
     * Navigation bar section settings read from config group "1". A non-empty sectionBgImage makes
     * openTopOrSection show an image instead of a title.
     */
    public String sectionBgType;
    public String sectionBgColor;
    public String sectionBgImage;

    /**
     * Colours copied from the host activity's menu, tab and footer settings. applyTextColors uses
     * them for views tagged "2" to "5".
     */
    public String textColorTag2;
    public String bgColorTag3;
    public String textColorTag3;
    public String iconColorTag5;

    /**
     * Set in onAttach. The request methods pass activity to the network check, while view and
     * dialog code calls getActivity().
     */
    public Activity activity;
    public Context context;
    public Bundle arguments;
    /** The same bundle as arguments (pages read it under both names). */
    public Bundle args;
    /** The same colour as iconColorTag5 (icon tint). */
    public String iconColor;

    /**
     * Runs syncFromActivity before the fields are set, which works because super.onAttach has
     * already made getActivity() return the attached activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a BaseActivity, or the cast inside syncFromActivity fails.
        syncFromActivity();
        this.activity = activity;
        this.context = activity;
    }

    /**
     * The arguments field is restored from the saved state bundle when one exists and otherwise
     * taken from getArguments(). This keeps the same bundle across recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "bunde_key" must match the key written in onSaveInstanceState, or restored fragments get
        // null arguments.
        arguments = savedInstanceState != null ? savedInstanceState
                .getBundle("bunde_key") : getArguments();
        args = arguments;
    }

    /**
     * Cancels the spinner dialog so it does not stay on screen after the fragment leaves the
     * foreground. In-layout progress bars are left as they are.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Saves arguments under the key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("bunde_key", arguments);
    }

    @Override
    public void onStart() {
        // On every start the host, which must be a BaseActivity, drops its back button. The host
        // must also be a HomeDrawerActivity when the SLIDE argument is true.
        super.onStart();
        ((BaseActivity) getActivity()).removeBackButton();
        openSlideMenu();
    }

    /**
     * Acts only when the arguments bundle has SLIDE set to true. A missing key reads as false.
     */
    public void openSlideMenu() {
        if (arguments != null
                && Boolean.valueOf(arguments.getBoolean("SLIDE", false))) {
            ((HomeDrawerActivity) getActivity()).handleGeofenceAdded();
        }
    }

    /**
     * Pushes sectionBgColor to the navigation bar and requires a MainActionBarActivity host.
     */
    public void setTitleBar() {
        ((MainActionBarActivity) getActivity()).setNaviBgColor(sectionBgColor);
    }

    /**
     * Joins the entries in key order, each with a leading "&". For example {b=2, a=1} gives
     * "&a=1&b=2". An empty map gives "" and a null map gives null, in which case callers skip the
     * "params" field. Values are appended unescaped.
     */
    public String buildQueryString(Map<String, String> params) {

        if (params == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        // Copies the keys into an array so they can be sorted without touching the caller's map.
        Object[] paramName = params.keySet().toArray();

        // Sorting makes the output independent of HashMap iteration order, so equal maps always
        // produce the same string.
        Arrays.sort(paramName);

        for (int i = 0; i < paramName.length; i++) {
            sb.append("&").append(paramName[i])
                    .append("=").append(params.get(paramName[i]));
        }

        return sb.toString();
    }

    /**
     * Copies the host activity's navigation, menu, tab and footer colours into this fragment's
     * fields. This gives the fragment defaults before any page config overrides them.
     */
    public void syncFromActivity() {
        // A null bgType means the activity has not loaded its settings yet, so they are loaded
        // once here before the copy.
        if (((BaseActivity) getActivity()).bgType == null)
            ((BaseActivity) getActivity()).loadNaviSettings();

        bgType = ((BaseActivity) getActivity()).bgType;
        bgColor = ((BaseActivity) getActivity()).bgColor;
        gradientStartColor = ((BaseActivity) getActivity()).startColor;
        gradientEndColor = ((BaseActivity) getActivity()).endColor;
        bgImage = ((BaseActivity) getActivity()).bgImage;
        sectionBgColor = ((BaseActivity) getActivity()).naviBgColor;
        textColor = ((BaseActivity) getActivity()).naviTextColor;
        textColorTag2 = ((BaseActivity) getActivity()).menuTextColor;
        bgColorTag3 = ((BaseActivity) getActivity()).menuBgColor;
        textColorTag3 = ((BaseActivity) getActivity()).tabTextColor;
        iconColorTag5 = ((BaseActivity) getActivity()).footerTextColor;
        // iconColor is kept equal to iconColorTag5 only at this point. Later changes to either
        // field are not mirrored.
        iconColor = iconColorTag5;
    }

    /**
     * Order matters only in that each step overwrites its own fields. Background uses group "0",
     * section uses group "1" and main visual uses group "2" of the same LazyMaps.
     */
    public void applyConfig(LazyMaps values) {
        applyBackgroundConfig(values);
        applySectionConfig(values);
        applyMainVisualConfig(values);
    }

    /**
     * Walks the view tree depth first, recursing into each child group before checking the child's
     * own tag. A tagged ViewGroup is therefore styled after its descendants.
     */
    public void applyTextColors(ViewGroup mainFrameLL) {
        int viewCount = mainFrameLL.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View subView = mainFrameLL.getChildAt(i);
            // Recursion has no depth limit, so the cost grows with the size of the layout tree.
            if (subView instanceof ViewGroup) {
                applyTextColors((ViewGroup) subView);
            }

            // Tags are matched as strings. A view tagged "2", "3" or "4" must be a TextView and
            // one tagged "5" must be an ImageButton, or the cast throws ClassCastException.
            Object tag = subView.getTag();
            if (tag != null) {

                if (tag.equals("2")) {
                    TextView text = (TextView) subView;
                    text.setTextColor(AppUtils.parseColorValue(textColorTag2));
                }

                if (tag.equals("3")) {
                    TextView text = (TextView) subView;
                    text.setTextColor(AppUtils.parseColorValue(textColorTag3));
                    text.setBackgroundColor(AppUtils.parseColorValue(bgColorTag3));
                }

                // Tag "4" uses the footer colour that is also used for the tag "5" icons.
                if (tag.equals("4")) {
                    TextView text = (TextView) subView;
                    text.setTextColor(AppUtils.parseColorValue(iconColorTag5));
                }

                // Replaces the button image with a tinted copy built from its current drawable.
                if (tag.equals("5")) {
                    ImageButton image = (ImageButton) subView;
                    image.setImageDrawable(DrawableHelper.tintDrawable(getActivity(), image.getDrawable(), iconColorTag5));
                }
            }
        }
    }

    /**
     * Paints the ImageView with id bg inside the given group. That view must exist and bgType must
     * be non-null. A colour goes to the view background with white as the fallback, a gradient
     * goes to the background drawable, and an image goes to the image content.
     */
    public void applyBackground(ViewGroup mainFrameLL) {
        ImageView bg = (ImageView) mainFrameLL
                .findViewById(AppResources.IdRes.bg);
        // The gradient call passes "1" and "" as extra arguments to DrawableHelper unchanged.
        if (bgType.equals("1")) {
            bg.setBackgroundColor(AppUtils
                    .parseColor(bgColor, "#FFFFFF"));
        } else if (bgType.equals("11")) {
            Drawable bgdrawable = DrawableHelper.createGradientDrawable(gradientStartColor,
                    gradientEndColor, "1", "");
            bg.setBackgroundDrawable(bgdrawable);
        } else {
            bg.setImageDrawable(DrawableHelper.loadDrawable(
                    getActivity(), bgImage));
        }
    }

    /**
     * Reads bg_type from group "0", then reads only the fields the chosen type uses. For example a
     * config with bg_type "11" updates the two gradient colours and leaves bgColor and bgImage
     * unchanged.
     */
    public void applyBackgroundConfig(LazyMaps values) {
        bgType = getConfigValue(values, AppUtils.joinParams("0",
                ApiConstants.ContentParam.bg_type), bgType);
        // bgType must be non-null here. getConfigValue falls back to the current field, so the
        // field must have been set by syncFromActivity or given in config.
        if (bgType.equals("1")) {
            bgColor = getConfigValue(
                    values,
                    AppUtils.joinParams("0",
                            ApiConstants.ContentParam.bg_color), bgColor);
        } else if (bgType.equals("11")) {
            gradientStartColor = getConfigValue(
                    values,
                    AppUtils.joinParams("0",
                            ApiConstants.ContentParam.start_color),
                    gradientStartColor);
            gradientEndColor = getConfigValue(
                    values,
                    AppUtils.joinParams("0",
                            ApiConstants.ContentParam.end_color), gradientEndColor);
        } else {
            bgImage = getConfigValue(values, AppUtils.joinParams("0",
                    ApiConstants.ContentParam.bg_img), bgImage);

        }
    }

    /**
     * Each section field keeps its current value when group "1" has no value or an empty one for
     * it.
     */
    public void applySectionConfig(LazyMaps values) {
        sectionText = getConfigValue(values, AppUtils.joinParams("1",
                ApiConstants.ContentParam.text), sectionText);
        textColor = getConfigValue(values, AppUtils.joinParams("1",
                ApiConstants.ContentParam.text_color), textColor);
        sectionBgType = getConfigValue(values, AppUtils.joinParams("1",
                ApiConstants.ContentParam.bg_type), sectionBgType);
        sectionBgColor = getConfigValue(values, AppUtils.joinParams("1",
                ApiConstants.ContentParam.bg_color), sectionBgColor);
        sectionBgImage = getConfigValue(values, AppUtils.joinParams("1",
                ApiConstants.ContentParam.bg_img), sectionBgImage);
    }

    /**
     * Same colour, gradient and image choice as applyBackground, but applied to the group's own
     * background rather than to a child ImageView.
     */
    public void applyBackgroundToGroup(ViewGroup mainFrameLL) {
        if (bgType.equals("1")) {
            mainFrameLL.setBackgroundColor(AppUtils
                    .parseColor(bgColor, "#FFFFFF"));
        } else {
            Drawable bgdrawable = null;
            if (bgType.equals("11")) {
                bgdrawable = DrawableHelper.createGradientDrawable(
                        gradientStartColor, gradientEndColor, "1", "");
            } else {
                bgdrawable = DrawableHelper.loadDrawable(getActivity(),
                        bgImage);
            }
            mainFrameLL.setBackgroundDrawable(bgdrawable);
        }
    }

    /**
     * Asks the host to redraw the navigation bar, but only when a section background image is
     * configured.
     */
    public void reloadSectionBackground() {
        if (sectionBgImage != null && !sectionBgImage.equals("")) {
            ((MainActionBarActivity) getActivity()).updateNaviBar();
        }
    }

    /**
     * Applies the section colour first. With a section image, it shows the image and clears the
     * title. Without one, it sets the title and then refreshes the bar.
     */
    public void openTopOrSection() {
        setTitleBar();
        // Both null and "" count as no image.
        if (sectionBgImage != null && !sectionBgImage.equals("")) {
            ((MainActionBarActivity) getActivity())
                    .setNaviBgImage(sectionBgImage);
            ((MainActionBarActivity) getActivity()).setNaviTitle("");
        } else {
            openPage(sectionText);
            ((MainActionBarActivity) getActivity()).updateNaviBar();
        }
    }

    /**
     * Alias kept for callers. It sets the title through the same path as openPage.
     */
    public void setPageTitle(String sectionText) {
        openPage(sectionText);
    }

    /**
     * Sets the navigation text colour and title. The title is the argument when non-empty,
     * otherwise the sectionText field, otherwise "". For example openPage(null) with sectionText
     * "News" shows "News".
     */
    public void openPage(String sectionText) {
        // Reads getArguments() directly, not the restored arguments field. Pages hosted inside a
        // group tab leave the bar untouched.
        if (getArguments() != null && Boolean.valueOf(getArguments().getBoolean("isInGroupTab", false))) {
            return;
        }

        ((MainActionBarActivity) getActivity())
                .setNaviTextColor(textColor);
        // The parameter shadows the field, so this.sectionText is the configured section title.
        if (sectionText == null || sectionText.equals("")) {

            if (this.sectionText != null && !this.sectionText.equals("")) {
                ((MainActionBarActivity) getActivity())
                        .setNaviTitle(this.sectionText);
            } else {
                ((MainActionBarActivity) getActivity()).setNaviTitle("");
            }
        } else {
            ((MainActionBarActivity) getActivity())
                    .setNaviTitle(sectionText);
        }
    }

    /**
     * Reads group "2": image list and link list become sorted parallel arrays, and auto_scroll and
     * mainvisual_time set the scrolling behaviour.
     */
    public void applyMainVisualConfig(LazyMaps values) {
        Map<String, String> imageMap = values.getNestedValues().get(
                AppUtils.joinParams("2", ApiConstants.ContentParam.img_list));
        // Both arrays are rebuilt on every call, whatever toSortedArray returns for a missing map.
        imageUrls = AppUtils.toSortedArray(imageMap);

        String changingUI = values.getValues().get(
                AppUtils.joinParams("2", ApiConstants.ContentParam.auto_scroll));
        // autoScroll is only ever switched on here. A later config without "1" leaves an earlier
        // true in place.
        if (changingUI != null && changingUI.equals("1")) {
            autoScroll = true;
        }

        String interval = values.getValues().get(
                AppUtils.joinParams("2",
                        ApiConstants.ContentParam.mainvisual_time));
        // A missing interval keeps the previous value, which starts as "0".
        if (interval != null) {
            mainVisualInterval = interval;
        }

        Map<String, String> linkMap = values.getNestedValues().get(
                AppUtils.joinParams("2", ApiConstants.ContentParam.link_list));
        linkUrls = AppUtils.toSortedArray(linkMap);
    }

    /**
     * Looks up the key in the flat value map. A missing or empty value returns defaultValue, so
     * config can never set a field to "".
     */
    public String getConfigValue(LazyMaps values, String key,
                                 String defaultValue) {
        String value = values.getValues().get(key);
        // For example, with a stored value "" and default "#000000", the result is "#000000".
        if (value == null || value.equals("")) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Without a layout, a modal spinner dialog is used, and a new one is created only if none is
     * currently showing, so nested calls share one dialog. With a layout, its progressBar child is
     * made visible and must exist.
     */
    public void showProgress(RelativeLayout layout) {
        if (layout == null) {
            // A dialog that was dismissed but not cleared is replaced by a new instance rather
            // than reshown.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog
                        .setMessage(getString(AppResources.StringRes.loading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }
        } else {
            // The dialog is not touched in this branch.
            layout.findViewById(AppResources.IdRes.progressBar)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the layout's progress bar when a layout is given, and cancels the shared dialog
     * whenever it is showing. Either call style can therefore close progress started by the other.
     */
    public void hideProgress(RelativeLayout layout) {
        if (layout != null) {
            layout.findViewById(AppResources.IdRes.progressBar)
                    .setVisibility(View.GONE);
        }
        // The cancelled dialog stays in the field, and showProgress replaces it on the next call.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

    }

    /**
     * Posts a list call to the common endpoint, chooses the parser by ApiMethod, and hands the
     * result to onListLoaded. When isShowSplash is false, no progress is shown. Errors for four
     * methods are then absorbed silently without any dialog.
     */
    public void requestList(ApiMethod apiMethod, Map<String, String> params,
                            Boolean isShowSplash, RelativeLayout layout) {
        AppUtils.logVerbose("resquestList:" + apiMethod.toString());
        // Set before the network check so that retrying from the no-network dialog replays
        // requestList.
        requestType = 1;

        // With no network nothing is sent. The retry dialog later calls retryLastRequest with the
        // same arguments.
        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        // isShowSplash is a Boolean and is auto-unboxed here, so passing null throws
        // NullPointerException.
        if (isShowSplash)
            showProgress(layout);

        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/api";

        // Common endpoint requests carry app id, api_version and login or device fields, with
        // api_type selecting the operation on the server.
        final Map<String, String> requestParams = buildCommonParams();
        requestParams.put("api_type", method.toString());

        // The caller's params become one encoded query string sent in the "params" field. A null
        // result leaves that field out.
        String urlParams = AppUtils.buildEncodedQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        // Volley delivers both listeners on the main thread, so they may touch views and fragment
        // state directly.
        ApiRequest req = new ApiRequest(Method.POST, uri, requestParams,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {

                        ACList result = null;

                        // Methods not matched by any branch leave result null, and onListLoaded
                        // still receives the null.
                        if (method == ApiMethod.coupon ||
                                method == ApiMethod.shop_coupon) {
                            result = ResponseParser.parseCouponList(response);
                        } else if (method == ApiMethod.faq_list) {
                            result = ResponseParser.parseFaqList(response);
                        } else if (method == ApiMethod.gallery_category ||
                                method == ApiMethod.gallery_list ||
                                method == ApiMethod.app_gallery_list ||
                                method == ApiMethod.app_gallery_category) {
                            result = ResponseParser.parseCountContentList(response);
                        } else if (method == ApiMethod.shop_topics ||
                                method == ApiMethod.topics) {
                            result = ResponseParser.parseLinkContentList(response);
                        } else if (method == ApiMethod.notification) {
                            result = ResponseParser.parsePagedContentList(response);
                        } else if (method == ApiMethod.product_category ||
                                method == ApiMethod.product_list ||
                                method == ApiMethod.app_product_list ||
                                method == ApiMethod.app_product_category) {
                            result = ResponseParser
                                    .parseCategoryContentList(response);
                        } else if (method == ApiMethod.settings) {
                            result = ResponseParser
                                    .parseSettingsContentList(response);
                        }
                        // The hook runs before progress is hidden, so an override sees the spinner
                        // still up.
                        onListLoaded(result, method);
                        hideProgress(thisLayout);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Silent list loads of topics, coupons, shop coupons and shop topics report
                // failure only through onListLoaded. No error dialog or retry follows, and
                // progress is not hidden here.
                if (!isShowProgress && (method == ApiMethod.topics
                        || method == ApiMethod.coupon
                        || method == ApiMethod.shop_coupon
                        || method == ApiMethod.shop_topics)) {

                    ACList result = null;

                    // With a server response, the status XML's message goes into an ACList
                    // labelled "0". Without one, the hook gets null.
                    if (error != null
                            && error.networkResponse != null) {
                        String[] resultAc = AppUtils
                                .parseStatusXml(error.networkResponse.data);
                        result = new ACList();
                        result.setLabel("0");
                        result.setDescription(resultAc[1]);
                    }
                    // The early return skips handleRequestError, so a token-expiry code here does
                    // not trigger the logout dialog.
                    onListLoaded(result, method);

                    return;
                }

                // Every other list failure first gives the page a null result, then runs the
                // shared error handling.
                onListLoaded(null, method);
                // Reset here because another request may have overwritten requestType since this
                // one was sent.
                requestType = 1;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        // Retry policy comes from ApiRequest, and caching is off so each call reaches the server.
        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        // Tagging with the method name and then cancelling that tag drops any pending request for
        // the same method, so only the latest one delivers a result.
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Fetches a Pallet from the common endpoint without extra params, always with progress shown,
     * and passes it to onPalletLoaded.
     */
    public void requestPallet(ApiMethod apiMethod, RelativeLayout layout) {
        AppUtils.logVerbose("requestPallet:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 6;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, null, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/api";

        Map<String, String> requestParams = buildCommonParams();
        requestParams.put("api_type", method.toString());

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                // The parsed Pallet is passed on as returned, with no null check.
                Pallet result = ResponseParser.parsePallet(response);
                onPalletLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 6;
                handleRequestError(error, method, null, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Stamp call on a per-method path. It uses buildParams and an unencoded query instead of the
     * common endpoint fields.
     */
    public void requestStamp(ApiMethod apiMethod, Map<String, String> params,
                             RelativeLayout layout) {
        AppUtils.logVerbose("requestStamp:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 3;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        // Per-method requests put the operation into the URL path through toApiPath, so no
        // api_type field is added.
        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        // buildParams sends the app id as appli_code and adds device_type when login is off.
        Map<String, String> requestParams = buildParams();

        // buildQuery, unlike buildEncodedQuery in the common-endpoint calls, is used for every
        // per-method request.
        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        Log.v("mou", uri);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                Stamp result = ResponseParser.parseStamp(response);
                onStampLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 3;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Same as requestReserve. Progress is always shown.
     */
    public void requestReserveWithProgress(ApiMethod apiMethod, Map<String, String> params,
                                           RelativeLayout layout) {
        requestReserve(apiMethod, params, layout);
    }

    /**
     * Reserve call to the common endpoint whose params are encrypted before sending. The result
     * goes to onReserveLoaded.
     */
    public void requestReserve(ApiMethod apiMethod, Map<String, String> params,
                               RelativeLayout layout) {
        AppUtils.logVerbose("requestReserve:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 4;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/api";

        Map<String, String> requestParams = buildCommonParams();
        requestParams.put("api_type", method.toString());

        // Keys are sorted by buildQueryString so the plaintext is deterministic before encryption.
        String urlParams = buildQueryString(params);

        if (urlParams != null) {
            // Encryption uses the app id as key. The ciphertext is URL-encoded with the
            // single-argument URLEncoder.encode, which uses the platform default charset.
            try {
                CryptoHelper encrypt = new CryptoHelper();
                encrypt.setKey(getAppInfo().getAppId());
                requestParams.put("params",
                        URLEncoder.encode(encrypt.encrypt(urlParams)));
                // "c" set to "1" is added only after "params" was stored, so the two fields appear
                // together or not at all.
                requestParams.put("c", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                Reserve result = ResponseParser.parseReserve(response);
                onReserveLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 4;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Group folder call to the common endpoint, with results going to onGroupFolderLoaded.
     */
    public void requestGroupFolder(ApiMethod apiMethod,
                                   Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestGroupFolder:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 5;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/api";

        Map<String, String> requestParams = buildCommonParams();
        requestParams.put("api_type", method.toString());

        String urlParams = AppUtils.buildEncodedQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                GroupFolder result = ResponseParser.parseGroupFolder(response);
                onGroupFolderLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 5;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        // No tag is set and no cancelAll is run, so several group folder requests can run at once.
        // openGroupFolderPages depends on this when it queues one request per child folder.
        req.applyRetryPolicy();
        req.setShouldCache(false);

        // Each response calls onGroupFolderLoaded separately and in arrival order.
        getRequestQueue().add(req);
    }

    /**
     * Same folder data as requestGroupFolder but fetched from the per-method path and delivered to
     * onTabGroupFolderLoaded. Here a newer call cancels a pending one.
     */
    public void requestGroupFolderForTab(ApiMethod apiMethod,
                                         Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestGroupFolderForTAB");
        Boolean isShowSplash = true;
        requestType = 8;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                GroupFolder result = ResponseParser.parseGroupFolder(response);
                onTabGroupFolderLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 8;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. It receives the parsed list, or null when parsing matched no branch or the
     * request failed, together with the method so one override can handle several lists.
     */
    public void onListLoaded(ACList result, ApiMethod method) {

    }

    /**
     * Empty here. It receives the detail parsed by requestContent.
     */
    public void onListItemLoaded(ACListItem result) {

    }

    /**
     * Empty here. It receives the parsed Stamp.
     */
    public void onStampLoaded(Stamp result) {

    }

    /**
     * Empty here. It receives the parsed Reserve.
     */
    public void onReserveLoaded(Reserve result) {

    }

    /**
     * Empty here. It is called once per completed requestGroupFolder.
     */
    public void onGroupFolderLoaded(GroupFolder result) {

    }

    /**
     * Empty here. It receives folder data from requestGroupFolderForTab.
     */
    public void onTabGroupFolderLoaded(GroupFolder result) {

    }

    /**
     * Empty here. It receives the parsed Pallet.
     */
    public void onPalletLoaded(Pallet result) {

    }

    /**
     * Opens a page by id after it passes AppUtils.isValidStatusCode. Web view ids start a separate
     * activity with a slide-up transition, and any other id becomes a fragment pushed into the
     * parent navigation container. Invalid ids only show the new-content dialog.
     */
    public void openContentPage(String pageId, String titile) {

        if (AppUtils.isValidStatusCode(pageId)) {

            // if this is webview
            if (pageId.length() > 5
                    && pageId.substring(0, 5).equals(
                    ApiConstants.ScreenId.WEBVIEW.getCode())) {

                Bundle bundle = new Bundle();
                bundle.putString("pageTitle", titile);
                bundle.putString("pageId", pageId);
                // The activity class is looked up by simple name at run time, and an Intent with a
                // null class cannot be started.
                Class URLClazz = AppUtils.loadClassByName(getActivity(),
                        "WebviewActivity");
                Intent intent = new Intent(getActivity(), URLClazz);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(
                        AppResources.AnimIds.push_up_in,
                        AppResources.AnimIds.none);
            } else {
                // This branch requires the parent fragment to be a NavigationFragment. The final
                // true is passed to showFragment as given.
                Bundle bundle = new Bundle();
                bundle.putString("pageTitle", titile);
                bundle.putString("pageId", pageId);
                Fragment newContent = createFragment(pageId, bundle);
                ((NavigationFragment) getParentFragment()).showFragment(newContent, AppResources.IdRes.containerFL, "", true);
            }

        } else {
            DialogHelper.showTextDialog(getActivity(), "", getString(AppResources.StringRes.dialog_msg_newcontent), null);
        }
    }

    /**
     * When isContent is true it behaves like openContentPage. Otherwise a valid id opens
     * ContentActivity with the same pageTitle and pageId extras and no custom transition.
     */
    public void openContentOrActivity(String pageId, String titile, Boolean isContent) {

        if (isContent) {
            openContentPage(pageId, titile);
        } else {
            // Invalid ids get the same new-content dialog as in openContentPage.
            if (AppUtils.isValidStatusCode(pageId)) {
                Bundle bundle = new Bundle();
                bundle.putString("pageTitle", titile);
                bundle.putString("pageId", pageId);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                Class Acclass = AppUtils.loadClassByName(getActivity(), "ContentActivity");
                intent.setClass(getActivity(), Acclass);
                startActivity(intent);
            } else {
                DialogHelper.showTextDialog(getActivity(), "", getString(AppResources.StringRes.dialog_msg_newcontent), null);
            }
        }
    }

    /**
     * Detail call to the common endpoint, always with progress shown. It passes one ACListItem to
     * onListItemLoaded.
     */
    public void requestContent(ApiMethod apiMethod,
                               Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("resquestContent:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 2;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/api";

        Map<String, String> requestParams = buildCommonParams();
        requestParams.put("api_type", method.toString());

        // A null params map leaves out the "params" field instead of sending an empty one.
        String urlParams = AppUtils.buildEncodedQuery(params);
        if (urlParams != null) {
            requestParams.put("params", urlParams);
        }

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                // The parsed item is passed on as returned, with no null check.
                ACListItem result = ResponseParser
                        .parseItemDetail(response);
                onListItemLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 2;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * User element call to the common endpoint, with params encrypted the same way as in
     * requestReserve. The hook is told whether params were sent.
     */
    public void requestUserElements(ApiMethod apiMethod,
                                    Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestUserElements:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 7;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/api";

        Map<String, String> requestParams = buildCommonParams();
        requestParams.put("api_type", method.toString());

        // A null params map means nothing is encrypted and neither "params" nor "c" is sent.
        String urlParams = buildQueryString(params);

        if (urlParams != null) {
            try {
                CryptoHelper encrypt = new CryptoHelper();
                encrypt.setKey(getAppInfo().getAppId());
                requestParams.put("params",
                        URLEncoder.encode(encrypt.encrypt(urlParams)));
                requestParams.put("c", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                UserElement result = ResponseParser.parseUserElement(response);
                // The second argument is true exactly when the caller supplied a params map.
                onUserElementLoaded(result, params != null);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 7;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. isReloadPage is true when the request was sent with params.
     */
    public void onUserElementLoaded(UserElement result,
                                    Boolean isReloadPage) {

    }

    /**
     * Builds fresh form fields for common-endpoint calls: app_id and api_version "2", plus either
     * the stored login token or the acid and registered_count values. A new map each time lets
     * callers add keys freely.
     */
    public Map<String, String> buildCommonParams() {
        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("app_id", getAppInfo().getAppId());
        requestParams.put("api_version", "2");
        // AppConfig.useLogin decides the identity fields for every request built here.
        if (AppConfig.useLogin) {
            SharedPreferences settings = getActivity()
                    .getSharedPreferences(PrefsKeys.LOGIN_PREFS, 0);
            // A missing token is sent as "" rather than left out. Mode 0 is Context.MODE_PRIVATE.
            String token = settings.getString("token", "");
            requestParams.put("login_token", token);
        } else {
            // acId and registeredCount are put as they are, and HashMap accepts null values.
            requestParams.put("acid", acId);
            requestParams.put("registered_count", registeredCount);
        }

        return requestParams;
    }

    /**
     * Per-method variant of buildCommonParams. It names the app id appli_code and, when login is
     * off, also sends a device_type of "android_" followed by AppUtils.getDeviceType.
     */
    public Map<String, String> buildParams() {
        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("appli_code", getAppInfo().getAppId());
        requestParams.put("api_version", "2");

        if (AppConfig.useLogin) {
            SharedPreferences settings = getActivity()
                    .getSharedPreferences(PrefsKeys.LOGIN_PREFS, 0);
            String token = settings.getString("token", "");
            requestParams.put("login_token", token);
        } else {
            requestParams.put("acid", acId);
            requestParams.put("registered_count", registeredCount);
            // device_type is sent only on the non-login path.
            requestParams.put("device_type",
                    "android_"
                            + AppUtils.getDeviceType(getActivity()));
        }

        return requestParams;
    }

    /**
     * Looks the id up in the main menu's link list. A direct match opens that page and stops.
     * Otherwise every linked group folder is fetched so its contents can be searched through
     * onGroupFolderLoaded. A null or empty id does nothing.
     */
    public void openGroupFolderPages(String group_folder_id, Boolean isTab,
                                     Boolean isContent) {
        // Returns before touching the application, so empty ids never reach the page lookups.
        if (group_folder_id == null || group_folder_id.equals(""))
            return;

        List<Map<String, String>> childGroupList = new ArrayList<Map<String, String>>();

        CapsuleApplication app = (CapsuleApplication) getActivity()
                .getApplication();
        // Page "0" must exist and hold a menu_type, or the equals calls below throw
        // NullPointerException.
        LazyMaps mainMenuPage = app.getPage("0");
        String menuType = mainMenuPage.getValues().get(
                AppUtils.joinParams("0", ApiConstants.ContentParam.menu_type));

        ApiConstants.ScreenId screenId = null;

        // Tab and slide menus both map to MENU_TAB. Any unknown type falls back to MENU_TEXT.
        if (menuType.equals("icon")) {
            screenId = ApiConstants.ScreenId.MENU_ICON;
        } else if (menuType.equals("image")) {
            screenId = ApiConstants.ScreenId.MENU_IMAGE;
        } else if (menuType.equals("button")) {
            screenId = ApiConstants.ScreenId.MENU_BUTTON;
        } else if (menuType.equals("tab") || menuType.equals("slide")) {
            screenId = ApiConstants.ScreenId.MENU_TAB;
        } else {
            screenId = ApiConstants.ScreenId.MENU_TEXT;
        }

        LazyMaps page = app.getPage(screenId.getCode());

        String[] linkList;
        String[] textList;
        String key;

        // Tab-style menus keep their lists in group "2" and every other menu type in group "3".
        if (screenId.getCode().equals(
                ApiConstants.ScreenId.MENU_TAB.getCode())
                || screenId.getCode().equals(
                ApiConstants.ScreenId.MENU_SLIDE.getCode())) {
            key = "2";
        } else {
            key = "3";
        }

        // textList and linkList are read as parallel arrays. textList must be at least as long as
        // linkList, or the index below goes out of bounds.
        textList = AppUtils.toSortedArray(page.getNestedValues().get(
                AppUtils.joinParams(key, ApiConstants.ContentParam.text_list)));

        linkList = AppUtils.toSortedArray(page.getNestedValues().get(
                AppUtils.joinParams(key, ApiConstants.ContentParam.link_list)));
        // The first matching link wins, and later duplicates of the same id are never reached.
        for (int messageCount = 0; messageCount < linkList.length; messageCount++) {
            String link = linkList[messageCount];

            // An exact id match opens the page: through openContentOrActivity when isTab is true,
            // otherwise through openContentPage.
            if (link.equals(group_folder_id)) {
                if (isTab) {
                    openContentOrActivity(linkList[messageCount],
                            textList[messageCount], isContent);

                } else {
                    openContentPage(linkList[messageCount],
                            textList[messageCount]);
                }
                // Returning here means folders collected before the match are not requested.
                return;
            } else if (link.length() > 5
                    && link.substring(0, 5).equals(
                    ApiConstants.ScreenId.GROUP_FOLDER.getCode())) {
                // A link longer than five characters whose prefix equals the group folder code is
                // recorded as a child folder to search.
                Map<String, String> menuItem = new HashMap<String, String>();
                menuItem.put("pageTitle", textList[messageCount]);
                menuItem.put("pageId", linkList[messageCount]);
                childGroupList.add(menuItem);
            }
        }
        // Runs only when no direct match was found. Each child folder is requested with its id as
        // page_number and no layout, so the spinner dialog is used.
        for (Map<String, String> req : childGroupList) {
            Map<String, String> data = new HashMap<String, String>();
            data.put(RequestParam.page_number.toString(),
                    req.get("pageId"));
            requestGroupFolder(ApiConstants.ApiMethod.group_folder, data, null);
        }

    }

    /**
     * Shows the shared error dialog. Its button finishes the host activity, so the page cannot
     * continue after an unrecoverable failure.
     */
    public void showErrorAndFinish() {
        AppUtils.logVerbose("showErrorToFinishActivity");

        DialogHelper.showErrorDialog(getActivity(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                getActivity().finish();
            }
        });
    }

    /**
     * No-network dialog. Retry replays whatever requestType names when the button is pressed, and
     * the cancel button, labelled dialog_cancel, finishes the activity.
     */
    public void showRetryDialog(final ApiMethod apiMethod,
                                final Map<String, String> params, final Boolean isShowSplash,
                                final RelativeLayout thisLayout) {

        // The retry listener reads requestType only when clicked. If another request changes it
        // while the dialog is open, a different kind is replayed.
        DialogHelper.showNoNetworkDialog(getActivity(), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                retryLastRequest(apiMethod, params, isShowSplash, thisLayout);
            }

        }, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                getActivity().finish();
            }
        }, AppResources.StringRes.dialog_cancel);
    }

    /**
     * Error-response variant of the retry dialog, shown by handleRequestError for HTTP 400, 401,
     * 403 and 404. Cancel finishes the activity.
     */
    public void showRetryDialogWithoutLayout(final ApiMethod apiMethod,
                                             final Map<String, String> params, final Boolean isShowSplash,
                                             final RelativeLayout thisLayout) {
        AppUtils.logVerbose("showErrorDailogToRetry");
        // requestType is captured when the dialog opens and restored on retry, so the failed
        // request kind is replayed even if another request ran meanwhile.
        final int failedType = requestType;

        DialogHelper.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // The restore must come before retryLastRequest, which dispatches on requestType.
                requestType = failedType;
                retryLastRequest(apiMethod, params, isShowSplash, thisLayout);
            }

        }, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {// cancel
                getActivity().finish();
            }
        });
    }

    /**
     * The parameters are passed through unchanged, and kinds whose methods take no layout or
     * params ignore them.
     */
    public void retryLastRequest(ApiMethod apiMethod,
                                 Map<String, String> params, Boolean isShowSplash,
                                 RelativeLayout thisLayout) {

        // Replays the request kind named by requestType, which a failed request sets again before
        // its error dialog is shown. requestList is replayed with its original isShowSplash, while
        // every other kind starts again with its own fixed progress behaviour.
        if (requestType == 1) {
            requestList(apiMethod, params, isShowSplash, thisLayout);
        } else if (requestType == 2) {
            requestContent(apiMethod, params, thisLayout);
        } else if (requestType == 3) {
            requestStamp(apiMethod, params, thisLayout);
        } else if (requestType == 4) {
            requestReserve(apiMethod, params, thisLayout);
        } else if (requestType == 5) {
            requestGroupFolder(apiMethod, params, thisLayout);
        } else if (requestType == 6) {
            requestPallet(apiMethod, thisLayout);
        } else if (requestType == 7) {
            requestUserElements(apiMethod, params, thisLayout);
        } else if (requestType == 8) {
            requestGroupFolderForTab(apiMethod, params, thisLayout);
        } else if (requestType == 9) {
            requestShopCategoryList(apiMethod, params, thisLayout);
        } else if (requestType == 10) {
            requestShopList(apiMethod, params, thisLayout);
        } else if (requestType == 11) {
            requestShopDetailWithProgress(apiMethod, params, thisLayout);
        } else if (requestType == 12) {
            requestShopDetail(apiMethod, params);
        } else if (requestType == 13) {
            requestShopKeywordSetting(apiMethod, params, thisLayout);
        } else if (requestType == 14) {
            requestLinkList(apiMethod, params, thisLayout);
        } else if (requestType == 15) {
            requestPointCardList(apiMethod, params, thisLayout);
        } else if (requestType == 16) {
            requestPointCardDetail(apiMethod, params, thisLayout);
        } else if (requestType == 17) {
            requestUpdateBarcode(apiMethod, params);
        } else if(requestType == 18){
            requestCheckPinCode(apiMethod, params);
        } else if (requestType == 19) {
            requestFavoriteShopList(apiMethod, params, thisLayout);
        } else if(requestType == 20) {
            requestPushOpen(apiMethod, params);
        } else if(requestType == 21) {
            requestPassCode(apiMethod, params, thisLayout);
        } else if(requestType == 22) {
            requestDeviceChange(apiMethod, params, thisLayout);
        }

    }


    /**
     * Shop category call on the per-method path, with results going to onShopCategoryLoaded. The
     * log label reads requestShopList.
     */
    public void requestShopCategoryList(ApiMethod apiMethod,
                                        Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestShopList:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 9;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {

                ShopCategoryList result = ResponseParser
                        .parseShopCategoryList(response);
                onShopCategoryLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 9;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. It receives the parsed ShopCategoryList.
     */
    public void onShopCategoryLoaded(ShopCategoryList result) {

    }

    /**
     * Shop list call on the per-method path, with results going to onShopListLoaded.
     */
    public void requestShopList(ApiMethod apiMethod, Map<String, String> params,
                                RelativeLayout layout) {
        AppUtils.logVerbose("requestShopList:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 10;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {

                ShopList result = ResponseParser.parseShopList(response);
                onShopListLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 10;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. It receives the parsed ShopList.
     */
    public void onShopListLoaded(ShopList result) {

    }

    /**
     * Full shop detail call on the per-method path. Results go to onShopDetailLoaded, and on
     * failure null is delivered before error handling.
     */
    public void requestShopDetailWithProgress(ApiMethod apiMethod, Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("resquestShopDetail:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 11;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);


        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null) {
            requestParams.put("params", urlParams);
        }

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                ShopDetail result = ResponseParser.parseShopDetail(response);
                onShopDetailLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The null lets the page clear or leave its detail view before any dialog appears.
                onShopDetailLoaded(null);
                requestType = 11;
                handleRequestError(error, method, params, isShowProgress, thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Reuses the shop detail path only to read the favourite flag. It uses the spinner dialog,
     * takes no layout and reports a string to onFavoriteStatus.
     */
    public void requestShopDetail(ApiMethod apiMethod, Map<String, String> params) {
        AppUtils.logVerbose("resquestShopDetail:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 12;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, null);
            return;
        }

        showProgress(null);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        // The response is parsed here with DOM instead of a ResponseParser method, because only
        // two tags are read.
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {

                // Stays "" unless status_code is "1" and an is_favorite element exists. For
                // example status_code "1" with is_favorite "1" yields "1", while a parse failure
                // yields "".
                String isFavorite = "";
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document dom = db.parse(response);
                    String result = "";
                    // Only the first status_code element counts, and a missing one leaves result
                    // as "".
                    if (dom.getElementsByTagName("status_code") != null && dom.getElementsByTagName("status_code").getLength() != 0)
                        result = dom.getElementsByTagName("status_code").item(0).getTextContent();
                    
                    // Parser, SAX and IO errors are swallowed, so malformed XML reaches the hook
                    // as "". Runtime exceptions are not caught.
                    if (result.equals("1")) {
                    	if (dom.getElementsByTagName("is_favorite") != null && dom.getElementsByTagName("is_favorite").getLength() != 0)
                    		isFavorite = dom.getElementsByTagName("is_favorite").item(0).getTextContent();
                    }
                    
                } catch (ParserConfigurationException pce) {
                } catch (SAXException se) {
                } catch (IOException e) {
                }
                
                // The hook runs even when nothing could be read, so the page always gets an
                // answer.
                onFavoriteStatus(isFavorite);
                
                hideProgress(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFavoriteStatus("");
                requestType = 12;
                // isShowSplash is passed as true, so failures can still show dialogs or finish the
                // activity.
                handleRequestError(error, method, params, true, null);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }


    /**
     * Empty here. It receives the parsed ShopDetail, or null when requestShopDetailWithProgress
     * fails.
     */
    public void onShopDetailLoaded(ShopDetail result) {
    }

    /**
     * Keyword search settings call on the per-method path, with results going to
     * onShopKeywordSettingLoaded.
     */
    public void requestShopKeywordSetting(ApiMethod apiMethod,
                                          Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("resquestShopDetail:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 13;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                ShopKeyWordSearchSetting result = ResponseParser
                        .parseShopKeyWordSearchSetting(response);
                onShopKeywordSettingLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 13;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. It receives the parsed search settings.
     */
    public void onShopKeywordSettingLoaded(ShopKeyWordSearchSetting result) {
    }

    /**
     * Link list call on the per-method path, with results going to onLinkListLoaded.
     */
    public void requestLinkList(ApiMethod apiMethod,
                                Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestLinkList:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 14;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                LinkList result = ResponseParser.parseLinkList(response);
                onLinkListLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 14;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. It receives the parsed LinkList.
     */
    public void onLinkListLoaded(LinkList result) {
    }

    /**
     * Point card list call on the per-method path, with results going to onPointCardListLoaded.
     */
    public void requestPointCardList(ApiMethod apiMethod,
                                     Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestPointCardList:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 15;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                PointCardList result = ResponseParser
                        .parsePointCardList(response);
                onPointCardListLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 15;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. It receives the parsed PointCardList.
     */
    public void onPointCardListLoaded(PointCardList result) {
    }

    /**
     * Point card detail call on the per-method path, with results going to
     * onPointCardDetailLoaded.
     */
    public void requestPointCardDetail(ApiMethod apiMethod,
                                       Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestPointCardDetail:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 16;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                PointCardDetail result = ResponseParser
                        .parsePointCardDetail(response);
                onPointCardDetailLoaded(result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 16;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Barcode update call using the spinner dialog. It reports only success or failure to
     * onFlagChanged.
     */
    public void requestUpdateBarcode(ApiMethod apiMethod,
                                     Map<String, String> params) {
        AppUtils.logVerbose("requestUpdateBarcode:" + apiMethod.toString());

        Boolean isShowSplash = true;
        requestType = 17;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, null);
            return;
        }

        showProgress(null);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {

                // Stays "" unless status_code is "1" and a result element exists. The flag is true
                // only when that result reads "1".
                String resultCode = "";
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document dom = db.parse(response);
                    
                    String result = "";
                    if (dom.getElementsByTagName("status_code") != null && dom.getElementsByTagName("status_code").getLength() != 0)
                        result = dom.getElementsByTagName("status_code").item(0).getTextContent();
                    
                    if (result.equals("1")) {
                    	if (dom.getElementsByTagName("result") != null && dom.getElementsByTagName("result").getLength() != 0)
                    		resultCode = dom.getElementsByTagName("result").item(0).getTextContent();
                    }
                    
                } catch (ParserConfigurationException pce) {
                } catch (SAXException se) {
                } catch (IOException e) {
                }
                
                // For example status_code "1" with result "0" gives false, and a parse error also
                // gives false.
                onFlagChanged(resultCode.equals("1") ? true : false);
                hideProgress(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFlagChanged(false);
                requestType = 17;
                // The hook already received false before error handling starts.
                handleRequestError(error, method, params, true, null);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. It receives true only when requestCheckPinCode got status_code "1" and result
     * "1".
     */
    public void onCheckResult(Boolean flag) {

    }
    /**
     * Empty here. It receives the outcome of requestUpdateBarcode, which is false on any error.
     */
    public void onFlagChanged(Boolean flag) {

    }

    /**
     * Empty here. It receives the parsed PointCardDetail.
     */
    public void onPointCardDetailLoaded(PointCardDetail result) {

    }

    /**
     * PIN check call with the same DOM reading as requestUpdateBarcode. It reports to
     * onCheckResult instead.
     */
    public void requestCheckPinCode(ApiMethod apiMethod,
                                    Map<String, String> params) {
        AppUtils.logVerbose("checkPointPinCode:" + apiMethod.toString());

        Boolean isShowSplash = true;
        requestType = 18;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, null);
            return;
        }

        showProgress(null);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {

                String resultCode = "";
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document dom = db.parse(response);
                    String result = "";
                    if (dom.getElementsByTagName("status_code") != null && dom.getElementsByTagName("status_code").getLength() != 0)
                        result = dom.getElementsByTagName("status_code").item(0).getTextContent();
                    
                    if (result.equals("1")) {
                    	if (dom.getElementsByTagName("result") != null && dom.getElementsByTagName("result").getLength() != 0)
                    		resultCode = dom.getElementsByTagName("result").item(0).getTextContent();
                    }
                    
                } catch (ParserConfigurationException pce) {
                } catch (SAXException se) {
                } catch (IOException e) {
                }
                
                // A missing or malformed response counts as a failed check, never as a pass.
                onCheckResult(resultCode.equals("1") ? true : false);
                hideProgress(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCheckResult(false);
                requestType = 18;
                handleRequestError(error, method, params, true, null);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Push-open call on the per-method path, with results going to onPushOpenLoaded. It has no log
     * line and always uses the spinner dialog.
     */
    public void requestPushOpen(ApiMethod apiMethod, Map<String, String> params) {
        Boolean isShowSplash = true;
        requestType = 20;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, null);
            return;
        }

        showProgress(null);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);
        if (urlParams != null)
            requestParams.put("params", urlParams);
        
        ApiRequest req = new ApiRequest(Method.POST, uri, requestParams,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        PushOpen result = ResponseParser
                                .parsePushOpen(response);
                        onPushOpenLoaded(result);
                        hideProgress(null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 20;
                handleRequestError(error, method, params, true, null);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Favourite shop list call on the per-method path. The method is passed to the hook so one
     * override can serve several list kinds.
     */
    public void requestFavoriteShopList(ApiMethod apiMethod,
                                        Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestShopList:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 19;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();

        String urlParams = AppUtils.buildQuery(params);

        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;
        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                FavoriteShopList result = ResponseParser
                        .parseFavoriteShopList(response);
                onFavoriteShopListLoaded(method, result);
                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the hook receives null before any dialog, mirroring
                // requestShopDetailWithProgress.
                onFavoriteShopListLoaded(method, null);
                requestType = 19;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. It receives the parsed list, or null on failure.
     */
    public void onFavoriteShopListLoaded(ApiMethod method,
                                         FavoriteShopList result) {
    }
    
    /**
     * Empty here. It receives the is_favorite text, or "" when unknown or failed.
     */
    public void onFavoriteStatus(String status) {

    }

    /**
     * Empty here. It is called by requestSkipAction after success or failure alike.
     */
    public void onDataReady() {
    }

    /**
     * Sends a skip action. It does no network check and does not set requestType, so it is never
     * offered for retry. Success and failure both end in onDataReady.
     */
    public void requestSkipAction(ApiMethod apiMethod, Boolean is_registered) {

        showProgress(null);
        final ApiMethod method = apiMethod;

        String uri;
        Map<String, String> requestParams;
        // Registered users go to the per-method path with buildParams. Everyone else goes to the
        // common endpoint with buildCommonParams.
        if (is_registered) {
            uri = "https://api.sdk-backend.example/"
                    + AppUtils.toApiPath(method);

            requestParams = buildParams();
        } else {
            uri = "https://api.sdk-backend.example/api";

            requestParams = buildCommonParams();
        }

        // api_type is added on both paths, including the per-method one that otherwise omits it.
        requestParams.put("api_type", method.toString());

        // The params value is a fixed query string, so nothing is encoded or encrypted.
        requestParams.put("params", "&action_type=skip");

        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                onDataReady();
                hideProgress(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are not passed to handleRequestError, so no dialog or finish follows and
                // the flow simply continues.
                onDataReady();
                hideProgress(null);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Convenience wrapper that always shows progress in the given layout or, for a null layout, in
     * the spinner dialog.
     */
    public void requestListWithProgress(ApiMethod apiMethod,
                                        Map<String, String> params, RelativeLayout layout) {
        requestList(apiMethod, params, true, layout);
    }

    /**
     * No layout is passed. With isShowSplash true the dialog spinner is used, and with false the
     * call is fully silent apart from the shared error path.
     */
    public void requestListSilently(ApiMethod apiMethod,
                                    Map<String, String> params, Boolean isShowSplash) {
        requestList(apiMethod, params, isShowSplash, null);
    }


    /**
     * Shared failure handling: progress is hidden first, then the server's status XML decides
     * between logout, a message, a retry dialog or finishing the activity. Failures without a
     * server response only finish the activity, and only when progress was shown.
     */
    public void handleRequestError(VolleyError error,
                                   final ApiMethod method, final Map<String, String> params,
                                   final Boolean isShowSplash, final RelativeLayout thisLayout) {
        AppUtils.logError("responseACError ==============");
        // Runs before any dialog, so the spinner never sits on top of an error dialog.
        hideProgress(thisLayout);

        // A null networkResponse covers failures with no HTTP reply and goes to the final branch.
        if (error != null
                && error.networkResponse != null) {

            // parseStatusXml yields at least a code at index 0 and a message at index 1, and the
            // code below reads both.
            String[] resultAc = AppUtils
                    .parseStatusXml(error.networkResponse.data);

            CrashHandler.getInstance().logApiError(
                    "HTTP_CODE:" + error.networkResponse.statusCode +
                            " HTTP_MSG:" + error.getMessage() +
                            " AC_CODE:" + resultAc[0] +
                            " AC_MSG:" + resultAc[1]
            );

            // In login mode, code "49" always leads to the logout dialog, even for silent
            // requests.
            if (AppConfig.useLogin && resultAc[0].equals("49")) {
                AppUtils.logVerbose("responseACError login token expire");
                showLogoutDialog(resultAc[1]);
            } else {
                // Silent requests stop here after logging, so the page sees only what its own hook
                // received.
                if (!isShowSplash) {
                    AppUtils.logVerbose("responseACError !isShowSplash");
                    return;
                }

                // For code "40", user elements show the message and go back when it is dismissed,
                // settings show nothing, and any other method shows the message only.
                if (resultAc[0].equals("40")) {

                    AppUtils.logVerbose("responseACError result[0] = 40");

                    if (method == ApiMethod.user_elements) {

                        DialogHelper.showTextDialog(getActivity(), "", resultAc[1], new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().onBackPressed();
                            }
                        });

                    } else if (method != ApiMethod.settings) {
                        // Settings failures with code "40" are skipped without a dialog.
                        DialogHelper.showTextDialog(getActivity(), "", resultAc[1], null);
                    }

                } else if (resultAc[0].equals("49")) {
                    // Code "49" reaches here only when login is off, and is shown as a titled
                    // message with no further action.
                    AppUtils.logVerbose("responseACError result[0] = 49");
                    DialogHelper.showTextDialog(getActivity(), "エラー", resultAc[1], null);
                } else {
                    // Any other status code falls back to the HTTP status. For example HTTP 404
                    // offers a retry, while HTTP 500 finishes the activity.
                    int errorCode = error.networkResponse.statusCode;
                    switch (errorCode) {
                        case 400:
                        case 401:
                        case 403:
                        case 404:
                            AppUtils.logVerbose("responseACError errorCode:"
                                    + errorCode);
                            showRetryDialogWithoutLayout(method, params,
                                    isShowSplash, thisLayout);
                            break;
                        // Every HTTP status outside the four listed ends the activity through the
                        // error dialog.
                        default:
                            AppUtils.logVerbose("responseACError errorCode:"
                                    + errorCode + " finish");
                            showErrorAndFinish();
                            break;
                    }
                }

            }

        } else {
            // Timeouts and connection failures end the activity only for requests that showed
            // progress.
            AppUtils.logVerbose("responseACError error == null");
            if (isShowSplash) {
                showErrorAndFinish();
            }
        }
    }

    /**
     * Empty here. It receives the parsed PushOpen.
     */
    public void onPushOpenLoaded(PushOpen result) {

    }

    /**
     * Shows the server message. Its button opens PAppListActivity, found by name, and finishes
     * this activity.
     */
    public void showLogoutDialog(String message) {
        DialogHelper.showTextDialog(getActivity(), null, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                Class clazz = AppUtils.loadClassByName(getActivity(), "PAppListActivity");
                intent.setClass(getActivity(), clazz);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that activity forward and
                // removes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Passcode call on the per-method path. Sending a passcode only reports success, while every
     * other passcode method parses a PassCodeSetting.
     */
    public void requestPassCode(ApiMethod apiMethod,
                                Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestPasscode:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 21;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();
        String urlParams = AppUtils.buildQuery(params);
        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;

        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {
                // For passcode__send_passcode the body is not parsed, and any non-error reply
                // counts as success.
                if (method == ApiMethod.passcode__send_passcode) {
                    onPinCodeChecked(true);
                } else {
                    PassCodeSetting result = ResponseParser.parsePassCodeSetting(response);
                    onPassCodeLoaded(result);
                }

                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 21;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Device change call on the per-method path. One DeviceChange parser serves confirm, register
     * and update, and the method picks which hook gets the result.
     */
    public void requestDeviceChange(ApiMethod apiMethod,
                                    Map<String, String> params, RelativeLayout layout) {
        AppUtils.logVerbose("requestDeviceChange:" + apiMethod.toString());
        Boolean isShowSplash = true;
        requestType = 22;

        if (!AppUtils.isNetworkAvailable(activity)) {
            showRetryDialog(apiMethod, params, isShowSplash, layout);
            return;
        }

        showProgress(layout);
        final ApiMethod method = apiMethod;

        String uri = "https://api.sdk-backend.example/" + AppUtils.toApiPath(method);

        Map<String, String> requestParams = buildParams();
        String urlParams = AppUtils.buildQuery(params);
        if (urlParams != null)
            requestParams.put("params", urlParams);

        final Boolean isShowProgress = isShowSplash;
        final RelativeLayout thisLayout = layout;

        ApiRequest req = new ApiRequest(Method.POST, uri,
                requestParams, new Response.Listener<InputStream>() {
            @Override
            public void onResponse(InputStream response) {

                DeviceChange result = ResponseParser.parseDeviceChange(response);

                // For any other method the response is parsed but no hook is called, and progress
                // is still hidden.
                if (method == ApiMethod.device_change__confirm) {
                    onDeviceConfirmed(result);
                } else if (method == ApiMethod.device_change__register) {
                    onDeviceRegistered(result);
                } else if (method == ApiMethod.device_change__update) {
                    onDeviceUpdated(result);
                }

                hideProgress(thisLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestType = 22;
                handleRequestError(error, method, params, isShowProgress,
                        thisLayout);
            }
        });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        req.setTag(apiMethod.toString());
        getRequestQueue().cancelAll(apiMethod.toString());
        getRequestQueue().add(req);
    }

    /**
     * Empty here. It receives the result of device_change__confirm.
     */
    public void onDeviceConfirmed(DeviceChange result) {
    }

    /**
     * Empty here. It receives the setting parsed for passcode methods other than sending.
     */
    public void onPassCodeLoaded(PassCodeSetting result) {
    }

    /**
     * Empty here. It is called with true after passcode__send_passcode succeeds.
     */
    public void onPinCodeChecked(Boolean result) {
    }

    /**
     * Empty here. It receives the result of device_change__update.
     */
    public void onDeviceUpdated(DeviceChange result) {
    }

    /**
     * Empty here. It receives the result of device_change__register.
     */
    public void onDeviceRegistered(DeviceChange result) {
    }
}
