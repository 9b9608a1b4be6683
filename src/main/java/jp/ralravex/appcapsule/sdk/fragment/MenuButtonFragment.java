/*
 * Builds a menu screen with a top image carousel above an expanded grid of buttons, all configured
 * from the application's page data for the MENU_BUTTON screen. onAttach reads the colours, the
 * background kind and the parallel text, image and link arrays once. The grid adapter and click
 * handler then index those arrays by grid position. Tapping a button opens a content activity for
 * its link when the link passes AppUtils.isValidStatusCode, otherwise a notice dialog is shown;
 * tapping a top image opens the linked page.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ContentParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.HomeTopImage;
import jp.ralravex.appcapsule.sdk.view.HomeTopImage.OnTapListener;
import jp.ralravex.appcapsule.sdk.view.MyGridView;

public class MenuButtonFragment extends ContentPageFragment {

	private LazyMaps menuConfig;
	/**
	 * The host activity, kept from onAttach and used to build the grid adapter.
	 */
	Context context4;
	
	private String menuButtonKey = ScreenId.MENU_BUTTON.getCode();

	/**
	 * Config values read in onAttach; only the background values that match bgType2 are filled,
	 * the rest stay null.
	 */
	private String bgType2, textColor2, imgColor, bgColor2;
	/**
	 * Arrays aligned by index: grid position i shows textList[i] and imgList[i] and opens
	 * linkList[i].
	 */
	private String[] textList, imgList, linkList;
	private String startColor, endColor;
	private String bgImage2;
	private String textHidden;

	private MyGridView gridView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		super.setTabId(menuButtonKey);

		context4 = activity;
		
		menuConfig = ((CapsuleApplication)activity.getApplication()).getPage(menuButtonKey);
		// Every key is built from the prefix "3" plus a content parameter through
		// AppUtils.appendParam.
		bgType2 = menuConfig.getValues().get(AppUtils.appendParam("3", ContentParam.bg_type));
		textColor2 = menuConfig.getValues().get(AppUtils.appendParam("3", ContentParam.text_color));
		imgColor = menuConfig.getValues().get(AppUtils.appendParam("3", ContentParam.color));
		textHidden = menuConfig.getValues().get(AppUtils.appendParam("3", ContentParam.text_hidden));
		// bgType2 picks which background values are read: "1" a flat colour, "11" a gradient's two
		// colours, anything else a background image. The adapter reads these fields with its own
		// branches.
		if("1".equals(bgType2)){
			bgColor2 = menuConfig.getValues().get(AppUtils.appendParam("3", ContentParam.bg_color));
		}else if("11".equals(bgType2)) {
			startColor = menuConfig.getValues().get(AppUtils.appendParam("3", ContentParam.start_color));
			endColor = menuConfig.getValues().get(AppUtils.appendParam("3", ContentParam.end_color));
		}else{
			bgImage2 = menuConfig.getValues().get(AppUtils.appendParam("3", ContentParam.bg_img));
		}
		
		// Each list comes from a nested config map turned into an array by AppUtils.toSortedArray.
		textList = AppUtils.toSortedArray(menuConfig.getNestedValues().get(AppUtils.appendParam("3", ContentParam.text_list)));
		imgList = AppUtils.toSortedArray(menuConfig.getNestedValues().get(AppUtils.appendParam("3", ContentParam.img_list)));
		linkList = AppUtils.toSortedArray(menuConfig.getNestedValues().get(AppUtils.appendParam("3", ContentParam.link_list)));

		applyConfig(menuConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		ViewGroup view = (ViewGroup) inflater.inflate(AppResources.LayoutRes.fragment_menu_button, container, false);

		final ScrollView scrollView = (ScrollView) view.findViewById(AppResources.IdRes.scrollview);
		
		HomeTopImage homeTopImage = (HomeTopImage)view.findViewById(AppResources.IdRes.homeTopImage);
		homeTopImage.setup(imageUrls, autoScroll, mainVisualInterval);
		homeTopImage.setTapListener(new OnTapListener() {
			
			@Override
			public void onTap(int position) {
				// Taps with no links, or past the end of linkUrls, are ignored.
				if (linkUrls != null && position < linkUrls.length) {
					Log.v("mou", linkUrls[position] + "----topImageLinks[position]");
					setPageNumber(linkUrls[position]);
					openGroupFolderPages(linkUrls[position], true, false);
				}
			}
		});
		
		gridView = (MyGridView)view.findViewById(AppResources.IdRes.gv1);
		gridView.setAdapter(new MenuButtonAdapter(context4));
		gridView.setExpanded(true);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,final int position, long arg3) {

				// Only links accepted by isValidStatusCode open ContentActivity, with the button's
				// label as pageTitle and its link as pageId; any other link shows the new-content
				// dialog.
				if (AppUtils.isValidStatusCode(linkList[position])){
					Bundle b = new Bundle();
					b.putString("pageTitle", textList[position]);
					b.putString("pageId", linkList[position]);
					Intent intent = new Intent();
					intent.putExtras(b);
					Class<?> klass = AppUtils.loadClassByName(getActivity(), "ContentActivity"); 
					intent.setClass(getActivity(), klass);
					startActivity(intent);
				}else{
					DialogHelper.showTextDialog(getActivity(), "", getString(AppResources.StringRes.dialog_msg_newcontent), null);
				}
				
			} 
		});

		// Posted to the view's queue so the scroll to the top runs after the view is attached and
		// laid out, not while it is still being built.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		applyBackground(view);

		openTopOrSection();

		return view;
	}

	/**
	 * One cell per entry in textList; getItem and getItemId both return the position.
	 */
	public class MenuButtonAdapter extends BaseAdapter {

		private Context context;

		public MenuButtonAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			return textList.length;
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
			MenuButtonViewHolder holder;
			// Text colour and the rippled background are the same for every cell, so they are set
			// only when a cell is inflated and kept when it is recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.list_item_menu_button, null);
				holder = new MenuButtonViewHolder();
				holder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.iv1);
				holder.label = (TextView) convertView.findViewById(AppResources.IdRes.tv1);
				
				holder.label.setTextColor(AppUtils.parseColorValue(textColor2));
				Drawable bgDrawable;
				// Here "101" selects the image read in onAttach and "11" the gradient; any other
				// type, including "1", falls to a flat colour from bgColor2, with "#FFFFFF" passed
				// to AppUtils.parseColor alongside it.
				if("101".equals(bgType2)){//bg image
					bgDrawable = DrawableHelper.loadDrawable(context, bgImage2);
				}else if("11".equals(bgType2)){//gradient
					bgDrawable = DrawableHelper.createGradientDrawable(startColor, endColor, "1", "");
				}else{
					bgDrawable = new ColorDrawable(AppUtils.parseColor(bgColor2, "#FFFFFF"));
				}					
								
				Drawable drawable = DrawableHelper.createRippleLayer(context, bgDrawable);
				convertView.setBackgroundDrawable(drawable);

				convertView.setTag(holder);
			} else {
				holder = (MenuButtonViewHolder) convertView.getTag();
			}

			// Visibility is reset first because a recycled cell may still be INVISIBLE or GONE
			// from the item it showed before.
			holder.label.setVisibility(View.VISIBLE);
			
			// With text_hidden "1" the label keeps its space in the layout but is not shown.
			if (textHidden.equals("1")){
				holder.label.setVisibility(View.INVISIBLE);
				
			}else{
				holder.label.setText(textList[position]);
			}
			
			holder.icon.setVisibility(View.VISIBLE);
			// A missing, null or empty image entry removes the icon from the layout; otherwise the
			// image is tinted with imgColor.
			if (imgList == null || imgList.length == 0 || imgList[position] == null || imgList[position].equals("")) {
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.icon.setImageDrawable(DrawableHelper.loadTintedDrawable(context, imgList[position],imgColor));
			}
			return convertView;
		}

		class MenuButtonViewHolder {
			ImageView icon;
			TextView label;
		}
	}

}
