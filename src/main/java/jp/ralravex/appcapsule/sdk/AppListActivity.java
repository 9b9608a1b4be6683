/*
 * Shows the list of apps for the logged-in account and fetches it again each time the screen
 * starts. onStart calls loadAppList, which posts the stored login token. On success the response
 * is parsed into app_list, its Bundles go to the adapter, and the splash overlay is hidden. On
 * error the overlay is hidden too, and a dialog is chosen from the status code parsed from the
 * error body. onStop cancels requests tagged with this activity and stops the queue, which the
 * adapter's ImageLoader also uses for row icons. A row tap opens a splash screen for that app's
 * id, and the settings button opens a content screen for the settings page.
 */
package jp.ralravex.appcapsule.sdk;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.data.AppList;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.CrashHandler;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.util.ResponseParser;
import jp.ralravex.appcapsule.sdk.view.SquareImageButton;

/**
 * The deprecation suppression covers calls such as setBackgroundDrawable in createSettingButton.
 */
@SuppressWarnings("deprecation")
public class AppListActivity extends Activity {
    /**
     * One queue carries both the list requests and the ImageLoader's icon requests, so stopping it
     * in onStop pauses both.
     */
    private RequestQueue requestQueue;
    /**
     * Stays null until the first successful response, then is replaced on each one; onItemClick
     * reads app ids from it by row position.
     */
    private AppList app_list;
    private AppListAdapter adapter;

    /**
     * Overlay that covers the list until a load ends; the success and error callbacks both set it
     * to GONE.
     */
    public RelativeLayout splash;

    /**
     * Builds the gear button with a black-tinted icon and the theme's selectableItemBackground as
     * its press feedback.
     */
    private SquareImageButton createSettingButton() {
        SquareImageButton btnSetting = new SquareImageButton(this);
        btnSetting.setId(AppResources.IdRes.btn_setting);
        btnSetting.setImageDrawable(DrawableHelper.tintResourceDrawable(this, AppResources.DrawableIds.ic_set, "rgba(0,0,0,1)"));
        btnSetting.setAdjustViewBounds(true);
        btnSetting.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        int[] attrs = new int[]{android.R.attr.selectableItemBackground,};
        // The drawable is read before recycle(), because a recycled TypedArray must not be read
        // again.
        TypedArray typedArray = obtainStyledAttributes(attrs);
        Drawable bg = typedArray.getDrawable(0);
        typedArray.recycle();
        btnSetting.setBackgroundDrawable(bg);

        return btnSetting;
    }

