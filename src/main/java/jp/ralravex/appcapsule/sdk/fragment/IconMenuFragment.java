/*
 * Shows one page of the icon menu as a GridView of icons with labels, set up from stored page data
 * and from pager arguments. newInstance packs the page index, icons per page, column count and
 * margin into arguments. onAttach reads colours, alignment, background type and the sorted label,
 * image, link and background-image arrays. onCreateView unpacks the arguments, picks the two- or
 * three-column layout and attaches IconAdapter; each cell maps to index pageColumns × pagePosition
 * + position in those arrays, and a tap opens the linked content page or shows a dialog.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ContentParam;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;

public class IconMenuFragment extends BaseRequestFragment {

    /**
     * These arrays run in parallel and share one global icon index; each is sorted by
     * AppUtils.toSortedArray from a nested config map.
     */
    private String[] imgList;
    private String[] linkList;
    private String[] bgImgList;
    private String[] textList;

    /**
     * Key passed to getPage to fetch this menu's config.
     */
    private String configKey = "10001001";
    private LazyMaps pageData;

    /**
     * columns is first parsed from config in onAttach, then replaced in onCreateView by the value
     * from the arguments.
     */
    private int columns, pageColumns, pagePosition, margin;
    private String bgType3, color, textHidden, textColor3, bgColor3, valign, startColor, endColor;

    private GridView gridView;

    /**
     * The argument named spacing is stored under "Columns" and read back as the column count.
     * margin becomes the grid's left and right padding in the three-column layout.
     */
    public static IconMenuFragment newInstance(int position, int clumns, int spacing, int margin) {
        Bundle args = new Bundle();
        args.putInt("PageClumns", clumns);
        args.putInt("Columns", spacing);
        args.putInt("PagePosition", position);
        args.putInt("Margin", margin);
        IconMenuFragment fragment = new IconMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pageData = ((CapsuleApplication) activity.getApplication()).getPage(configKey);
        columns = Integer.parseInt(pageData.getValues().get(AppUtils.joinParams("3", ContentParam.column_count)));
        valign = pageData.getValues().get(AppUtils.joinParams("3", ContentParam.valign));
        bgColor3 = pageData.getValues().get(AppUtils.joinParams("3", ContentParam.bg_color));
        color = pageData.getValues().get(AppUtils.joinParams("3", ContentParam.color));
        textHidden = pageData.getValues().get(AppUtils.joinParams("3", ContentParam.text_hidden));
        textColor3 = pageData.getValues().get(AppUtils.joinParams("3", ContentParam.text_color));
        bgImgList = AppUtils.toSortedArray((Map) pageData.getNestedValues().get(AppUtils.joinParams("3", ContentParam.bg_img_list)));
        textList = AppUtils.toSortedArray((Map) pageData.getNestedValues().get(AppUtils.joinParams("3", ContentParam.text_list)));
        imgList = AppUtils.toSortedArray((Map) pageData.getNestedValues().get(AppUtils.joinParams("3", ContentParam.img_list)));
        linkList = AppUtils.toSortedArray((Map) pageData.getNestedValues().get(AppUtils.joinParams("3", ContentParam.link_list)));

        bgType3 = pageData.getValues().get(AppUtils.joinParams("3", ContentParam.bg_type));
        // The gradient colours are read only for background type "11", the only case in which
        // getView uses them.
        if ("11".equals(bgType3)) {
            startColor = pageData.getValues().get(AppUtils.joinParams("3", ContentParam.start_color));
            endColor = pageData.getValues().get(AppUtils.joinParams("3", ContentParam.end_color));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        // These keys must match the ones written by newInstance.
        this.pageColumns = args.getInt("PageClumns");
        this.columns = args.getInt("Columns");
        this.pagePosition = args.getInt("PagePosition");
        this.margin = args.getInt("Margin");

        ViewGroup v;
        // The two-column layout keeps its own padding; the three-column layout gets the computed
        // margin on its sides and the fixed dimen on top and bottom.
        if (columns == 2) {
            v = (ViewGroup) inflater.inflate(LayoutRes.fragment_menu_icon2, container,
                    false);
        } else {
            v = (ViewGroup) inflater.inflate(LayoutRes.fragment_menu_icon3, container, false);
            v.setPadding(margin, getResources().getDimensionPixelSize(DimenIds.iconmenu3_margin),
                    margin, getResources().getDimensionPixelSize(DimenIds.iconmenu3_margin));
        }


        gridView = (GridView) v.findViewById(IdRes.gv1);
        gridView.setNumColumns(columns);
        gridView.setAdapter(new IconAdapter(context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // on clicking an icon
                if (AppUtils.isValidStatusCode(linkList[pageColumns * pagePosition + position])) {
                    Bundle extras = new Bundle();
                    extras.putString("pageTitle", textList[pageColumns * pagePosition + position]);
                    extras.putString("pageId", linkList[pageColumns * pagePosition + position]);
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    intent.setClass(getActivity(),
                            AppUtils.loadClassByName(getActivity(), "ContentActivity"));
                    startActivity(intent);
                } else {
                    DialogHelper.showTextDialog(getActivity(), "", getString(StringRes.dialog_msg_newcontent), null);
                }
            }
        });

        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int gravity;
        // null or "top" aligns the grid to the top, "center" centres it vertically, and any other
        // value aligns it to the bottom.
        if (valign == null || valign.equals("top")) gravity = RelativeLayout.ALIGN_PARENT_TOP;
        else if (valign.equals("center")) gravity = RelativeLayout.CENTER_VERTICAL;
        else gravity = RelativeLayout.ALIGN_PARENT_BOTTOM;
        parameters.addRule(gravity);

        gridView.setLayoutParams(parameters);
        return v;
    }

    public class IconAdapter extends BaseAdapter {

        private Context context;

        /**
         * Cells with real data on this page; this is below pageColumns only on the last, partly
         * filled page.
         */
        private int itemCount;

        private int padding;

        public IconAdapter(Context context) {
            this.context = context;
            // Example: 8 labels, 6 per page, page 1: 12 > 8, so itemCount = 8 − 6 = 2; page 0
            // gives 6.
            itemCount = pageColumns * (pagePosition + 1) > textList.length ? textList.length - pageColumns
                    * pagePosition : pageColumns;
            if (columns == 2) {
                padding = getResources().getDimensionPixelSize(DimenIds.iconmenu2_padding);
            } else {
                padding = getResources().getDimensionPixelSize(DimenIds.iconmenu3_padding);
            }
        }

        @Override
        public final int getCount() {
            // Always the full page size, so the last page keeps the same grid shape; cells past
            // itemCount are blanked in getView.
            return pageColumns;
        }

        @Override
        public final Object getItem(int p) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconViewHolder holder;

            // Views are recycled; the text colour is set only at inflation, since it is the same
            // for every cell.
            if (convertView == null) {
                if (columns == 2) {
                    convertView = LayoutInflater.from(context).inflate(LayoutRes.list_item_menu_icon2, null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(LayoutRes.list_item_menu_icon3, null);
                }
                holder = new IconViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(IdRes.iv1);
                holder.textView = (TextView) convertView.findViewById(IdRes.tv1);
                holder.textView.setTextColor(AppUtils.parseColorValue(textColor3));
                convertView.setTag(holder);
            } else {
                holder = (IconViewHolder) convertView.getTag();
            }

            // to show blank views for missing component with pager
            if (itemCount < pageColumns && position >= itemCount) {
                holder.imageView.setVisibility(View.GONE);
                holder.textView.setVisibility(View.GONE);
                return convertView;
            }

            int index = pageColumns * pagePosition + position;
            // Reset to visible because a recycled view may have been hidden by the blank-cell
            // branch or by textHidden.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);

            // A textHidden value of "1" hides the label; any other value, or null, shows it.
            if (textHidden != null && textHidden.equals("1")) {
                holder.textView.setVisibility(View.GONE);
            } else {
                holder.textView.setText(textList[index]);
            }

            // Cleared first so a recycled cell shows no earlier icon when this entry is null or
            // empty; real images are tinted with color.
            holder.imageView.setImageDrawable(null);
            if (imgList != null && imgList.length != 0 && imgList[index] != null) {
                if (!imgList[index].equals("")) {
                    holder.imageView.setImageDrawable(DrawableHelper.loadTintedDrawable(context, imgList[index], color));
                }
            }

            // A "101" type with an image at this index uses that image. Otherwise "11" uses the
            // start/end gradient and any other type a solid bgColor3. Each is wrapped by
            // createRippleLayer.
            if ("101".equals(bgType3) && bgImgList != null && bgImgList.length != 0 && bgImgList[index] != null) {
                holder.imageView.setBackgroundDrawable(
                        DrawableHelper.createRippleLayer(context,
                                DrawableHelper.loadDrawable(context, bgImgList[index])
                        )
                );
            } else {
                if ("11".equals(bgType3)) {
                    holder.imageView.setBackgroundDrawable(
                            DrawableHelper.createRippleLayer(context,
                                    DrawableHelper.createGradientDrawable(startColor, endColor, "1", "")
                            )
                    );
                } else {
                    holder.imageView.setBackgroundDrawable(
                            DrawableHelper.createRippleLayer(context,
                                    new ColorDrawable(AppUtils.parseColor(bgColor3, "#FFFFFF"))
                            )
                    );
                }
            }

            // Padding comes from the two- or three-column dimen chosen in the constructor.
            holder.imageView.setPadding(padding, padding, padding, padding);
            return convertView;
        }

        /**
         * Stored on each cell view with setTag, so a recycled view skips findViewById.
         */
        class IconViewHolder {
            // show label
            TextView textView;
            // show image
            ImageView imageView;
        }
    }
}
