/*
 * Shows one point card: a QR image and its value, or a scan prompt when no code is stored, plus
 * description, icon, title and a user-info list. onStart requests the detail by card id.
 * onPointCardDetailLoaded stores the barcode value, type and two flags, then refreshView rebuilds
 * every view from that state. Scanning first needs the camera permission (request 102), then opens
 * either PinInputFragment in the parent NavigationFragment's container or CaptureActivity. Scan
 * results arrive as a broadcast to codeReceiver. updateBarcode keeps them as pending and sends
 * them to the server, and onFlagChanged(true) makes them the shown code. The action-bar guide
 * button is added in refreshView and removed in onStop.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.zxing.WriterException;
import com.jwetherell.quick_response_code.CaptureActivity;
import com.jwetherell.quick_response_code.qrcode.QRCodeEncoder;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.AnimIds;
import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.DrawableIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.PointCardDetail;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.util.AppConfig;

public class PointCardDetailFragment extends BaseRequestFragment {

    //スキャン有効フラグ
    private Boolean showContent = true;

    //スキャン機能をfragment方式にする
    private Boolean useFragmentScanner = true;

    /**
     * The code currently shown. An empty text or format means the card has no code yet, and
     * refreshView shows the scan prompt instead of the QR image.
     */
    private String cardCodeText = "";
    private String cardCodeFormat = "";
    /**
     * Null until the detail loads. refreshView reads it without a null check, so refreshView must
     * only run after onPointCardDetailLoaded. onStart uses null to decide whether to request the
     * detail.
     */
    private PointCardDetail pointCardDetail;

    private RelativeLayout splashLayout;

    private ViewGroup rootView;

    /**
     * pageTitle and cardId are read back from the arguments later: in onStart for the title and
     * the detail request, in updateBarcode for the card id, and in the scan paths to title the
     * scanner.
     */
    public static PointCardDetailFragment newInstance(String pageTitle,
                                                      String cardId) {
        Bundle bundle = new Bundle();
        bundle.putString("pageTitle", pageTitle);
        bundle.putString("cardId", cardId);

        PointCardDetailFragment fragment = new PointCardDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Ignores a result when either value is null or empty. Values go into savedCode*, not
     * cardCode*, so the shown code changes only after onFlagChanged(true) reports the server
     * update.
     */
    private void updateBarcode(String codeText, String codeFormat) {
        if (codeText == null || codeText.equals("") || codeFormat == null || codeFormat.equals(""))
            return;
        savedCodeText = codeText;
        savedCodeFormat = codeFormat;
        //サーバーにアップデートする
        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestParam.barcode_type.toString(), codeFormat);
        params.put(RequestParam.barcode_value.toString(), codeText);
        params.put(RequestParam.card_id.toString(), arguments.getString("cardId"));
        // The server answer comes back through onFlagChanged.
        requestUpdateBarcode(ApiMethod.point_card__update_barcode, params);

    }

    private void showGuide() {
        Bundle args = new Bundle();
        PointCardGuideFragment fragment = new PointCardGuideFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = (((NavigationFragment) getParentFragment()).getChildFragmentManager())
                .beginTransaction();
        // The guide slides up when shown and slides out when popped; the other transitions are not
        // animated.
        transaction.setCustomAnimations(AnimIds.push_up_in2, AnimIds.none, AnimIds.none, AnimIds.push_up_out2);
        transaction.addToBackStack(null);
        // Replaces the content of containerFL in the parent NavigationFragment's child manager.
        // The back-stack entry lets the guide's close and cancel buttons return here with
        // onBackPressed.
        transaction.replace(IdRes.containerFL, fragment);
        // commit() only schedules the change. executePendingTransactions on the next line runs it
        // at once, so the guide is in place when showGuide returns.
        transaction.commit();
        ((NavigationFragment) getParentFragment()).getChildFragmentManager().executePendingTransactions();
    }

    private void startScan() {
        // Without camera permission the scan waits for the request result.
        // onRequestPermissionsResult then repeats the same choice between the two scanners.
        int hasPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            // True only when the detail's isPin is "1". It starts true, but a scan is only offered
            // after the detail has loaded.
            if (useFragmentScanner) {
                PinInputFragment fragment = new PinInputFragment();
                Bundle bundle = new Bundle();
                bundle.putString("pageTitle", arguments.getString("pageTitle"));
                fragment.setArguments(bundle);
                ((NavigationFragment) getParentFragment()).showFragment(fragment, IdRes.containerFL, "", true);
            } else {
                Intent intent = new Intent();
                intent.putExtra("pageTitle", arguments.getString("pageTitle"));

                intent.setClass(getActivity(), CaptureActivity.class);
                // Started through the activity with request code 12013, so the result goes to the
                // activity's onActivityResult and not to this fragment.
                getActivity().startActivityForResult(intent, 12013);
            }
        }
    }

    /**
     * Pending code from the latest scan, held between the update request and the server
     * confirmation.
     */
    private String savedCodeText = "";
    private String savedCodeFormat = "";

    @Override
    public void onFlagChanged(Boolean newFlag) {
        // Only a true flag applies the pending code. The redraw then shows the QR image, and a
        // broadcast with the package name plus ".UPDATE_POINTCARDLIST" lets listeners reload the
        // card list.
        if (newFlag) {
            cardCodeText = savedCodeText;
            cardCodeFormat = savedCodeFormat;
            refreshView();

            Intent intent = new Intent(getActivity().getPackageName() + ".UPDATE_POINTCARDLIST");
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onPointCardDetailLoaded(PointCardDetail detail) {
        // A null detail is ignored, leaving the splash and any earlier state in place.
        if (detail == null)
            return;
        cardCodeText = detail.getBarcodeValue();
        cardCodeFormat = detail.getBarcodeType();
        // showContent is true only when isUseBarcode is exactly "1". Null or any other value hides
        // the card and scan views and suppresses the guide.
        showContent = (detail.getIsUseBarcode() != null && detail.getIsUseBarcode().equals("1")) ? true : false;
        useFragmentScanner = (detail.getIsPin() != null && detail.getIsPin().equals("1")) ? true : false;
        pointCardDetail = detail;
        refreshView();
    }

    /**
     * Sizes the square QR image to 7/8 of the screen's smaller side, using integer math. For a
     * 1080x1920 display: 1080 * 7 / 8 = 945 px. Returns null when encoding throws, so the image
     * view is cleared instead of the screen failing.
     */
    public Bitmap createQrBitmap(String codeText, String codeFormat) {
        AppUtils.logVerbose("codeText:" + codeText);
        AppUtils.logVerbose("codeFormat:" + codeFormat);
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 7 / 8;
        try {
            // The stored barcode type is passed as the encoder's format, with "TEXT_TYPE" as the
            // content type.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(codeText, null, "TEXT_TYPE", codeFormat, smallerDimension);
            return qrCodeEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Rebuilds the whole screen from showContent, cardCode*, and pointCardDetail. It runs after
     * each load, each confirmed scan and each later onStart, so every step must be repeatable.
     */
    public void refreshView() {

        splashLayout.setVisibility(View.GONE);
        View headView = rootView.findViewById(IdRes.headView);
        TextView headTitileView = (TextView) rootView.findViewById(IdRes.headTitleTV);
        RelativeLayout cardLayout = (RelativeLayout) rootView.findViewById(IdRes.cardRL);
        TextView hintLabel = (TextView) rootView.findViewById(IdRes.hintLabelTV);
        ImageView barcodeView = (ImageView) rootView.findViewById(IdRes.barcodeIV);
        TextView barcodeValue = (TextView) rootView.findViewById(IdRes.barcodeValueTV);
        ImageButton cameraButton = (ImageButton) rootView.findViewById(IdRes.cameraIB);
        TextView scanLabel = (TextView) rootView.findViewById(IdRes.scanLabel);
        ImageButton scanButton = (ImageButton) rootView.findViewById(IdRes.scanIB);
        LinearLayout userInfoLayout = (LinearLayout) rootView.findViewById(IdRes.userInfoLL);

        // The header is shown only when barcodes are enabled, no code is stored yet and there is
        // no user info to show.
        if (showContent == true && (cardCodeText.equals("") || cardCodeFormat.equals(""))
                && (pointCardDetail.getUserInfo() == null || pointCardDetail.getUserInfo().size() == 0)) {
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }

        //説明文
        TextView subView = (TextView) rootView.findViewById(IdRes.descriptionTV);
        if (pointCardDetail.getDescription() != null && !pointCardDetail.getDescription().equals("")) {
            subView.setText(pointCardDetail.getDescription());
            subView.setVisibility(View.VISIBLE);
        } else {
            subView.setVisibility(View.GONE);
        }
        //アイコン
        NetworkImageView imageview = (NetworkImageView) rootView.findViewById(IdRes.iconIV);
        // A new ImageLoader is built on each refresh, but it shares the BitmapCache singleton, so
        // an icon that was already loaded is served from the cache.
        ImageLoader imageloader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance());
        imageview.setImageUrl(pointCardDetail.getImageUrl(), imageloader);
        headTitileView.setText(pointCardDetail.getTitle());

        if (showContent == true) {
            // addGuideButton returns early when a button with its id is already in the action bar,
            // so repeated refreshes add only one.
            addGuideButton();

            cardLayout.setVisibility(View.VISIBLE);
            if (cardCodeText.equals("") || cardCodeFormat.equals("")) {
                // No code yet: the hint becomes a blank opaque grey band, and only the scan prompt
                // and scan button are shown.
                hintLabel.setBackgroundColor(0xFF888888);
                hintLabel.setText("");
                //ユーザーバーコード -> 撮影しますボタン
                barcodeView.setVisibility(View.GONE);
                barcodeValue.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
                scanLabel.setVisibility(View.VISIBLE);
                scanButton.setVisibility(View.VISIBLE);
                //撮影ボタン
                scanButton.setBackgroundDrawable(DrawableHelper.createRoundedDrawable(bgColorTag3));
                scanButton.setImageDrawable(DrawableHelper.tintDrawable(this.context, getResources().getDrawable(DrawableIds.bc_btn_scan_text), textColorTag3));
                // The scan button and the camera button share one listener. It tells them apart by
                // view id.
                scanButton.setOnClickListener(scanClickListener);
            } else {
                // A code exists: the hint and colours come from the third colour tag, and the
                // camera button offers a rescan.
                hintLabel.setBackgroundColor(AppUtils.parseColorValue(bgColorTag3));
                hintLabel.setText(getString(StringRes.barcode_use_hint));
                hintLabel.setTextColor(AppUtils.parseColorValue(textColorTag3));
                //バーコード表示
                barcodeView.setVisibility(View.VISIBLE);
                barcodeValue.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
                scanLabel.setVisibility(View.GONE);
                scanButton.setVisibility(View.GONE);
                cameraButton.setOnClickListener(scanClickListener);

                // createQrBitmap can return null, which leaves the image view empty while the
                // value text is still shown.
                barcodeView.setImageBitmap(createQrBitmap(cardCodeText, cardCodeFormat));
                barcodeValue.setText(cardCodeText);
            }
        } else {
            // With barcodes disabled, the card block and the scan button are hidden, so no scan
            // can start.
            cardLayout.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
        }

        // Cleared first, so each refresh rebuilds the rows instead of appending duplicates.
        userInfoLayout.removeAllViews();
        if (pointCardDetail.getUserInfo() != null && pointCardDetail.getUserInfo().size() != 0) {
            //ユーザー情報
            TextView userTextView = new TextView(getActivity());
            userTextView.setText(getString(StringRes.user_elements));
            userTextView.setGravity(Gravity.CENTER);
            userTextView.setTextColor(Color.WHITE);
            userTextView.setTypeface(null, Typeface.BOLD);
            userTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            userTextView.setBackgroundColor(AppUtils.parseColorValue(bgColorTag3));
            userTextView.setTextColor(AppUtils.parseColorValue(textColorTag3));
            // The header row spans the full width and takes a fixed height from a dimension
            // resource.
            userInfoLayout.addView(userTextView, ViewGroup.LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(DimenIds.pointcard_userinfo_head_height));

            LinearLayout.LayoutParams userItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < pointCardDetail.getUserInfo().size(); i++) {
                Bundle userInfoData = pointCardDetail.getUserInfo().get(i);
                // Each row is inflated without a parent and then added with shared full-width,
                // wrap-height params.
                LinearLayout item = (LinearLayout) LinearLayout.inflate(getActivity(), LayoutRes.pointcard_userinfo_item, null);
                userInfoLayout.addView(item, userItemParams);

                TextView name = (TextView) item.findViewById(IdRes.nameTV);
                TextView value = (TextView) item.findViewById(IdRes.valueTV);
                name.setText(userInfoData.getString("name"));
                value.setText(userInfoData.getString("value"));
                // Only the last row hides its divider. With three entries, only the row at i = 2
                // loses its line.
                if (i == pointCardDetail.getUserInfo().size() - 1) {
                    item.findViewById(IdRes.lineView).setVisibility(View.GONE);
                }
            }
            userInfoLayout.setVisibility(View.VISIBLE);
        } else {
            userInfoLayout.setVisibility(View.GONE);
        }
        SharedPreferences prefs = getActivity().getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // The guide opens on its own only once per install: the flag is set right after the first
        // display and checked on every refresh. It is skipped entirely while barcodes are
        // disabled.
        if (showContent && !prefs.getBoolean("isShowedGuide", false)) {
            //初回オープン時のチュートリアル
            showGuide();
            // commit() writes synchronously, so the flag is saved before a later refresh can read
            // it.
            prefs.edit().putBoolean("isShowedGuide", true).commit();
        }
    }

    private OnClickListener scanClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Preview mode blocks scanning from both buttons.
            if (AppConfig.isPreview) {
                DialogHelper.showTextDialog(getActivity(), null, getString(StringRes.disable_in_preview),
                        null);
                return;
            }
            // The camera button is only visible when a code already exists, so it asks before a
            // rescan replaces that code. The scan button starts at once.
            if (v.getId() == IdRes.cameraIB) {
                //更新処理
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(StringRes.dialog_rescan_barcode));
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScan();
                    }
                });
                // Cancel only closes the dialog, so the stored code stays.
                builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                startScan();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_pointcard_detail, container, false);
        splashLayout = (RelativeLayout) rootView.findViewById(IdRes.splash);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        openPage(arguments.getString("pageTitle"));
        setTitleBar();
        // getBoolean returns a primitive, so tab is never null; a missing key adds the back
        // button.
        Boolean tab = arguments.getBoolean("TAB");
        if (tab == null || !tab)
            ((MainActionBarActivity) getActivity()).addBackButton();

        //ポイントカード情報
        if (pointCardDetail == null) {
            // The first start loads the detail with the splash shown. Later starts reuse the
            // cached detail and only redraw.
            Map<String, String> params = new HashMap<String, String>();
            params.put(RequestParam.card_id.toString(), arguments.getString("cardId"));
            requestPointCardDetail(ApiMethod.point_card__get_detail, params, splashLayout);
        } else {
            refreshView();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 102 is the code used by requestCameraPermission. If any result is denied, or the request
        // is cancelled, nothing happens and the user must tap again.
        if (requestCode == 102) {
            if (allGranted(grantResults)) {
                if (useFragmentScanner) {
                    PinInputFragment fragment = new PinInputFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("pageTitle", arguments.getString("pageTitle"));
                    fragment.setArguments(bundle);
                    ((NavigationFragment) getParentFragment()).showFragment(fragment, IdRes.containerFL, "", true);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("pageTitle", arguments.getString("pageTitle"));

                    intent.setClass(getActivity(), CaptureActivity.class);
                    getActivity().startActivityForResult(intent, 12013);
                }
            }
        }

    }

    /**
     * True only when there is at least one result and every result is granted. For example,
     * [GRANTED] gives true, while an empty array from a cancelled request gives false.
     */
    private boolean allGranted(int[] results) {
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return results.length > 0;
    }

    public void requestCameraPermission() {
        // Called on the fragment, so the answer is delivered to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 102);
    }

    private final BroadcastReceiver codeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The code text and format come from the CODE_TEXT and CODE_FORMAT extras. A missing
            // value reads as null and is dropped by updateBarcode.
            Bundle bundle = intent.getExtras();
            String codeText = bundle.getString("CODE_TEXT");
            String codeFormat = bundle.getString("CODE_FORMAT");
            updateBarcode(codeText, codeFormat);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered on the activity in onCreate, so it keeps receiving while the
        // view is rebuilt, until onDestroy unregisters it from the same activity.
        super.onCreate(savedInstanceState);
        // only this app may send the scan result
        getActivity().registerReceiver(codeReceiver,
                new IntentFilter(getActivity().getPackageName() + ".POINTCARD_BARCODE"),
                getActivity().getPackageName() + ".permission.APP_BROADCAST", null);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, while getActivity() is still available.
        getActivity().unregisterReceiver(codeReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The action bar is shared with other screens, so the guide button is removed whenever
        // this fragment stops.
        removeGuideButton();
    }

    /**
     * Adds a usage button to the right area of the action bar's custom view. Its id,
     * btn_pointcard_guide, is also used by the guide screen's cancel button. Any button already
     * holding that id, from either screen, makes this method return without adding one.
     */
    public void addGuideButton() {
        RelativeLayout rl = (RelativeLayout) getActivity().getActionBar().getCustomView().findViewById(IdRes.actionbarRightRl);
        Button guide = (Button) rl.findViewById(IdRes.btn_pointcard_guide);
        if (guide != null)
            return;
        Button view = new Button(getActivity());
        view.setId(IdRes.btn_pointcard_guide);
        // Sets the text from a string resource id, not from literal text.
        view.setText(StringRes.pointcard_usage);

        // The dimension is already in pixels, so the size unit is PX.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) getActivity().getResources().getDimension(DimenIds.textsize14));
        view.setTextColor(AppUtils.parseColorValue(textColor));

        // Uses the theme's selectableItemBackground for touch feedback. The TypedArray is recycled
        // once the drawable has been read.
        int[] attr = new int[]{android.R.attr.selectableItemBackground};
        TypedArray typedArray = getActivity().obtainStyledAttributes(attr);
        Drawable backgroundDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
        view.setBackgroundDrawable(backgroundDrawable);


        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuide();
            }
        };
        view.setOnClickListener(onClickListener);
        rl.addView(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void removeGuideButton() {
        RelativeLayout rl = (RelativeLayout) getActivity().getActionBar().getCustomView().findViewById(IdRes.actionbarRightRl);
        Button guide = (Button) rl.findViewById(IdRes.btn_pointcard_guide);
        if (guide != null) {
            rl.removeView(guide);
        }
    }
}
