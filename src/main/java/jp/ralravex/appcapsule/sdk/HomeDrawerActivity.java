/*
 * Shows a home screen with a left slide-out drawer whose entries come from the menu-tab page
 * config held by the application. onCreate builds the drawer only when the page's menu_type is
 * "slide". In that case it fills three parallel arrays of titles, icons and page ids in
 * processGeofences, puts a menu button in the action bar, wires the list and toggle, and shows
 * entry 0. Each drawer click goes through selectItem, which swaps a PageContainerFragment for that
 * entry's page id into the content container. MenuAdapter reads the same arrays to draw rows and
 * mark the selected one.
 */
package jp.ralravex.appcapsule.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import jp.ralravex.appcapsule.sdk.beacon.BeaconActivity;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.fragment.PageContainerFragment;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.SquareImageButton;

public class HomeDrawerActivity extends BeaconActivity {
    private LazyMaps siteConfig;
    private ListView drawerList;
    private DrawerLayout drawerLayout;
    private MenuAdapter menuAdapter;
    private String[] menuTitles;
    private String[] menuIcons;
    private String[] menuPageIds;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the tag of the fragment last put in the content container by selectItem, which is
     * homeFragmentPrefix plus the page id; it stays empty until the first selection.
     */
    public String currentFragmentTag = "";
    public final String homeFragmentPrefix = "SlideHome";

