/*
 * Shows the "others" menu: rows taken from page "0" in CapsuleApplication under keys prefixed with
 * "2", with the first three entries of each array dropped. onAttach builds three index-aligned
 * arrays (icons, page ids, titles). OthersAdapter draws one row per title. Both
 * OthersItemClickListener and openPageById send a page index to openPage, which checks the page id
 * and either starts WebviewActivity or asks the parent NavigationFragment to show a fragment built
 * by createPageFragment.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;

public class OthersMenuFragment extends BaseRequestFragment {
    private Context activityContext;
    private ListView listView;
    private String[] pageTitles;
    private String[] iconUrls;
    private String[] pageIds;

    private LazyMaps appData;

    /**
     * i must be a valid index into pageIds and pageTitles. A page id that fails isValidStatusCode
     * opens nothing and shows the "new content" dialog.
     */
    public void openPage(int i, String subPageId, String subPageTitle) {
        String pageId = pageIds[i];
        if (AppUtils.isValidStatusCode(pageId)) {
            Bundle bd = new Bundle();
            bd.putString("pageTitle", pageTitles[i]);
            bd.putString("pageId", pageId);
            // Page types are found by comparing the first five characters of the id. The id must
            // be longer than five characters, so an id that is exactly a screen code matches
            // neither branch.
            if(pageId.length() > 5 && pageId.substring(0,5).equals(ApiConstants.ScreenId.GROUP_FOLDER.getCode())){
                bd.putString("subPageId", subPageId);
                bd.putString("subPageTitle", subPageTitle);
            }
            if(pageId.length() > 5 && pageId.substring(0,5).equals(ApiConstants.ScreenId.WEBVIEW.getCode())) {
                Intent it1 = new Intent(getActivity(), AppUtils.loadClassByName(getActivity(), "WebviewActivity"));
                it1.putExtras(bd);
                startActivity(it1);
            }
            else{
                Log.v("mou","------others");
                Fragment fm2 = createPageFragment(pageId, bd);
                ((NavigationFragment) getParentFragment()).showFragment(fm2, AppResources.IdRes.containerFL, "", true);
            }

        } else {
            DialogHelper.showTextDialog(getActivity(), "", getString(StringRes.dialog_msg_newcontent), null);
        }
    }

    /**
     * Opens the first entry whose id equals pageId. If no entry matches, nothing happens.
     */
    public void openPageById(String pageId, String subPageId, String subPageTitle) {
        for (int i = 0; i < pageIds.length; i++) {
            if (pageIds[i].equals(pageId)) {
                openPage(i, subPageId, subPageTitle);
                break;
            }
        }
    }

    // Skips the first three entries of the array.
    public String[] withoutHeaderRows(String[] array)
    {
        String[] newArray = new String[array.length - 3];
        for(int i = 0;i < array.length - 3;i++)
        {
            newArray[i] = array[i+3];
        }
        return newArray;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = activity;
        // Page "0" is read with the "2" prefix. Dropping the first three entries of all three
        // arrays keeps them index-aligned with each other.
        appData = ((CapsuleApplication) activity.getApplication()).getPage("0");
        iconUrls = withoutHeaderRows(AppUtils.toSortedArray(appData.getNestedValues().get(AppUtils.joinParams("2", ApiConstants.ContentParam.img_list))));
        pageIds = withoutHeaderRows(AppUtils.toSortedArray(appData.getNestedValues().get(AppUtils.joinParams("2", ApiConstants.ContentParam.link_list))));
        pageTitles = withoutHeaderRows(AppUtils.toSortedArray(appData.getNestedValues().get(AppUtils.joinParams("2", ApiConstants.ContentParam.text_list))));
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle args) {
        if (container == null) {
            return null;
        }
        ViewGroup rootView = (ViewGroup) inf.inflate(LayoutRes.fragment_menu_tab_others, container, false);
        listView = (ListView) rootView.findViewById(IdRes.listview);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setFooterDividersEnabled(true);
        // A blank selectable footer adds a divider under the last row. Its position equals
        // pageTitles.length, which the click listener ignores.
        listView.addFooterView(new View(activityContext), null, true);
        listView.setAdapter(new OthersAdapter(activityContext));
        listView.setOnItemClickListener(new OthersItemClickListener());
        // arguments is an inherited field, so the title comes from whatever bundle this fragment
        // was created with.
        String pageTitle = (arguments.getString("pageTitle"));
        setPageTitle(pageTitle);
        setTitleBar();
        return rootView;
    }

    public class OthersAdapter extends BaseAdapter {
        private Context context;

        public OthersAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageTitles.length;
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
            OthersViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(LayoutRes.list_item_menu_text, null);
                holder = new OthersViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(IdRes.iv1);
                holder.titleView = (TextView) convertView.findViewById(IdRes.tv1);
                convertView.setTag(holder);
            } else {
                holder = (OthersViewHolder) convertView.getTag();
            }
            holder.titleView.setText(pageTitles[position]);
            // Visibility is set in both branches, so a recycled row never keeps the state it had
            // for another position. Icons are tinted black, and the title keeps the layout's own
            // text colour.
            if (iconUrls == null || iconUrls.length == 0 || iconUrls[position] == null || iconUrls[position].equals("")) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(DrawableHelper.loadTintedDrawable(context, iconUrls[position], "#000000"));
            }
            return convertView;
        }

        class OthersViewHolder {
            TextView titleView;
            ImageView iconView;
        }
    }

    class OthersItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No header view is added here, so the list position is the array index. The footer
            // row opens nothing.
            if (position >= pageTitles.length) {
                return;
            }
            openPage(position, "", "");
        }
    }
}