    public void loadAppList() {

        // When no token has been saved, this reads "", and the request is sent with an empty
        // login_token.
        String sdkToken = this.getSharedPreferences(PrefsKeys.LOGIN_PREFS, 0)
                .getString("token", "");
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("login_token", "" + sdkToken);
        params.put("api_type", "app_list");
        params.put("api_version", "2");

        ApiRequest request = new ApiRequest(Request.Method.POST, "https://api.service.example/api", params, new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                InputStream inputStream = (InputStream) object;
                // The adapter receives the same list object that app_list returns, so row position
                // N in the view is entry N that onItemClick reads.
                app_list = ResponseParser.parseAppList(inputStream);
                adapter.setItems(app_list.getApps());
                // Needed because setItems only swaps the reference; without it the ListView keeps
                // its old count and rows.
                adapter.notifyDataSetChanged();
                splash.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                splash.setVisibility(View.GONE);

                // Volley leaves networkResponse null when no HTTP response arrived (timeout, no
                // connection), and that case falls to the generic dialog that closes the screen.
                if (error != null && error.networkResponse != null) {
                    // codes[0] is the status code and codes[1] the message, both taken from the
                    // XML error body.
                    String[] codes = AppUtils.parseStatusXml(error.networkResponse.data);
                    CrashHandler.getInstance().logApiError("HTTP_CODE:" + error.networkResponse.statusCode + " HTTP_MSG:" + error.getMessage() + " AC_CODE:" + codes[0] + " AC_MSG:" + codes[1]);
                    // Code "49" shows the server message, and its OK button goes back to the login
                    // screen and finishes this one.
                    if (codes[0].equals("49")) {
                        DialogHelper.showTextDialog(AppListActivity.this, null, codes[1], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(AppListActivity.this, AppUtils.loadClassByName(AppListActivity.this, "PLoginActivity"));
                                // CLEAR_TOP removes any instance of the login class above its
                                // existing entry, so pressing Back does not return to a stale
                                // screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                AppListActivity.this.finish();
                            }
                        });
                    } else if (codes[0].equals("40")) {
                        // Code "40" only shows the message; the screen stays open with whatever
                        // list it already had.
                        DialogHelper.showTextDialog(AppListActivity.this, null, codes[1], null);
                    } else {
                        // Any other code offers a retry, which calls loadAppList again, or a
                        // cancel, which finishes the activity.
                        DialogHelper.showCustomTwoButtonDialog(AppListActivity.this, getString(AppResources.StringRes.error_title), getString(AppResources.StringRes.error_trayagain),
                                getString(AppResources.StringRes.dialog_tryagain), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A retry runs the whole load again on the same request
                                        // queue.
                                        loadAppList();
                                    }
                                }, getString(AppResources.StringRes.dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppListActivity.this.finish();
                                    }
                                });
                    }
                } else {
                    DialogHelper.showErrorDialog(AppListActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppListActivity.this.finish();
                        }
                    });
                }
            }
        });
        request.applyRetryPolicy();
        // The tag is what lets onStop's cancelAll(this) find and drop this request.
        request.setTag(this);

        // Each load reuses the queue built in onCreate, which the ImageLoader also uses. onStop
        // stops it and start() below runs it again.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);

        // Volley's start() stops any running dispatchers before creating new ones, so calling it
        // on every load restarts the queue instead of doubling its threads.
        requestQueue.start();
    }

    /**
     * Builds the custom bar with the title and settings button, then inflates the list layout and
     * wires the adapter and click listener; the first load happens in onStart, after this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout customActionBar = (RelativeLayout) inflater.inflate(AppResources.LayoutRes.ac_actionbar, null);

        ActionBar actionbar = getActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        // An opaque white bar background, since only the custom view is shown on it.
        actionbar.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        actionbar.setCustomView(customActionBar, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionbar.setTitle("アプリ一覧");

        TextView actionbarTitle = (TextView) customActionBar.findViewById(AppResources.IdRes.actionbarTitleTv);
        // With only DISPLAY_SHOW_CUSTOM set, the visible title is this TextView in the custom
        // view.
        actionbarTitle.setText("アプリ一覧");

        RelativeLayout actionRight = (RelativeLayout) customActionBar.findViewById(AppResources.IdRes.actionbarRightRl);
        SquareImageButton btnSetting = createSettingButton();

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("pageTitle", "設定");
                // ContentActivity receives the title and the settings screen's page id as extras.
                bundle.putString("pageId", ApiConstants.ScreenId.APPLIST_SETTING.getCode());

                Intent intent = new Intent();
                intent.putExtras(bundle);

                intent.setClass(AppListActivity.this, AppUtils.loadClassByName(AppListActivity.this, "ContentActivity"));
                startActivity(intent);
            }
        });

        actionRight.addView(btnSetting, LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);


        // Created before the ImageLoader below, which needs a queue when it is built.
        requestQueue = Volley.newRequestQueue(this);

        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(AppListActivity.this).inflate(
                AppResources.LayoutRes.fragment_aclistview2, null);
        ListView lv = (ListView) rl.findViewById(AppResources.IdRes.listview);
        // A fully transparent cache hint keeps the list background from being painted over in a
        // solid color while scrolling.
        lv.setCacheColorHint(Color.argb(0x00, 0, 0, 0));
        ImageLoader imageLoader = new ImageLoader(requestQueue,
                BitmapCache.getInstance());
        // app_list is still null here, so the adapter starts from the apps of a new AppList.
        adapter = new AppListAdapter(app_list, imageLoader);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AppItemClickListener());
        // The splash overlay is part of this same layout and is visible until the first callback
        // hides it.
        splash = (RelativeLayout) rl.findViewById(AppResources.IdRes.splash);
        setContentView(rl);
    }


    /**
     * Cancels the pending list request and stops the queue, so no callback touches this screen
     * after it leaves the foreground. onStart loads the list again.
     */
    @Override
    protected void onStop() {

        super.onStop();

        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadAppList();
    }

    /**
     * Adapts a list of Bundles, reading the keys "name", "date" and "image" for each row.
     */
    public class AppListAdapter extends BaseAdapter {
        private List<Bundle> items;
        private ImageLoader imageLoader;

        /**
         * A null list is replaced by a new AppList, so the first getCount before any load reads
         * that object's app list.
         */
        public AppListAdapter(AppList list, ImageLoader image) {
            if (list == null) {
                list = new AppList();
            }
            this.items = list.getApps();
            imageLoader = image;
        }

        /**
         * Only swaps the reference; the caller has to call notifyDataSetChanged afterwards.
         */
        public void setItems(List<Bundle> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Bundle; click handling looks data up in app_list
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when the ListView has none to recycle, and the holder is
            // stored in the view's tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppListActivity.this).inflate(
                        AppResources.LayoutRes.item_app_list, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(AppResources.IdRes.titleTV);
                holder.dateView = (TextView) convertView.findViewById(AppResources.IdRes.tv1);
                holder.imageView = (NetworkImageView) convertView
                        .findViewById(AppResources.IdRes.iv1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Bundle obj = items.get(position);
            holder.titleView.setText(obj.getString("name"));
            holder.dateView.setText(AppUtils.formatDateTime(obj.getString("date")));
            // NetworkImageView fetches through the shared loader and BitmapCache; setting a URL on
            // a recycled row replaces the image request left from its earlier item.
            holder.imageView.setImageUrl(obj.getString("image"), imageLoader);
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView dateView;
            NetworkImageView imageView;
        }

    }

    public class AppItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            // The position indexes app_list's apps, which matches the adapter rows because both
            // hold the same list.
            String app_id = app_list.getApps().get(position).getString("id");
            Intent intent = new Intent(AppListActivity.this,
                    AppUtils.loadClassByName(AppListActivity.this, "PSplashActivity"));
            intent.putExtra("app_id", app_id);
            startActivity(intent);
        }
    }

}