    /**
     * Builds the drawer's titles, icons and page ids from the menu page config.
     */
    private void processGeofences() {
        siteConfig = ((CapsuleApplication) getApplication()).getPage(ApiConstants.ScreenId.MENU_TAB.getCode());
        final Map<String, String> nImages = siteConfig.getNestedValues().get(
                AppUtils.appendParam("2", ApiConstants.ContentParam.img_list));
        // Index 0 is the home entry, so each array gets one slot more than its config map, or a
        // single slot when the map is absent; for example, three text entries give arrays of
        // length 4.
        menuIcons = new String[nImages == null ? 1 : nImages.size() + 1];
        menuIcons[0] = "ic_home.png";
        // The loop below pairs the sorted arrays by index, so entry t of the texts, links and
        // images must belong to the same menu item.
        final String images[] = AppUtils.toSortedArray(nImages);

        final Map<String, String> nLinks = siteConfig.getNestedValues().get(
                AppUtils.appendParam("2", ApiConstants.ContentParam.link_list));
        menuPageIds = new String[nLinks == null ? 1 : nLinks.size() + 1];
        // The home entry opens the slide-menu tab screen when is_show_tab is "1", otherwise the
        // MENU_SLIDE code with "001" appended.
        if (siteConfig.getValues().get(AppUtils.appendParam("3", ApiConstants.ContentParam.is_show_tab)).equals("1")) {
            menuPageIds[0] = ApiConstants.ScreenId.SLIDE_MENU_TAB.getCode();
        } else {
            menuPageIds[0] = ApiConstants.ScreenId.MENU_SLIDE.getCode() + "001";
        }
        final String links[] = AppUtils.toSortedArray(nLinks);

        final Map<String, String> nTexts = siteConfig.getNestedValues().get(
                AppUtils.appendParam("2", ApiConstants.ContentParam.text_list));
        menuTitles = new String[nTexts != null ? nTexts.size() + 1 : 1];
        menuTitles[0] = "ホーム";
        final String texts[] = AppUtils.toSortedArray(nTexts);

        // The loop length comes from the titles, so links must hold at least as many values. Icons
        // are copied only when an images array exists; otherwise those rows have no icon slot set
        // and MenuAdapter hides their icon.
        for (int t = 0; t < texts.length; t++) {
            menuTitles[t + 1] = texts[t];
            menuPageIds[t + 1] = links[t];
            if (images != null)
                menuIcons[t + 1] = images[t];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isRunGeofences is set before super.onCreate so the parent sees it while initialising,
        // and pageData is read right after, so it must be available once super returns.
        isRunGeofences = true;
        super.onCreate(savedInstanceState);
        final String menuType = pageData.getValues().get(
                AppUtils.appendParam("0", ApiConstants.ContentParam.menu_type));
        // Any other menu type returns before setContentView, leaving drawerList and menuAdapter
        // null, so selectItem must not run in that case.
        if (menuType.equals("slide")) {
            // processGeofences must come before the adapter is built, because MenuAdapter.getCount
            // reads menuTitles.
            processGeofences();
            // The menu button is added before setContentView and reads the action bar's custom
            // view, which must already exist after super.onCreate.
            handleGeofenceAdded();
        } else
            return;
        setContentView(AppResources.LayoutRes.activity_home_drawer);
        drawerLayout = (DrawerLayout) findViewById(AppResources.IdRes.drawer_layout);
        drawerList = (ListView) findViewById(AppResources.IdRes.left_drawer);

        drawerLayout.setDrawerShadow(AppResources.DrawableIds.drawer_shadow, Gravity.START);
        menuAdapter = new MenuAdapter(this);
        drawerList.setAdapter(menuAdapter);
        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        drawerLayout = (DrawerLayout) findViewById(AppResources.IdRes.drawer_layout);
        // Both drawer description resources are passed as 0, and both open and close callbacks do
        // nothing.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, AppResources.DrawableIds.ic_slide_menu,
                0, 0) {
            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
        // Showing entry 0 at start also resets the action bar to its home look.
        selectItem(0);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Swaps fragments in the main content view
     */
    public void selectItem(int position) {
        // The selection is stored in the adapter and the list redrawn so getView paints the new
        // row darker.
        menuAdapter.selectedPosition = position;
        menuAdapter.notifyDataSetChanged();
        // Only page ids accepted by AppUtils.isValidStatusCode open a page. Others show the
        // new-content dialog, but the row is still checked and the drawer closed below.
        if (AppUtils.isValidStatusCode(menuPageIds[position])) {
            // Position 0 is the home entry and uses resetActionBar; every other entry uses
            // setupActionBar.
            if (position == 0) {
                resetActionBar();
            } else {
                setupActionBar();
            }
            // For example, page id P gives tag "SlideHome" + P. The same string is stored here and
            // given to replace, so the field matches the shown fragment after each successful
            // selection.
            currentFragmentTag = homeFragmentPrefix + menuPageIds[position];
            final PageContainerFragment pageFragment = new PageContainerFragment();
            Bundle args = new Bundle();
            args.putString("pageTitle", menuTitles[position]);
            args.putString("pageId", menuPageIds[position]);
            args.putBoolean("TAB", true);
            args.putBoolean("SLIDE", true);
            pageFragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // replace removes whatever fragment is in containerFL, so one drawer page is held at a
            // time.
            fragmentManager.beginTransaction().replace(AppResources.IdRes.containerFL, pageFragment, currentFragmentTag)
                    .commit();
        } else {
            DialogHelper.showTextDialog(this, "",
                    getString(AppResources.StringRes.dialog_msg_newcontent), null);
        }

        // Highlight the selected item and close the drawer
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Adds the menu button that toggles the drawer to the action bar.
     */
    public void handleGeofenceAdded() {
        RelativeLayout rl = (RelativeLayout) getActionBar()
                .getCustomView().findViewById(AppResources.IdRes.actionbarLeftRl);
        SquareImageButton btnMenu = (SquareImageButton) rl.findViewById(AppResources.IdRes.btn_menu);
        // An existing btn_menu in the left action-bar area means the button was already added, so
        // repeat calls add nothing.
        if (btnMenu != null)
            return;
        View btnBack = getActionBar()
                .getCustomView().findViewById(AppResources.IdRes.btn_back);
        // Any back button in the same custom view is removed first so the menu button takes its
        // place.
        if (btnBack != null)
            removeBackButton();
        btnMenu = new SquareImageButton(this);
        btnMenu.setId(AppResources.IdRes.btn_menu);
        // The theme's selectableItemBackground gives the button its pressed-state background, and
        // the TypedArray is recycled as soon as the drawable is read.
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable d = a.getDrawable(0);
        a.recycle();
        btnMenu.setBackgroundDrawable(d);
        btnMenu.setAdjustViewBounds(true);
        btnMenu.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The menu icon is tinted with naviTextColor to match the action-bar text.
        btnMenu.setImageDrawable(DrawableHelper.tintResourceDrawable(this,
                AppResources.DrawableIds.ic_slide_menu, naviTextColor));
        btnMenu.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // A tap closes all drawers when the left one is open,
                                           // otherwise it opens the left drawer.
                                           if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                               drawerLayout.closeDrawers();
                                           } else {
                                               drawerLayout.openDrawer(Gravity.LEFT);
                                           }
                                       }
                                   }

        );
        // The button fills the bar's height and is centred inside the left area.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(btnMenu, lp);
    }

    /**
     * Rows mirror the activity's arrays. selectedPosition is set by selectItem and starts at 0,
     * matching the home entry shown on create.
     */
    public class MenuAdapter extends BaseAdapter {
        private Context context;
        private int selectedPosition = 0;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        class MenuItemViewHolder {
            TextView titleView;
            ImageView iconView;
        }

        @Override
        public int getCount() {
            // The count follows menuTitles alone; menuIcons may be shorter, which getView checks.
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both just the position, because row data is read straight from the
            // activity's arrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemViewHolder holder;
            // A new row is inflated and its two child views cached in a tagged holder only when
            // convertView is null; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.list_item_menu_slide, null);
                holder = new MenuItemViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(AppResources.IdRes.iv1);
                holder.titleView = (TextView) convertView.findViewById(AppResources.IdRes.tv1);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemViewHolder) convertView.getTag();
            }

            holder.titleView.setText(menuTitles[position]);
            // The icon is hidden when there is no array, the position lies past its end, or the
            // name is null or empty. With no image map, menuIcons has one slot, so every row after
            // home hides its icon.
            if (menuIcons == null || menuIcons.length == 0 || position >= menuIcons.length || menuIcons[position] == null
                    || menuIcons[position].equals("")) {
                holder.iconView.setVisibility(View.GONE);

            } else {
                // Icons are loaded by file name and tinted white.
                Drawable d = DrawableHelper.loadTintedDrawable(context, menuIcons[position],
                        "#ffffff");
                holder.iconView.setImageDrawable(d);
                holder.iconView.setVisibility(View.VISIBLE);
            }

            String colorCode = null;
            // Every row sets its colour here, so a recycled view never keeps an old highlight.
            if (position == selectedPosition) {
                colorCode = "#3d3d3d";
            } else {
                colorCode = "#666666";
            }
            convertView.setBackgroundColor(Color.parseColor(colorCode));
            return convertView;
        }
    }
}
