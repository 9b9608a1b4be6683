/*
 * Shows one coupon's details, lets the user redeem it, and redraws itself from the server's reply.
 * Arguments built by newInstance carry either a ready item or the identifiers needed to fetch one.
 * onStart either renders that item at once or requests a coupon list, and onListLoaded then picks
 * the matching entry. Redeeming goes from the use button, through an optional confirmation dialog,
 * to useCoupon, whose result arrives in onListItemLoaded. The fields couponCode, requiresUseDialog
 * and isPresent are set in refreshViews and read by the click handlers. The arguments bundle also
 * holds the latest item, so a restarted fragment shows the current state.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.ACNetworkImageView1;

public class CouponDetailFragment extends BaseRequestFragment {

    private ViewGroup rootView;
    private ACListItem couponItem;
    
    private RelativeLayout splashView;
    private LinearLayout couponCodeLayout;
    /**
     * Set in refreshViews to true when the item's stock field is "1". When true, the use button
     * opens showUseDialog instead of redeeming directly, and the inline code field is hidden.
     */
    private Boolean requiresUseDialog = false;
    /**
     * Kept as fields so the buttons inside each dialog can close it, and so the use button can
     * avoid opening a second use dialog while one is showing.
     */
    private Dialog useDialog, presentDialog;
    /**
     * True only when the use type is "2". It switches the confirmation wording and button
     * drawable, and after redemption it shows the ticket dialog instead of a toast.
     */
    private Boolean isPresent = false;
    /**
     * Code the user must type to redeem, copied from the item's color field. Null or empty means
     * no code check is made.
     */
    private String couponCode = "";
    /**
     * Starts as "1", the ordinary use flow. onStart overwrites it from the arguments, and
     * onListLoaded overwrites it from the list's type.
     */
    private String useCouponType = "1";

    /**
     * Either item or code identifies the coupon. When item is null, onStart fetches a list and
     * onListLoaded selects the entry whose code equals code, or the first entry when code is
     * empty.
     */
    public static CouponDetailFragment newInstance(String screenId, String pageTitle, ACListItem item, String code, String shopCode, String couponUseType){
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putString("pageTitle", pageTitle);
        bundle.putString("shopId", shopCode);
        bundle.putString("itemId", code);
        bundle.putString("pageId", screenId);
        // A null use type is replaced with the TYPE1 service code, so instances built here always
        // store a couponUseType for onStart to read.
        if(couponUseType != null){
            bundle.putString("couponUseType", couponUseType);
        }else{
            bundle.putString("couponUseType", ApiConstants.ServiceType.TYPE1.getCode());
        }

        CouponDetailFragment fragment = new CouponDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onListLoaded(ACList list, ApiConstants.ApiMethod methodType) {
        // A null or empty list leaves everything unchanged.
        if(list != null && list.getItems() != null && list.getItems().size() != 0){
            // The list's own type replaces the argument value, so the button style and isPresent
            // follow what the server returned.
            useCouponType = list.getType();
            String itemId = arguments.getString("itemId", "");
            // With no item id the first entry is shown. For example, for id "C2" and entries "C1",
            // "C2", the loop below picks the second entry.
            if(itemId.equals("")){
                couponItem = list.getItems().get(0);
                refreshViews();
            }else{
                Boolean hasItemEqualId = false;
                for (ACListItem item : list.getItems()) {
                    if(item.getCode().equals(itemId)){
                        // Storing the found item in the arguments lets a later onStart render it
                        // without another request.
                        arguments.putParcelable("item", item);
                        couponItem = item;
                        refreshViews();
                        hasItemEqualId = true;                        
                        break;
                    }
                }
                // No entry had the requested code, so a message is shown and the activity goes
                // back once it is dismissed.
                if(hasItemEqualId == false){
                    DialogHelper.showTextDialog(getActivity(), "", "対象のページがありません", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().onBackPressed();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onListItemLoaded(ACListItem item) {
        // Receives the updated coupon after a use request. In present mode it shows the issued
        // ticket; otherwise a short toast confirms the use.
        if(isPresent){
            showPresentDialog(item);
        }else{
            Toast.makeText(getActivity(), "このクーポンを利用しました。", Toast.LENGTH_SHORT).show();
        }
        //broadcast update coupon
        Intent couponI = new Intent(getActivity().getPackageName()+ ".UPDATE_COUPON");
        // After broadcasting, the two lists cached on the application object are also cleared.
        getActivity().sendBroadcast(couponI);
        ((CapsuleApplication) getActivity().getApplication()).clearSecondAcList();
        ((CapsuleApplication) getActivity().getApplication()).clearAcList();
        couponItem = item;
        // Replacing the stored item stops a restarted fragment from showing the pre-use state,
        // such as a remaining count that has since dropped.
        arguments.remove("item");
        arguments.putParcelable("item", item);        
        refreshViews();
    }
    
    /**
     * Item fields are reused here under other meanings. The title fills the title, url holds the
     * present text, iconUrl holds the conditions, and brand is formatted as the use date with
     * minutes.
     */
    public void showPresentDialog(ACListItem item){
        String couponTitle = item.getTitle();
        String couponPresent = item.getUrl();
        String couponConditions = item.getIconUrl();
        String couponUseDate = AppUtils.formatDateMinutes(item.getBrand());
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ScrollView viewPresent = (ScrollView)inflater.inflate(AppResources.LayoutRes.dialog_coupon_presen, null);
        TextView coupon_title_present = (TextView)viewPresent.findViewById(AppResources.IdRes.coupon_title);
        TextView coupon_present = (TextView)viewPresent.findViewById(AppResources.IdRes.coupon_present);
        TextView coupon_usage_conditions = (TextView)viewPresent.findViewById(AppResources.IdRes.coupon_usage_conditions);
        TextView used_date = (TextView)viewPresent.findViewById(AppResources.IdRes.used_date);
        
        coupon_title_present.setText(couponTitle);
        coupon_present.setText(couponPresent);
        coupon_usage_conditions.setText(couponConditions);
        used_date.setText(couponUseDate);
        // The dialog is stored before the cancel listener is attached. The listener reads the
        // field only at click time.
        presentDialog = new AlertDialog.Builder(getActivity()).setView(viewPresent).create(); 
        Button cancel = (Button)viewPresent.findViewById(AppResources.IdRes.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                presentDialog.cancel();
            }
        }); 
        presentDialog.show();
    }
    
    //func useCoupon
    public void useCoupon(String inputCode){
        // In preview mode no request is sent; only a notice is shown.
        if(AppConfig.isPreview){
            DialogHelper.showTextDialog(getActivity(), null, getString(AppResources.StringRes.disable_in_preview), null);
        } else if (couponCode == null || couponCode.equals("") || inputCode.equals(couponCode)) {
            String shopCode = arguments.getString("shopId");
            // A non-empty shop id selects the shop coupon endpoint; otherwise the general coupon
            // endpoint is used. Either way only coupon_id is sent.
            ApiConstants.ApiMethod apiMethod = shopCode == null || shopCode.equals("") ? ApiConstants.ApiMethod.coupon : ApiConstants.ApiMethod.shop_coupon;
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.RequestParam.coupon_id.toString(), couponItem.getCode());
            // The response is delivered to onListItemLoaded.
            requestContent(apiMethod, params, null);
        }else{          
            DialogHelper.showTextDialog(getActivity(), "エラー", "クーポンコードを確認してください", null);
        }
    }

    //refreshViews
    public void refreshViews(){
        // Rebinds every detail view from couponItem. It runs both on first display and after each
        // redemption.
        TextView titleTv = (TextView) rootView.findViewById(AppResources.IdRes.titleTv);
        titleTv.setText(couponItem.getTitle());
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setTextColor(AppUtils.parseColorValue(textColorTag2));
        ((TextView) rootView.findViewById(AppResources.IdRes.detailTv)).setText(couponItem.getSubtitle());
        ((TextView) rootView.findViewById(AppResources.IdRes.specialTv)).setText(couponItem.getUrl());
        ((TextView) rootView.findViewById(AppResources.IdRes.timeTv)).setText(AppUtils.formatDate(couponItem.getEndDate()) + "-" + AppUtils.formatDate(couponItem.getStatus()));
        ((TextView) rootView.findViewById(AppResources.IdRes.conditionTv)).setText(couponItem.getIconUrl());
        ACNetworkImageView1 image1Nv = (ACNetworkImageView1)rootView.findViewById(AppResources.IdRes.nwImage);
        // The image URL is read from startDate, and the image is loaded only when that value is
        // non-empty.
        String imageUrl = couponItem.getStartDate();
        if(imageUrl != null && !imageUrl.equals("")){
            image1Nv.setVisibility(View.VISIBLE);
            image1Nv.loadImageUrl(imageUrl, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
        }
        TextView useCouponCountTV = (TextView)rootView.findViewById(AppResources.IdRes.useCouponCountTV);
        String couponCountStr = "";
        // "total" and any unrecognized size produce the same text. An empty price means unlimited
        // uses; otherwise the price is shown as the remaining count through coupon_lot_count2.
        if(couponItem.getSize().equals("total")){
            if(couponItem.getPrice().equals("")){
                couponCountStr = "残り使用可能数 無制限";
            }else{
                couponCountStr = getString(AppResources.StringRes.coupon_lot_count2, couponItem.getPrice());
            }           
        }else if(couponItem.getSize().equals("daily")){
            // Weight holds comma-separated reset times. For example, "10:00,15:00" gives timeF
            // "10:00" and timeInt "2" for the coupon_reset_time string.
            String[] times = couponItem.getWeight().split(",");
            String timeF = times.length > 0 ? times[0] : "";
            String timeInt = String.valueOf(times.length);
            couponCountStr = getString(AppResources.StringRes.coupon_reset_time, timeInt, timeF);
        }else{
            if(couponItem.getPrice().equals("")){
                couponCountStr = "残り使用可能数 無制限";
            }else{
                couponCountStr = getString(AppResources.StringRes.coupon_lot_count2, couponItem.getPrice());
            }
        }
        useCouponCountTV.setText(couponCountStr);
        Button useCouponBtn = (Button)rootView.findViewById(AppResources.IdRes.useCouponBtn);
        // A price of "0" means no uses are left, so the button gets the used drawable and is
        // disabled. Any type other than "1" or "2" behaves like "1".
        if(useCouponType.equals("1")){
            isPresent = false;
            if(!couponItem.getPrice().equals("0")){
                useCouponBtn.setBackgroundResource(AppResources.DrawableIds.coupon_use_btn1);
            }else{
                useCouponBtn.setBackgroundResource(AppResources.DrawableIds.coupon_used_btn);
                useCouponBtn.setEnabled(false);
            }
        } else if (useCouponType.equals("2")){
            isPresent = true;
            if(!couponItem.getPrice().equals("0")){
                useCouponBtn.setBackgroundResource(AppResources.DrawableIds.coupon_use_btn3);
            }else{
                useCouponBtn.setBackgroundResource(AppResources.DrawableIds.coupon_used_btn);
                useCouponBtn.setEnabled(false);
            }
        } else {
            isPresent = false;
            if(!couponItem.getPrice().equals("0")){
                useCouponBtn.setBackgroundResource(AppResources.DrawableIds.coupon_use_btn1);
            }else{
                useCouponBtn.setBackgroundResource(AppResources.DrawableIds.coupon_used_btn);
                useCouponBtn.setEnabled(false);
            }
        }
        NetworkImageView badgeNIV = (NetworkImageView)rootView.findViewById(AppResources.IdRes.badgeNIV);
        String image = couponItem.getPriceTax();
        // A non-empty priceTax is treated as a badge image URL. Showing the badge also removes the
        // padding view.
        if(image != null && !image.equals("")){
            badgeNIV.setVisibility(View.VISIBLE);
            badgeNIV.setImageUrl(couponItem.getPriceTax(), new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
            rootView.findViewById(AppResources.IdRes.paddingView).setVisibility(View.GONE);
        }
        couponCode = couponItem.getColor();
        requiresUseDialog = (couponItem.getStock() != null && couponItem.getStock().equals("1")) ? true : false;
        // The inline code field is hidden when there is no code, or when the confirmation dialog
        // will ask for the code instead. When it is shown, its text is cleared so an earlier entry
        // does not remain after a refresh.
        if(couponCode == null || couponCode.equals("") || requiresUseDialog){
            couponCodeLayout.setVisibility(View.GONE);
        }else{
            couponCodeLayout.setVisibility(View.VISIBLE); 
            EditText couponCodeET = (EditText)rootView.findViewById(AppResources.IdRes.couponCodeET);
            couponCodeET.setText("");
        }
        // The links are rebuilt first, and the splash is hidden only after all content is bound.
        addLinkButtons();
        splashView.setVisibility(View.GONE);
    }
    /**
     * Holds the tag Bundle of the link row tapped most recently.
     */
    Bundle linkTag;
    public View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the entry Bundle that addLinkButtons attached to the row, so link_url
            // comes straight from the coupon's entries.
            linkTag = (Bundle)v.getTag();
            String linkUrl = (String)linkTag.get("link_url");
            if(linkUrl != null && !linkUrl.equals("")){
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(linkUrl));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can open this link, so the tap is ignored.
                }
            }
        }
    };

    /**
     * Rebuilds the link area from the item. removeAllViews runs first, so repeated refreshViews
     * calls do not stack duplicate rows.
     */
    private void addLinkButtons() {
        LinearLayout couponLinkLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.contentListLL);
        couponLinkLayout.removeAllViews();
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        int textSize = (int)getActivity().getResources().getDimension(AppResources.DimenIds.textsize14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int)getActivity().getResources().getDimension(AppResources.DimenIds.margin14dp);
        if(couponItem.getEntries() != null && couponItem.getEntries().size() != 0){
            couponLinkLayout.setVisibility(View.VISIBLE);
            for (Bundle bl : couponItem.getEntries()) {
                String linkTitle = (String)bl.get("link_title");
                String linkUrl = (String)bl.get("link_url");
                // Entries without a URL are skipped. An entry without a title uses its URL as the
                // label.
                if(linkUrl == null || linkUrl.length() == 0){
                    continue;
                }
                if(linkTitle == null){
                    if(linkUrl != null){
                        linkTitle = linkUrl;
                    }
                }
                // Each row carries its own Bundle as its tag, so one shared listener can open the
                // right link.
                LinearLayout itemButtonL = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list_link, null);
                itemButtonL.setTag(bl);
                itemButtonL.setOnClickListener(linkClickListener);
                itemButtonL.setBackgroundResource(AppResources.DrawableIds.link_btn_waku);
                TextView titleText = (TextView) itemButtonL.findViewById(AppResources.IdRes.text1);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                titleText.setText(linkTitle);
                ImageButton ibLink = (ImageButton)itemButtonL.findViewById(AppResources.IdRes.ic_link);
                Drawable dLink = getResources().getDrawable(AppResources.DrawableIds.ic_link);
                dLink = DrawableHelper.tintDrawable(context, dLink, iconColorTag5);
                ibLink.setImageDrawable(dLink);
                couponLinkLayout.addView(itemButtonL, lp);
            }
        }
        // Adds a phone row when fallbackName is non-empty. Its tag is that number string, its
        // label comes from displayName, and telClickListener reads the tag.
        if(couponItem.getFallbackName() != null && !couponItem.getFallbackName().equals("")){
            couponLinkLayout.setVisibility(View.VISIBLE);
            LinearLayout itemButtonL = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list_link, null);
            itemButtonL.setTag(couponItem.getFallbackName());
            itemButtonL.setOnClickListener(telClickListener);
            itemButtonL.setBackgroundResource(AppResources.DrawableIds.link_btn_waku);
            TextView titleText = (TextView) itemButtonL.findViewById(AppResources.IdRes.text1);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleText.setText(couponItem.getDisplayName());
            ImageButton ibTel = (ImageButton)itemButtonL.findViewById(AppResources.IdRes.ic_link);
            Drawable dTel = getResources().getDrawable(AppResources.DrawableIds.ic_tel);
            dTel = DrawableHelper.tintDrawable(context, dTel, iconColorTag5);
            ibTel.setImageDrawable(dTel);
            couponLinkLayout.addView(itemButtonL, lp);
        }
    }

    public View.OnClickListener telClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tel = (String)v.getTag(); 
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // Underscores are removed before dialing. For example, "03_1234_5678" becomes
            // "tel:0312345678". ACTION_DIAL opens the dialer with the number but does not place
            // the call.
            intent.setData(Uri.parse("tel:" + tel.replace("_", "")));
            startActivity(intent);
        }
    };

    /**
     * Builds the redemption confirmation dialog from the current couponItem and the state set by
     * refreshViews.
     */
    public void showUseDialog(){
        ACListItem item = couponItem;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ScrollView view = (ScrollView)inflater.inflate(AppResources.LayoutRes.dialog_coupon_use, null);
        TextView attention_text1 = (TextView)view.findViewById(AppResources.IdRes.attention_text1);
        TextView attention_text2 = (TextView)view.findViewById(AppResources.IdRes.attention_text2);
        TextView attention_text3 = (TextView)view.findViewById(AppResources.IdRes.attention_text3);
        String useCoponStr = "";
        // The ticket-issuing verb is used in present mode and the plain "use" verb otherwise. The
        // chosen verb is inserted into each attention string.
        if(isPresent){
            useCoponStr = "発券";
        }else{
            useCoponStr = "使用";
        }
        // Daily coupons get two lines with the first in red. Other coupons get three lines with
        // the middle one in red.
        if(item.getSize().equalsIgnoreCase("daily")){
            attention_text1.setText(getResources().getString(AppResources.StringRes.coupon_attention_text1, useCoponStr));
            attention_text1.setTextColor(Color.RED);
            attention_text2.setText(getResources().getString(AppResources.StringRes.coupon_attention_text2, useCoponStr));
            attention_text2.setTextColor(Color.BLACK);
            attention_text3.setVisibility(View.GONE);
        }else{
            attention_text1.setText(getResources().getString(AppResources.StringRes.coupon_attention_text3, useCoponStr));
            attention_text1.setTextColor(Color.BLACK);
            attention_text2.setText(getResources().getString(AppResources.StringRes.coupon_attention_text4, useCoponStr));
            attention_text2.setTextColor(Color.RED);
            attention_text3.setText(getResources().getString(AppResources.StringRes.coupon_attention_text5, useCoponStr));
            attention_text3.setTextColor(Color.BLACK);
            attention_text3.setVisibility(View.VISIBLE);
        }
        EditText couponCodeET = null;
        LinearLayout couponCodeLL = (LinearLayout)view.findViewById(AppResources.IdRes.couponCodeLL);
        // A code field appears only when a code is required. Otherwise couponCodeET stays null, OK
        // passes an empty string, and useCoupon accepts it because couponCode is empty.
        if(couponCode == null || couponCode.equals("")){
            couponCodeLL.setVisibility(View.GONE);
        }else{
            couponCodeLL.setVisibility(View.VISIBLE);
            couponCodeET = (EditText)view.findViewById(AppResources.IdRes.couponCodeET);
        }
        
        // Present coupons also show their usage conditions, taken from iconUrl as in
        // showPresentDialog.
        if(isPresent){
            //Present
            String couponConditions = item.getIconUrl();
            LinearLayout couponConditionsLL = (LinearLayout)view.findViewById(AppResources.IdRes.couponConditionsLL);
            couponConditionsLL.setVisibility(View.VISIBLE);
            TextView coupon_usage_conditions = (TextView)view.findViewById(AppResources.IdRes.coupon_usage_conditions);
            coupon_usage_conditions.setText(couponConditions);
        }
        useDialog = new AlertDialog.Builder(getActivity()).setView(view).create();   

        // couponCodeET is reassigned above, so the anonymous listener captures this unchanging
        // copy instead.
        EditText codeEdit = couponCodeET;
        Button btnOK = (Button)view.findViewById(AppResources.IdRes.useCouponBtn);
        if(isPresent){
            btnOK.setBackgroundResource(AppResources.DrawableIds.coupon_use_btn3);
        }
        Button btnCancel = (Button)view.findViewById(AppResources.IdRes.cancelBtn);

        btnOK.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String code = "";
                if(codeEdit != null){
                    code = codeEdit.getText().toString().trim();
                    // An empty entry closes the dialog before the prompt appears, so the user has
                    // to press the use button again.
                    if(code.equals("")){
                        useDialog.cancel();
                        DialogHelper.showTextDialog(getActivity(), "", "クーポンコード入力してください。", null);
                        return;
                    }
                }
                // The dialog is closed before the request is sent. The code check itself happens
                // in useCoupon.
                useDialog.cancel();
                useCoupon(code);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                useDialog.cancel();
            }
        });
        useDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created.
        if (container == null) {
            return null;
        }
        rootView = (ViewGroup)inflater.inflate(AppResources.LayoutRes.fragment_detail_coupon, container, false);
        splashView = (RelativeLayout)rootView.findViewById(AppResources.IdRes.splash);
        couponCodeLayout = (LinearLayout)rootView.findViewById(AppResources.IdRes.couponCodeLL);

        ((Button)rootView.findViewById(AppResources.IdRes.useCouponBtn)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if(requiresUseDialog){        
                    // Skips opening a dialog while the previous use dialog is still showing, so
                    // repeated taps do not stack dialogs.
                    if(useDialog == null || !useDialog.isShowing()){
                        showUseDialog();    
                    }
                }else{
                    String inputCode = "";
                    // The inline field is read only when a code is required. An empty entry stops
                    // here with a prompt and sends no request.
                    if(couponCode != null && !couponCode.equals("")){
                        inputCode = ((EditText) rootView.findViewById(AppResources.IdRes.couponCodeET)).getText().toString().trim();
                        if(inputCode.equals("")){
                            DialogHelper.showTextDialog(getActivity(), "", "クーポンコード入力してください。", null);
                            return;
                        }
                    }
                    useCoupon(inputCode);    
                }
                
            }
        });
        
        // Page, title bar and color styling run only after rootView and its children exist.
        openPage(arguments.getString("pageTitle"));
        setTitleBar();
        applyTextColors(rootView);
        applyBackgroundToGroup(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActionBarActivity) getActivity()).onFragmentStart();
        
        // The use type is read again on each start. onListLoaded may replace it once a fetched
        // list arrives.
        useCouponType = arguments.getString("couponUseType");
        
        // A stored item is rendered at once. Without one, a list is requested and handled in
        // onListLoaded.
        couponItem = (ACListItem) arguments.getParcelable("item");
        if (couponItem != null) {
            refreshViews();
        } else {
            ApiConstants.ApiMethod apiMethod = null;
            Map<String, String> params = null;
            String screenId = arguments.getString("pageId");
            // The shop endpoint is used only with a non-empty page id that is not the general
            // coupon screen and a non-empty shop id. For example, a general coupon page id with a
            // shop id still uses the general endpoint without parameters.
            if(screenId != null && !screenId.equals("") && !screenId.equals(ApiConstants.ScreenId.COUPON.getCode()) && arguments.getString("shopId") != null && !arguments.getString("shopId").equals("")){
                String shopCode = arguments.getString("shopId");
                params = new HashMap<String, String>();
                params.put(ApiConstants.RequestParam.shop_id.toString(), shopCode);
                apiMethod = ApiConstants.ApiMethod.shop_coupon;
            }else{
                apiMethod = ApiConstants.ApiMethod.coupon;
            }
            // The splash view is passed as the progress view for the request and is hidden again
            // in refreshViews.
            requestListWithProgress(apiMethod, params, splashView);
        }
    }
}
