/*
 * Shows a configured grid of image menu items with optional labels and opens ContentActivity for
 * the tapped item's linked page. onAttach reads the column count, labels, images, links, label
 * color and label background settings from the page config under prefix "3". onCreateView uses
 * fragment_menu_image1 when the column count is missing, empty or "1", otherwise
 * fragment_menu_image2, and attaches ImageAdapter, which reads the same fields by position.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ContentParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;

/**
 * 画像アイコンメニュー
 */
public class MenuImageFragment extends ContentPageFragment {
    private LazyMaps menuData;
    private String menuKey = ScreenId.MENU_IMAGE.getCode();

    /** 表示数 */
    private String columnCount;

    /** ラベル名 */
    private String[] textList;

    /** 隠し設定 */
    private String textHidden;

    /** 画像リスト */
    private String[] bgImageList;
    /**
     * Returned by getCount; 0 when any of the three lists is missing.
     */
    private int itemCount;

    /** リンク先ID */
    private String[] linkList;

    /** 背景タイプ */
    private String bgType4;
    /** グラデーション開始色 */
    private String startColor;
    /** グラデーション終了色 */
    private String endColor;
    /** 背景色 */
    private String bgColor4;

    /** テキスト色 */
    private String textColor4;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        menuData = ((CapsuleApplication) activity.getApplication()).getPage(menuKey);

        columnCount = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.column_count));

        textColor4 = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.text_color));
        textHidden = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.text_hidden));
        textList = AppUtils.toSortedArray(menuData.getNestedValues().get(
                AppUtils.appendParam("3", ContentParam.text_list)));
        bgImageList = AppUtils.toSortedArray(menuData.getNestedValues().get(
                AppUtils.appendParam("3", ContentParam.bg_img_list)));
        // The grid shows one cell per image. textList and linkList are read at the same positions,
        // so the item count is limited to the shortest of the three lists.
        itemCount = bgImageList != null ? bgImageList.length : 0;
        linkList = AppUtils.toSortedArray(menuData.getNestedValues().get(
                AppUtils.appendParam("3", ContentParam.link_list)));
        // Example: 6 images, 5 labels and 6 links give a count of 5.
        itemCount = Math.min(itemCount, Math.min(textList != null ? textList.length : 0,
                linkList != null ? linkList.length : 0));

        // 背景タイプ
        bgType4 = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.bg_type));
        // Background type "11" reads the gradient start and end colors and leaves bgColor4 null;
        // any other type reads only bg_color. getView branches on the same value.
        if ("11".equals(bgType4)) {
            startColor = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.start_color));
            endColor = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.end_color));
        } else {
            bgColor4 = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.bg_color));
        }

        applyConfig(menuData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }

        View pageContent = null;
        ViewGroup contentView = (ViewGroup) inflater
                .inflate(
                        columnCount != null && !columnCount.equals("") && !columnCount.equals("1") ? LayoutRes.fragment_menu_image2
                                : LayoutRes.fragment_menu_image1, container, false);
        GridView gridView = (GridView) contentView.findViewById(IdRes.gv1);
        gridView.setAdapter(new ImageAdapter(context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions stay below itemCount, so linkList and textList are in range here; an
                // invalid link id shows the new-content dialog instead of opening a page.
                if (AppUtils.isValidStatusCode(linkList[position])) {
                    Bundle extra = new Bundle();
                    extra.putString("pageTitle", textList[position]);
                    extra.putString("pageId", linkList[position]);
                    Intent intent = new Intent();
                    intent.putExtras(extra);
                    // The target activity class is looked up by the simple name "ContentActivity"
                    // through AppUtils.
                    intent.setClass(
                            getActivity(),
                            AppUtils.loadClassByName(getActivity(), "ContentActivity"));
                    startActivity(intent);
                } else {
                    DialogHelper.showTextDialog(
                            getActivity(), "", getString(StringRes.dialog_msg_newcontent), null);
                }
            }
        });

        pageContent = contentView;
        applyBackground(contentView);
        openTopOrSection();

        return pageContent;
    }

    /**
     * Reads the outer fragment's lists, so the fragment must be attached before the grid asks for
     * views; items and ids are just positions.
     */
    public class ImageAdapter extends BaseAdapter {
        class ViewHolder {
            TextView titleView;
            ImageView imageView;
        }

        private Context context;
        private int smallMargin;
        private int largeMargin;

        public ImageAdapter(Context context) {
            this.context = context;
            // Label padding values: 20dp on the left and 4dp on the other sides, applied in
            // getView.
            smallMargin = context.getResources().getDimensionPixelSize(DimenIds.margin4dp);
            largeMargin = context.getResources().getDimensionPixelSize(DimenIds.margin20dp);
        }

        @Override
        public int getCount() {
            return itemCount;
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
            ViewHolder holder;
            // Text color, background and padding are set only when a row is inflated; recycled
            // rows keep them, and only visibility, text and image are bound again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(LayoutRes.list_item_menu_image, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(IdRes.iv1);
                holder.titleView = (TextView) convertView.findViewById(IdRes.tv1);
                holder.titleView.setTextColor(AppUtils.parseColorValue(textColor4));
                // A new drawable is built for each inflated row: a gradient for type "11",
                // otherwise a solid color with "#FFFFFF" as the fallback.
                Drawable background = "11".equals(bgType4) ? DrawableHelper.createGradientDrawable(startColor,
                        endColor, "1", "") : new ColorDrawable(AppUtils.parseColor(bgColor4, "#FFFFFF"));
                holder.titleView.setBackgroundDrawable(DrawableHelper.createRippleLayer(context, background));
                holder.titleView.setPadding(largeMargin, smallMargin, smallMargin, smallMargin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Visibility is reset first because a recycled row may have been hidden before; when
            // labels are hidden the text is left unset.
            holder.titleView.setVisibility(View.VISIBLE);
            if (textHidden != null && textHidden.equals("1")) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setText(textList[position]);
            }
            // The icon is loaded from the configured entry on every bind, recycled rows included,
            // and wrapped in a ripple layer.
            Drawable icon = DrawableHelper.loadDrawable(context, bgImageList[position]);
            Drawable imageDrawable = DrawableHelper.createRippleLayer(context, icon);
            holder.imageView.setImageDrawable(imageDrawable);
            return convertView;
        }
    }

}
