/*
 * Shows a stamp card screen: a grid of held stamp icons over a card background image, a list of
 * benefits bought with tickets, expiry dates and share buttons. onStampLoaded overrides a
 * base-class callback. It stores each Stamp it receives and rebuilds every view from it in
 * updateStampCard. onStart sends the first stamp__info request, and QR scans, PIN entry and ticket
 * use send further requests through requestStamp. QR results arrive as a broadcast handled by
 * scanReceiver, which onCreate registers and onDestroy unregisters. The icon and card images are
 * fetched with Volley when no cache file exists, saved to a file and decoded into drawables that
 * the inner adapter and grid share.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.AnimIds;
import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.DrawableIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.Stamp;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.view.ACNetworkImageView1;

public class StampCardFragment extends BaseRequestFragment {

    /**
     * Records the cache file names of downloaded images under savedStampCardIconName and
     * savedStampCardImgName; assigned in onCreateView.
     */
    private SharedPreferences preferences;

    private GridView stampGrid;
    private StampImageAdapter adapter;
    /**
     * Root of the inflated layout; most views are looked up from it again on each redraw rather
     * than kept in fields.
     */
    private ViewGroup rootView;
    private LinearLayout benefitLayout;
    private LinearLayout benefitParentLayout;
    private LinearLayout shareLayout;
    private LinearLayout attentionLayout;

    /**
     * Latest Stamp passed to onStampLoaded; null until the first load, which is how onStart
     * chooses between requesting stamp__info and redrawing from this copy.
     */
    private Stamp stamp;
    /**
     * Number of held stamps drawn in the grid, set in loadStampIcon (1 in preview); onCreateView
     * hands its current value to each new adapter.
     */
    private int stampCount = 0;
    /**
     * Built by applyStampIcon from the cached icon file and shared by every grid cell and the
     * stamp-get dialog; while it is null, loadStampIcon goes to the cache or the network.
     */
    private Drawable stampIconDrawable;
    /**
     * Card image already scaled to the grid width; once set, loadStampBackground reuses it instead
     * of decoding the cache file again.
     */
    private Drawable stampBackgroundDrawable;

    /**
     * Covers the screen until updateStampCard hides it at the end; it is also passed along with
     * the first stamp__info request in onStart.
     */
    private RelativeLayout splashLayout;
    private TextView attentionText;

    /**
     * Turns the decoded QR text broadcast under the package-specific STAMP_QRCODE action into a
     * stamp request, going through the PIN dialog first when the card requires a PIN.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            // The scanned text travels in the CODE_TEXT extra.
            final String scan_code = bundle.getString("CODE_TEXT");

            // A use_pincode value of "1" defers the request until a four-character PIN is entered;
            // any other value sends the scan code alone with stamp__get.
            if (stamp.getUsePincode().equals("1")) {
                showPinDialog(scan_code);
            } else {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put(ApiConstants.RequestParam.scan_code.toString(), scan_code);
                requestStamp(ApiConstants.ApiMethod.stamp__get, paramMap, null);
            }
        }
    };

    /**
     * Ratio of the grid's real width to the designed card width, computed in layoutStampGrid and
     * applied to all grid paddings and stamp sizes; it stays 1.0 until that first layout, which is
     * the value the adapter constructor reads.
     */
    private float scale = 1.0f;
    // share_text の4番目の引数 (追加テキスト)
    private String shareExtraText = "";

    /**
     * Sizes the grid to the designed card proportions: the height for this goal count is scaled by
     * the same factor as the width, then column count, paddings, spacings and stamp size are
     * picked from the count. updateStampCard runs it inside post() because getWidth() is 0 before
     * the grid is laid out.
     */
    private void layoutStampGrid(int stampCount) {
        final int baseWidth = getResources().getDimensionPixelSize(DimenIds.stamp_card_width_size);
        final int baseHeight = getStampCardHeight(stampCount);

        // Example: a grid 1080 px wide over a designed width of 720 px gives scale 1.5, so a
        // designed height of 600 px becomes 900 px.
        scale = (float) stampGrid.getWidth() / baseWidth;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(stampGrid.getWidth(), (int) (baseHeight * scale));
        params.addRule(RelativeLayout.BELOW, IdRes.stampCardTitleTV);
        stampGrid.setLayoutParams(params);

        int padding = 0;
        int hspacing = 0;
        int vpadding = 0;
        int vspacing = 0;
        int stampSize = 0;
        // Divisibility is tested in the order 5, 4, 3, so 15 and 20 get 5 columns, 8 and 12 get 4,
        // and 6 or 9 get 3; a count divisible by none of them passes 0 for every padding, spacing
        // and size and leaves the column count as it was.
        if (stampCount % 5 == 0) {
            stampGrid.setNumColumns(5);
            padding = (int) (getResources().getDimensionPixelSize(DimenIds.space_11dp) * scale);
            // With five columns the side padding and the horizontal spacing share one value.
            hspacing = padding;
            vpadding = (int) (getResources().getDimensionPixelSize(DimenIds.space_26dp) * scale);
            vspacing = (int) (getResources().getDimensionPixelSize(DimenIds.space_10dp) * scale);
            stampSize = (int) (getResources().getDimensionPixelSize(DimenIds.stamp_size) * scale);
        } else if (stampCount % 4 == 0) {
            stampGrid.setNumColumns(4);
            padding = (int) (getResources().getDimensionPixelSize(DimenIds.space_38dp) * scale);
            hspacing = (int) (getResources().getDimensionPixelSize(DimenIds.space_12dp) * scale);
            vpadding = (int) (getResources().getDimensionPixelSize(DimenIds.space_26dp) * scale);
            vspacing = (int) (getResources().getDimensionPixelSize(DimenIds.space_10dp) * scale);
            stampSize = (int) (getResources().getDimensionPixelSize(DimenIds.stamp_size) * scale);
        } else if (stampCount % 3 == 0) {
            stampGrid.setNumColumns(3);
            padding = (int) (getResources().getDimensionPixelSize(DimenIds.space_40dp) * scale);
            hspacing = (int) (getResources().getDimensionPixelSize(DimenIds.space_10dp) * scale);
            vpadding = (int) (getResources().getDimensionPixelSize(DimenIds.space_25dp) * scale);
            vspacing = (int) (getResources().getDimensionPixelSize(DimenIds.space_10dp) * scale);
            // Three columns use the larger stamp_size2 cell instead of stamp_size.
            stampSize = (int) (getResources().getDimensionPixelSize(DimenIds.stamp_size2) * scale);
        }

        stampGrid.setPadding(padding, vpadding, padding, vpadding);
        stampGrid.setVerticalSpacing(vspacing);
        stampGrid.setHorizontalSpacing(hspacing);
        // Passing the size to the adapter redraws every cell at the scaled size.
        adapter.setStampSize(stampSize);
    }

    /**
     * Maps a goal count to its designed card height in pixels; only the exact counts listed have a
     * height, e.g. 20 selects stampcard_height_5_4, the fourth of the five-column heights.
     */
    private int getStampCardHeight(int stampCount) {
        int ret = 0;
        if (stampCount == 5) { //stampcard（5段）（1）
            ret = DimenIds.stampcard_height_5_1;
        } else if (stampCount == 10) { //stampcard（5段）（2）
            ret = DimenIds.stampcard_height_5_2;
        } else if (stampCount == 15) { //stampcard（5段）（3）
            ret = DimenIds.stampcard_height_5_3;
        } else if (stampCount == 20) { //stampcard（5段）（4）
            ret = DimenIds.stampcard_height_5_4;
        } else if (stampCount == 25) { //stampcard（5段）（5）
            ret = DimenIds.stampcard_height_5_5;
        } else if (stampCount == 30) { //stampcard（5段）（6）
            ret = DimenIds.stampcard_height_5_6;
        } else if (stampCount == 4) { //stampcard（4段） (1)
            ret = DimenIds.stampcard_height_4_1;
        } else if (stampCount == 8) { //stampcard（4段） (2)
            ret = DimenIds.stampcard_height_4_2;
        } else if (stampCount == 12) { //stampcard（4段） (3)
            ret = DimenIds.stampcard_height_4_3;
        } else if (stampCount == 16) { //stampcard（4段） (4)
            ret = DimenIds.stampcard_height_4_4;
        } else if (stampCount == 3) { //stampcard（3段） (1)
            ret = DimenIds.stampcard_height_3_1;
        } else if (stampCount == 6) { //stampcard（3段） (2)
            ret = DimenIds.stampcard_height_3_2;
        } else if (stampCount == 9) { //stampcard（3段） (3)
            ret = DimenIds.stampcard_height_3_3;
        }
        return getResources().getDimensionPixelSize(ret);
    }

    @Override
    public void onStampLoaded(Stamp bundle) {
        this.stamp = bundle;
        updateStampCard();
    }

    /**
     * True when every entry is 0, and also for an empty array; applied to permission grant
     * results, where PackageManager.PERMISSION_GRANTED is 0, so it means every requested
     * permission was granted.
     */
    public boolean allZero(int[] p) {
        for (int i : p) {
            if (i != 0) return false;
        }
        return true;
    }

    /**
     * Asks the user to confirm spending tickets on the benefit with the given id; confirming
     * closes the dialog and sends stamp__use_ticket with benefit_id, while cancelling only closes
     * it.
     */
    public void showUseTicketDialog(final String id) {

        LinearLayout layToCust = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                LayoutRes.dialog_stamp_useticket, null);

        Dialog alertDialog = new AlertDialog.Builder(getActivity()).setView(layToCust).create();
        final Button useTicketBtn = (Button) layToCust.findViewById(IdRes.useticketBtn);
        final Button cancelBtn = (Button) layToCust.findViewById(IdRes.cancelBtn);
        useTicketBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();

                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put(ApiConstants.RequestParam.benefit_id.toString(), id);

                requestStamp(ApiConstants.ApiMethod.stamp__use_ticket, paramMap, null);
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Collects a PIN for a scanned code that requires one, then sends stamp__get_with_pincode
     * carrying both the scan code and the PIN.
     */
    public void showPinDialog(final String scan_code) {
        LinearLayout layToCust = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                LayoutRes.dialog_edittext, null);

        final EditText pinEdit = (EditText) layToCust.findViewById(IdRes.edittext);

        // The keyboard request is posted to the EditText so it runs after the current focus change
        // has been handled and the view is attached to the dialog's window.
        pinEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pinEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.showSoftInput(pinEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        pinEdit.requestFocus();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder
                .setTitle("PINコード")
                .setView(layToCust)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The keyboard is hidden first, so it also closes when the PIN is rejected
                    // below.
                    public void onClick(DialogInterface dialog, int id) {
                        ((InputMethodManager) getActivity().getSystemService(
                                getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                pinEdit.getWindowToken(), 0);

                        // Trimming keeps surrounding spaces from counting toward the four
                        // characters.
                        String pin_code = pinEdit.getText().toString().trim();
                        // Anything but exactly four characters, e.g. "123" or "12345", returns
                        // without a request; the dialog still closes because AlertDialog buttons
                        // dismiss it after their listener runs.
                        if (pin_code.equals("") || pin_code.length() != 4)
                            return;

                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put(ApiConstants.RequestParam.scan_code.toString(), scan_code);
                        paramMap.put(ApiConstants.RequestParam.pin_code.toString(), pin_code);

                        requestStamp(ApiConstants.ApiMethod.stamp__get_with_pincode, paramMap, null);
                        dialog.cancel();

                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Requests CAMERA with request code 101, the code onRequestPermissionsResult checks before
     * opening the scanner.
     */
    public void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 101);
    }

    /**
     * Rebuilds the screen from the current stamp in order: benefit rows, icons or the stamp-get
     * dialog depending on the status code, the guide button and share row, the attention note, the
     * card background and grid layout, the title, the expiry section and the expired banners, then
     * hides the splash. It runs from onStampLoaded and from onStart when a stamp is already held,
     * so benefit rows are cleared first to avoid duplicates.
     */
    public void updateStampCard() {
        benefitLayout.removeAllViews();

        String stampExpire = stamp.getStampExpireDate();
        String ticketExpire = stamp.getTicketExpireDate();
        // isOver holds the stamp-expired flag and isStamp the ticket-expired flag.
        Boolean isOver = stamp.getStampExpired();
        Boolean isStamp = stamp.getTicketExpired();
        // The goal count sizes and titles the card, while the held count is read separately in
        // loadStampIcon; final so the posted layout runnable can use it.
        final int stampCount = stamp.getGoalStamp();

        // A null or empty benefit list adds no rows, which hides the benefit section just below.
        if (stamp.getBenefits() != null && stamp.getBenefits().size() != 0) {
            // One loader for all benefit images in this pass, backed by the shared BitmapCache.
            ImageLoader imageLoader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance());

            for (int i = 0; i < stamp.getBenefits().size(); i++) {
                final Bundle info = stamp.getBenefits().get(i);
                LinearLayout itemView = (LinearLayout) LinearLayout.inflate(getActivity(),
                        LayoutRes.item_benifit, null);
                TextView countTV = (TextView) itemView.findViewById(IdRes.benifitCountTV);
                TextView nameTV = (TextView) itemView.findViewById(IdRes.benifitNameTV);
                ACNetworkImageView1 imageIV = (ACNetworkImageView1) itemView
                        .findViewById(IdRes.benifitImageIV);
                Button useBtn = (Button) itemView.findViewById(IdRes.benifitUseBtn);

                countTV.setText(getString(StringRes.ticket, info.getString("use_ticket")));
                nameTV.setText(info.getString("benefit_name"));
                imageIV.loadImage(info.getString("image"), imageLoader);
                // The benefit id is kept in the button's tag so the listener reads it back from
                // the clicked view.
                useBtn.setTag(info.getString("benefit_id"));
                useBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // disable in preview mode
                        if (AppConfig.isPreview) {
                            DialogHelper.showTextDialog(getActivity(), null,
                                    getString(StringRes.disable_in_preview), null);
                            return;
                        }

                        showUseTicketDialog((String) v.getTag());
                    }
                });

                // Outside preview the use button is disabled when tickets have expired or when the
                // benefit costs more tickets than are held: use_ticket "3" against hold ticket "2"
                // disables it, "2" against "2" leaves it usable. In preview the comparison is
                // against 99, the same count updateTicketCount shows there.
                if (!AppConfig.isPreview) {
                    if (!isStamp) {
                        if (Integer.parseInt(info.getString("use_ticket")) > Integer
                                .parseInt(stamp.getHoldTicket())) {
                            // Disabling here means not clickable plus the greyed stamp_btn_use1_2
                            // background.
                            useBtn.setClickable(false);
                            useBtn.setBackgroundResource(DrawableIds.stamp_btn_use1_2);
                        }
                    } else {
                        useBtn.setClickable(false);
                        useBtn.setBackgroundResource(DrawableIds.stamp_btn_use1_2);
                    }
                } else {
                    if (Integer.parseInt(info.getString("use_ticket")) > 99) {
                        useBtn.setClickable(false);
                        useBtn.setBackgroundResource(DrawableIds.stamp_btn_use1_2);
                    }
                }
                // The last row hides its divider line.
                if (i == stamp.getBenefits().size() - 1)
                    itemView.findViewById(IdRes.line).setVisibility(View.GONE);

                benefitLayout.addView(itemView);
            }
        }

        if (benefitLayout.getChildCount() == 0) {
            benefitParentLayout.setVisibility(View.GONE);
        }
        // Status "1" draws the held stamps and ticket count at once; "20" and "21" first show the
        // stamp-get dialog, whose cancel handler loads the icons, so the grid is filled only after
        // that dialog closes. Other codes draw neither.
        if (stamp.getStatusCode().equals("1")) {
            loadStampIcon();
            updateTicketCount();
        } else if (stamp.getStatusCode().equals("20") || stamp.getStatusCode().equals("21")) {
            showStampGetDialog();
        }

        // The guide button was added to the custom action bar by addGuideButton in onStart; it is
        // found here by id and shown only when stamp types exist.
        View actionbarLayout = getActivity().getActionBar()
                .getCustomView();
        Button stamp_guide = (Button) ((RelativeLayout) actionbarLayout
                .findViewById(IdRes.actionbarRightRl))
                .findViewById(IdRes.btn_stamp_guide);
        List<Bundle> variants = stamp.getStampTypes();
        if (variants == null || variants.size() == 0)
            removeGuideButton();
        else {
            stamp_guide.setVisibility(View.VISIBLE);

            for (int i = 0; i < variants.size(); i++) {
                Bundle m = variants.get(i);
                // A stamp type with type_code "3" reveals the share row, with its gain_stamp value
                // in the text.
                if (m.getString("type_code").equals("3")) {
                    ((TextView) shareLayout.findViewById(IdRes.shareTV)).setText(
                            getString(StringRes.share_getstamp, m.getString("gain_stamp")));
                    shareLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // The attention block is shown only for a non-null, non-empty note.
        if (stamp.getAttention() != null && !stamp.getAttention().equals("")) {
            attentionText.setText(stamp.getAttention());
            attentionLayout.setVisibility(View.VISIBLE);
        }

        loadStampBackground();
        // Layout waits for post() so the grid has its measured width, which layoutStampGrid needs
        // to compute scale.
        stampGrid.post(new Runnable() {

            @Override
            public void run() {
                layoutStampGrid(stampCount);
            }
        });
        ((TextView) rootView.findViewById(IdRes.stampCardTitleTV)).setText(
                getString(StringRes.stamp_card_title, String.valueOf(stampCount)));

        // Dates are shown only when a stamp expiry date exists; without one the whole expiry area
        // is replaced by the no-expiry row, even if a ticket expiry date is set.
        if (stampExpire != null && !stampExpire.equals("")) {
            ((TextView) rootView.findViewById(IdRes.stampExpireTV)).setText(AppUtils
                    .formatDateJapanese(stampExpire));
            if (isOver) { //スタンプ取得上限に行ってしまった（期限切れ）だったら文字色をグレーに
                ((TextView) rootView.findViewById(IdRes.stampExpireTV)).setTextColor(Color.GRAY);
            }

            if (ticketExpire != null && !ticketExpire.equals("")) {
                ((TextView) rootView.findViewById(IdRes.ticketExpireTV)).setText(AppUtils
                        .formatDateJapanese(ticketExpire));
            } else {
                // Without a ticket expiry date the no_expire text is shown in black and the
                // trailing ticketExpireEndTV label is hidden.
                TextView noExpireTV = (TextView) rootView.findViewById(IdRes.ticketExpireTV);
                noExpireTV.setText(getString(StringRes.no_expire));
                noExpireTV.setTextColor(Color.BLACK);
                rootView.findViewById(IdRes.ticketExpireEndTV).setVisibility(View.GONE);
            }
            if (isStamp) { //チケットの利用期限を過ぎてたらグレーに
                ((TextView) rootView.findViewById(IdRes.ticketExpireTV)).setTextColor(Color.GRAY);
            }
        } else { //スタンプ期間、チケット期間なし
            rootView.findViewById(IdRes.stampExpireLL).setVisibility(View.GONE);
            rootView.findViewById(IdRes.ticketExpireLL).setVisibility(View.GONE);
            rootView.findViewById(IdRes.noExpireLL).setVisibility(View.VISIBLE);
        }

        // An expired stamp period shows the expired banner, makes the QR button unclickable with
        // its off background and swaps the stamp-get image for its off version.
        if (isOver) {
            ((LinearLayout) rootView.findViewById(IdRes.expireStampLL)).setVisibility(View.VISIBLE);
            Button qrBtn = (Button) rootView.findViewById(IdRes.qrBtn);
            qrBtn.setClickable(false);
            qrBtn.setBackgroundResource(DrawableIds.stamp_btn_qr_off);
            ((ImageView) rootView.findViewById(IdRes.stampGetIV))
                    .setImageResource(DrawableIds.stamp_get_off);
        }
        // Expired tickets get their own banner.
        if (isStamp) {
            ((LinearLayout) rootView.findViewById(IdRes.expireTicketLL)).setVisibility(View.VISIBLE);
        }
        // Hiding the splash last keeps the cover up until every part above has been set.
        splashLayout.setVisibility(View.GONE);
    }

    /**
     * Passes the held count to the adapter and makes sure the icon drawable exists: an existing
     * drawable only triggers a redraw, a cached file is decoded at once, and otherwise the image
     * is fetched, written to the cache file and then decoded.
     */
    public void loadStampIcon() {
        stampCount = AppConfig.isPreview ? 1 : Integer.parseInt(stamp.getHoldStamp());
        // Status "21" passes true, which sets the adapter's filledCount to 0 so every stamp
        // animates.
        adapter.setStampCount(stamp.getStatusCode().equals("21"), stampCount);
        if (stampIconDrawable == null) {
            if (stamp != null && !stamp.getIconImage().equals("")) {
                final String cacheFileName = AppUtils.getCacheFileName(stamp.getIconImage());
                if (AppUtils.fileExists(cacheFileName, getActivity())) {
                    applyStampIcon();
                } else {
                    // Volley may call onResponse right away with a null bitmap before the download
                    // ends; applyStampIcon then finds no cache file and returns, and the later
                    // call carrying the bitmap saves and applies it. Download errors are ignored,
                    // so cells stay without an icon.
                    new ImageLoader(getRequestQueue(), BitmapCache.getInstance()).get(stamp.getIconImage(),
                            new ImageListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }

                                @Override
                                public void onResponse(ImageContainer response, boolean isRespDone) {
                                    if (response.getBitmap() != null) {
                                        if (AppUtils.saveBitmap(cacheFileName, response.getBitmap(),
                                                getActivity())) {
                                            // The file name is recorded only when saving the
                                            // bitmap succeeded.
                                            preferences
                                                    .edit()
                                                    .putString("savedStampCardIconName",
                                                            cacheFileName).commit();
                                        }
                                    }
                                    applyStampIcon();
                                }
                            });
                }
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action name is built from the package name, e.g. a package a.b listens for
        // a.b.STAMP_QRCODE.
        IntentFilter intentFilter = new IntentFilter(getActivity().getPackageName()
                + ".STAMP_QRCODE");
        // only this app may send the scan result
        getActivity().registerReceiver(scanReceiver, intentFilter,
                getActivity().getPackageName() + ".permission.APP_BROADCAST", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null container means the fragment has no place in the layout, so no view is created.
        if (container == null)
            return null;

        preferences = getActivity().getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_stamp, container, false);

        benefitLayout = (LinearLayout) rootView.findViewById(IdRes.benefitLL);
        benefitParentLayout = (LinearLayout) rootView.findViewById(IdRes.benefitParentLL);
        stampGrid = (GridView) rootView.findViewById(IdRes.stampCard);
        // The adapter starts from the fragment's stampCount, 0 on a first creation, and is
        // refilled by loadStampIcon.
        adapter = new StampImageAdapter(getActivity(), stampCount);
        stampGrid.setAdapter(adapter);

        ((Button) rootView.findViewById(IdRes.qrBtn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // disable in preview mode
                if (AppConfig.isPreview) {
                    DialogHelper.showTextDialog(getActivity(), null,
                            getString(StringRes.disable_in_preview), null);
                    return;
                }
                // Without camera permission the scanner is not started here;
                // onRequestPermissionsResult starts it once every requested permission is granted.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {

                    requestCameraPermission();
                } else {

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), com.jwetherell.quick_response_code.CaptureActivity.class);
                    // Started on the activity with request code 12007, so the scan result goes to
                    // the activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 12007);
                }
            }
        });

        ((Button) rootView.findViewById(IdRes.facebookBtn))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // disable in preview mode
                        if (AppConfig.isPreview) {
                            DialogHelper.showTextDialog(getActivity(), null,
                                    getString(StringRes.disable_in_preview), null);
                            return;
                        }

                        // Opens the share page for the store listing with ACTION_VIEW, in a
                        // browser or any app that handles the link.
                        Uri uri = Uri
                                .parse("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=com.example.stampcard");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

        ((Button) rootView.findViewById(IdRes.twitterBtn))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // disable in preview mode
                        if (AppConfig.isPreview) {
                            DialogHelper.showTextDialog(getActivity(), null,
                                    getString(StringRes.disable_in_preview), null);
                            return;
                        }

                        // The share text is share_text filled with the app name, two store pages
                        // and shareExtraText, URL-encoded into the text parameter.
                        Uri uri = Uri.parse("http://twitter.com/share?text="
                                + URLEncoder.encode(getString(StringRes.share_text,
                                getAppInfo().getAppName(),
                                "https://itunes.apple.com/jp/app/id1000000000",
                                "https://play.google.com/store/apps/details?id=com.example.stampcard",
                                shareExtraText)));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

        applyBackgroundToGroup(rootView);
        applyTextColors(rootView);

        // These views are looked up before onStart runs, which is where updateStampCard first
        // reads them.
        shareLayout = (LinearLayout) rootView.findViewById(IdRes.shareLL);
        attentionLayout = (LinearLayout) rootView.findViewById(IdRes.attentionLL);
        attentionText = (TextView) rootView.findViewById(IdRes.attentionTV);
        splashLayout = (RelativeLayout) rootView.findViewById(IdRes.splash);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // fragment.
        getActivity().unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the button added in onStart, so coming back to this page does not stack a second
        // one in the shared action bar.
        removeGuideButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Opens the scanner only for request code 101 with non-empty, all-granted results; a
        // denial does nothing.
        if (requestCode == 101 && grantResults.length > 0 && allZero(grantResults)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), com.jwetherell.quick_response_code.CaptureActivity.class);
            getActivity().startActivityForResult(intent, 12007);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getBoolean returns false for a missing TAB key, so only pages flagged as tabs skip
        // setupNonTabPage.
        Boolean isTab = getArguments().getBoolean("TAB");
        if (isTab == null || isTab == false) {
            ((MainActionBarActivity) getActivity()).setupNonTabPage();
        }
        openPage(arguments.getString("pageTitle"));
        setTitleBar();

        // The guide button starts invisible; updateStampCard later shows it or removes it.
        addGuideButton();

        // The first start requests stamp__info, passing splashLayout; later starts redraw from the
        // stored stamp without a request.
        if (stamp == null) {
            requestStamp(ApiConstants.ApiMethod.stamp__info, null, splashLayout);
        } else {
            updateStampCard();
        }
    }

    /**
     * Same cache-or-download flow as loadStampIcon for the card image; the progress bar is hidden
     * when the image is applied, when the download fails, or when an existing drawable is reused.
     */
    public void loadStampBackground() {
        if (stampBackgroundDrawable == null) {
            if (stamp != null && !stamp.getCardImage().equals("")) {
                final String cacheFileName = AppUtils.getCacheFileName(stamp.getCardImage());
                if (AppUtils.fileExists(cacheFileName, getActivity())) {
                    applyStampBackground();
                } else {
                    new ImageLoader(getRequestQueue(), BitmapCache.getInstance()).get(stamp.getCardImage(),
                            new ImageListener() {

                                // A failed download only hides the progress bar, leaving the grid
                                // without a card background.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ((ProgressBar) rootView.findViewById(IdRes.stampCardProgressBar))
                                            .setVisibility(View.GONE);
                                }

                                @Override
                                public void onResponse(ImageContainer response, boolean isRespDone) {
                                    if (response.getBitmap() != null) {
                                        if (AppUtils.saveBitmap(cacheFileName, response.getBitmap(),
                                                getActivity())) {
                                            preferences.edit().putString("savedStampCardImgName", cacheFileName)
                                                    .commit();
                                        }
                                    }
                                    // As with the icon, an immediate null response finds no cached
                                    // file and applyStampBackground returns.
                                    applyStampBackground();
                                }
                            });
                }
            }
        } else {
            stampGrid.setBackgroundDrawable(stampBackgroundDrawable);
            ((ProgressBar) rootView.findViewById(IdRes.stampCardProgressBar))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Preview shows 99 tickets, matching the 99 limit used for benefit buttons.
     */
    public void updateTicketCount() {
        ((TextView) rootView.findViewById(IdRes.ticketTV)).setText(AppConfig.isPreview ? "99" : stamp
                .getHoldTicket());
    }

    /**
     * Adds an invisible text button with id btn_stamp_guide to the right side of the custom action
     * bar. Once a stamp is loaded, clicking it pushes a StampGuideFragment through the parent
     * NavigationFragment into containerFL. The new fragment carries the page title, the
     * STAMP_GUIDE screen id and the stamp.
     */
    public void addGuideButton() {
        Button button = new Button(getActivity());
        button.setId(IdRes.btn_stamp_guide);
        button.setVisibility(View.INVISIBLE);
        button.setText(StringRes.stamp_guide);
        // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid a
        // second conversion.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getActivity().getResources()
                .getDimension(DimenIds.textsize14));
        button.setTextColor(AppUtils.parseColorValue(textColor));

        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        // Borrows the theme's selectableItemBackground for standard touch feedback; the TypedArray
        // is recycled right after the drawable is read.
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        button.setBackgroundDrawable(drawableFromTheme);

        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (stamp == null)
                    return;

                Bundle bundle = new Bundle();
                bundle.putString("pageTitle", arguments.getString("pageTitle"));
                bundle.putString("pageId", ApiConstants.ScreenId.STAMP_GUIDE.getCode());
                bundle.putParcelable("stamp", stamp);

                StampGuideFragment fragment = new StampGuideFragment();
                fragment.setArguments(bundle);
                ((NavigationFragment) getParentFragment()).showFragment(fragment,
                        IdRes.containerFL, "", true);
            }
        });

        View actionbarLayout = getActivity().getActionBar()
                .getCustomView();
        RelativeLayout rightRL = (RelativeLayout) actionbarLayout
                .findViewById(IdRes.actionbarRightRl);
        rightRL.addView(button, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Removes the guide button by id when present, so calling it twice or before addGuideButton
     * does nothing.
     */
    public void removeGuideButton() {
        View actionbarLayout = getActivity().getActionBar()
                .getCustomView();
        RelativeLayout rightRL = (RelativeLayout) actionbarLayout
                .findViewById(IdRes.actionbarRightRl);
        Button button = ((Button) rightRL.findViewById(IdRes.btn_stamp_guide));
        if (button != null) {
            rightRL.removeView(button);
        }
    }

    /**
     * Shows the stamp-received dialog, with the stamp icon once it has been built. Closing it, by
     * its button or by back, goes through the cancel listener, which loads the icons and then
     * either chains the ticket dialog or marks the status handled.
     */
    public void showStampGetDialog() {
        RelativeLayout layToCust = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                LayoutRes.dialog_stamp_get, null);

        ImageView getstampIV = (ImageView) layToCust.findViewById(IdRes.getstampIV);
        if (stampIconDrawable != null)
            getstampIV.setImageDrawable(stampIconDrawable);

        final Dialog alertDialog = new AlertDialog.Builder(getActivity()).setView(layToCust)
                .create();
        final Button cancelBtn = (Button) layToCust.findViewById(IdRes.cancelBtn);

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        alertDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (stamp.getStatusCode().equals("21")) { // "21" also shows the ticket-get dialog afterwards
                    // loadStampIcon runs while the status is still "21", so every stamp animates;
                    // the ticket dialog opens 500 ms later on top of the redrawn grid.
                    loadStampIcon();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showTicketGetDialog();
                        }
                    }, 500);
                } else {
                    // loadStampIcon reads the status before it changes, so with "20" only stamps
                    // beyond the previous count animate.
                    loadStampIcon();
                    // Setting "1" keeps a later updateStampCard, e.g. from onStart, from showing
                    // this dialog again for the same stamp.
                    stamp.setStatusCode("1");
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the ticket-received dialog; closing it sets status "1" and refreshes the ticket count,
     * ending the "21" sequence.
     */
    public void showTicketGetDialog() {
        RelativeLayout layToCust = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                LayoutRes.dialog_ticket_get, null);

        final Dialog alertDialog = new AlertDialog.Builder(getActivity()).setView(layToCust)
                .create();
        final Button cancelBtn = (Button) layToCust.findViewById(IdRes.cancelBtn);

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        alertDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                stamp.setStatusCode("1");
                updateTicketCount();
            }
        });
        alertDialog.show();
    }

    /**
     * Decodes the cached icon file into stampIconDrawable and redraws the grid; returns without
     * change when the URL is null or the file cannot be loaded, as on the immediate null Volley
     * response.
     */
    public void applyStampIcon() {
        if (stamp.getIconImage() == null)
            return;

        Bitmap bitmap = AppUtils.loadBitmap(getActivity(),
                AppUtils.getCacheFileName(stamp.getIconImage()));
        if (bitmap == null)
            return;

        stampIconDrawable = new BitmapDrawable(context.getResources(), bitmap);
        adapter.notifyDataSetChanged();
    }

    public void applyStampBackground() {
        if (stamp.getCardImage() == null)
            return;

        Bitmap bitmap = AppUtils.loadBitmap(getActivity(),
                AppUtils.getCacheFileName(stamp.getCardImage()));
        if (bitmap == null)
            return;

        // Scales uniformly so the bitmap width equals the grid width, e.g. a 640 px wide image on
        // a 960 px grid gets factor 1.5 and a 400 px height becomes 600 px.
        float scale2 = (float) stampGrid.getWidth() / (float) bitmap.getWidth();

        Matrix matrix = new Matrix();
        matrix.postScale(scale2, scale2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        stampBackgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        stampGrid.setBackgroundDrawable(stampBackgroundDrawable);
        ((ProgressBar) rootView.findViewById(IdRes.stampCardProgressBar))
                .setVisibility(View.GONE);
    }

    /**
     * Grid adapter with one square cell per held stamp, each showing the shared icon drawable;
     * cells at positions from filledCount on get the wave_scale animation, which marks newly
     * gained stamps.
     */
    class StampImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private int stampCount = 0;
        private int filledCount = 0; //アニメーションさせるスタンプの数把握用
        private int stampSize;

        public StampImageAdapter(Context context, int stampCount) {
            this.stampCount = stampCount;
            this.filledCount = stampCount;
            inflater = LayoutInflater.from(context);
            this.context = context;
            // Uses the fragment's scale at construction, normally still 1.0; layoutStampGrid later
            // replaces the size through setStampSize.
            this.stampSize = (int) (getResources().getDimensionPixelSize(DimenIds.stamp_size) * scale);
        }

        public void setStampSize(int stampSize) {
            this.stampSize = stampSize;
            notifyDataSetChanged();
        }

        /**
         * filledCount is the number of cells drawn without animation: true gives 0, otherwise the
         * previous count, or the new count when the previous was 0. Example: previous 3, new 4,
         * false gives 3, so only position 3 animates; a first load from 0 to 4 gives 4 and nothing
         * animates.
         */
        public void setStampCount(Boolean keepFilledCount, int stampCount) {
            this.filledCount = keepFilledCount ? 0 : this.stampCount == 0 ? stampCount : this.stampCount;
            this.stampCount = stampCount;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return stampCount;
        }

        @Override
        public Object getItem(int position) {
            // Items are just their positions; cells need no per-item data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call and its animation is cleared before one may
            // be set, so no animation carries over between positions.
            View layout = inflater.inflate(LayoutRes.item_stamp_image,
                    null);
            ImageView stampImageView = ((ImageView) layout.findViewById(IdRes.stampIV));
            stampImageView.setLayoutParams(new LinearLayout.LayoutParams(stampSize, stampSize));
            stampImageView.setImageDrawable(stampIconDrawable);
            stampImageView.clearAnimation();
            //アニメーション描画指定
            if (position + 1 > filledCount)
                stampImageView.setAnimation(AnimationUtils.loadAnimation(context, AnimIds.wave_scale));

            return layout;
        }

    }
}
