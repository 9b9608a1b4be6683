/*
 * Builds a scrolling text menu from the page configuration stored in CapsuleApplication under the
 * MENU_TEXT screen code, and opens the content page linked to a tapped row. onAttach reads
 * colours, a hide-text flag and three index-aligned arrays (icons, titles, page ids) from keys
 * prefixed with "3". onCreateView then builds the ListView: an optional HomeTopImage header, then
 * one row per title, then an empty footer. MenuTextAdapter draws the rows from those arrays.
 * MenuTextItemClickListener maps a tapped list position back to an array index, using hasTopImage
 * to skip the header.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.HomeTopImage;

public class MenuTextFragment extends ContentPageFragment {
    private ListView listView;
    private String[] titles;
    private String[] iconUrls;
    private String evenRowColor;
    private String oddRowColor;
    private String backgroundColor;
    private String textColor;
    private String lineColor;
    private LazyMaps appData;
    /**
     * The screen code serves both as the tab id passed to setTabId and as the key for this
     * fragment's page data in CapsuleApplication.
     */
    private String menuKey = ApiConstants.ScreenId.MENU_TEXT.getCode();
    private String textHidden;
    // hasTopImage is true when having top-image.
    private Boolean hasTopImage = false;

    /**
     * Index-aligned with titles and iconUrls: the row at array index i links to pageIds[i].
     */
    private String[] pageIds;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        super.setTabId(menuKey);
        // Reading the configuration here, before onCreateView, means the arrays and colours are
        // ready when the adapter and click listener first use them.
        appData = ((CapsuleApplication) activity.getApplication()).getPage(menuKey);

        backgroundColor = appData.getValues().get(AppUtils.joinParams("3", ApiConstants.ContentParam.color));
        textColor = appData.getValues().get(AppUtils.joinParams("3", ApiConstants.ContentParam.text_color));
        lineColor = appData.getValues().get(AppUtils.joinParams("3", ApiConstants.ContentParam.line_color));
        oddRowColor = appData.getValues().get(AppUtils.joinParams("3", ApiConstants.ContentParam.odd_color));
        evenRowColor = appData.getValues().get(AppUtils.joinParams("3", ApiConstants.ContentParam.even_color));
        textHidden = appData.getValues().get(AppUtils.joinParams("3", ApiConstants.ContentParam.text_hidden));
        // The three arrays come from nested maps under keys prefixed with "3".
        // AppUtils.toSortedArray turns each map into an array, and the same array index is used
        // across them.
        iconUrls = AppUtils.toSortedArray(appData.getNestedValues().get(AppUtils.joinParams("3", ApiConstants.ContentParam.img_list)));
        titles = AppUtils.toSortedArray(appData.getNestedValues().get(AppUtils.joinParams("3", ApiConstants.ContentParam.text_list)));
        pageIds = AppUtils.toSortedArray(appData.getNestedValues().get(AppUtils.joinParams("3", ApiConstants.ContentParam.link_list)));

        applyConfig(appData);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle args) {
        if (container == null) {
            return null;
        }
        ViewGroup rootView = (ViewGroup) inf.inflate(LayoutRes.fragment_menu_text, container, false);
        listView = (ListView) rootView.findViewById(IdRes.listview);

        // imageUrls, autoScroll, mainVisualInterval and linkUrls are inherited fields, so the
        // header appears only when there is at least one top image.
        if (imageUrls != null && imageUrls.length != 0) {
            HomeTopImage topImage = new HomeTopImage(getActivity());
            topImage.setup(imageUrls, autoScroll, mainVisualInterval);
            topImage.setTapListener(new HomeTopImage.OnTapListener() {
                @Override
                public void onTap(int position) {
                    // The bounds check lets an image with no matching link do nothing on tap,
                    // instead of indexing past the end of linkUrls.
                    if (linkUrls != null && position < linkUrls.length) {
                        Log.v("mou", linkUrls[position] + "----topImageLinks[position]");
                        setPageNumber(linkUrls[position]);
                        openGroupFolderPages(linkUrls[position], true, false);
                    }
                }
            });
            listView.addHeaderView(topImage);
            // Records that ListView position 0 is the header, so every row position is one higher
            // than its array index. The click listener relies on this.
            hasTopImage = true;
        }
        listView.setDivider(new ColorDrawable(AppUtils.parseColor(lineColor, "")));
        listView.setDividerHeight(1);
        listView.setBackgroundColor(Color.TRANSPARENT);

        listView.setFooterDividersEnabled(true);
        // The blank selectable footer gives the list a divider under its last real row. Its
        // position equals the row count, which is why the click listener ignores it.
        listView.addFooterView(new View(context), null, true);
        listView.setAdapter(new MenuTextAdapter(context));
        listView.setOnItemClickListener(new MenuTextItemClickListener());

        applyBackground(rootView);
        openTopOrSection();
        return rootView;
    }

    /**
     * Supplies one row per title, so titles sets the row count. iconUrls must have at least as
     * many entries whenever it is not empty.
     */
    public class MenuTextAdapter extends BaseAdapter {
        private Context context;

        public MenuTextAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuTextViewHolder holder;
            if (convertView == null) {
                // The title colour is applied only when a row view is first inflated, because
                // every row uses the same colour and recycled views keep it.
                convertView = LayoutInflater.from(context).inflate(LayoutRes.list_item_menu_text, null);
                holder = new MenuTextViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(IdRes.iv1);
                holder.titleView = (TextView) convertView.findViewById(IdRes.tv1);
                holder.titleView.setTextColor(AppUtils.parseColorValue(textColor));
                convertView.setTag(holder);
            } else {
                holder = (MenuTextViewHolder) convertView.getTag();
            }
            // Recycled row views may have been hidden for an earlier position, so visibility is
            // reset to VISIBLE before the flag or URL for this position is checked.
            holder.titleView.setVisibility(View.VISIBLE);
            // With text_hidden equal to "1" the title stays INVISIBLE rather than GONE, so it
            // still takes up its space and row heights stay the same.
            if (textHidden.equals("1")) {
                holder.titleView.setVisibility(View.INVISIBLE);
            } else {
                holder.titleView.setText(titles[position]);
            }
            holder.iconView.setVisibility(View.VISIBLE);
            if (iconUrls == null || iconUrls.length == 0 || iconUrls[position] == null || iconUrls[position].equals("")) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                // Icons are tinted with the page background colour, not the text colour.
                Drawable tintedImage = DrawableHelper.loadTintedDrawable(context, iconUrls[position], backgroundColor);
                holder.iconView.setImageDrawable(tintedImage);
            }

            // Positions count from 0, so the first row (position 0) takes oddRowColor and the
            // second takes evenRowColor. Each background is wrapped in a ripple layer for touch
            // feedback.
            if (position % 2 == 0) {
                convertView.setBackgroundDrawable(DrawableHelper.createRippleLayer(context, new ColorDrawable(AppUtils.parseColorValue(oddRowColor))));
            } else {
                convertView.setBackgroundDrawable(DrawableHelper.createRippleLayer(context, new ColorDrawable(AppUtils.parseColorValue(evenRowColor))));
            }
            return convertView;
        }

        class MenuTextViewHolder {
            TextView titleView;
            ImageView iconView;
        }
    }

    class MenuTextItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row opens nothing.
            if (position >= titles.length + (hasTopImage ? 1 : 0)) {
                return;
            }
            String pageId = "";
            Bundle bd = new Bundle();
            if (hasTopImage) {
                // Subtracting 1 removes the header offset. With no header, the position is already
                // the array index. A header tap would give -1, but the header is added without a
                // data object, so it may not reach this listener.
                pageId = pageIds[position - 1];
            } else {
                pageId = pageIds[position];
            }
            // An empty or null page id means the row links nowhere and the tap is ignored. A
            // non-empty id that fails isValidStatusCode shows the "new content" dialog instead.
            if (pageId != null && !pageId.equals("")) {
                if (AppUtils.isValidStatusCode(pageId)) {
                    if (hasTopImage) {
                        bd.putString("pageTitle", titles[position - 1]);
                        bd.putString("pageId", pageIds[position - 1]);
                    } else {
                        bd.putString("pageTitle", titles[position]);
                        bd.putString("pageId", pageIds[position]);
                    }
                    Intent it1 = new Intent();
                    it1.putExtras(bd);
                    // ContentActivity is looked up by name through AppUtils.loadClassByName and
                    // receives the row's title and page id as extras.
                    it1.setClass(getActivity(), AppUtils.loadClassByName(getActivity(), "ContentActivity"));
                    startActivity(it1);
                } else {
                    DialogHelper.showTextDialog(getActivity(), "", getString(StringRes.dialog_msg_newcontent), null);
                }
            }
        }
    }
}
