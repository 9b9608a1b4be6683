/*
 * Base activity that reads the background and navigation colours for page "0" from the
 * application's page cache, fills blank values with fixed defaults, and offers helpers that edit
 * the action bar's custom view (logo, title, back and menu buttons). onCreate calls
 * loadNaviSettings, which ends by calling normalizeColors, so the colour fields are settled by the
 * time super.onCreate returns to a subclass. The activity owns a lazily created Volley queue that
 * onPause cancels, clears and stops and onResume starts again. onStart opens the class resolved by
 * the name HomeActivity once the stored next-update time has passed. Every action bar helper
 * assumes getActionBar().getCustomView() is non-null.
 */
package jp.ralravex.appcapsule.sdk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.ContentInfo;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ContentParam;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.SquareImageButton;

public class BaseActivity extends FragmentActivity {

	/**
	 * Raw colour strings from page data, replaced by normalizeColors with "#FFFFFF" for
	 * backgrounds and "#000000" for text when null or empty. Which background fields are filled
	 * depends on bgType: "1" fills bgColor, "11" fills startColor and endColor, and any other
	 * value fills bgImage.
	 */
	public String bgType, bgColor, startColor, endColor, bgImage, naviBgColor, naviTextColor, menuTextColor, menuBgColor, tabTextColor, footerTextColor;

	/**
	 * Page "0" data; values are looked up with keys built by AppUtils.joinParams(contentId,
	 * tagName), the same form loadPageData uses to store them.
	 */
	public LazyMaps pageData;
    public SharedPreferences prefs;

    /**
     * Stays null until getRequestQueue is first called, so onPause and onResume do nothing for
     * activities that never make requests.
     */
    public RequestQueue requestQueue;

	/**
	 * Adds the logo ImageView to the logo container with WRAP_CONTENT width and full height, then
	 * the posted runnable loads the drawable and resizes the view to fit. The runnable is queued
	 * with post, so it runs later on the UI thread, after the addView at the end of this method.
	 */
	public void loadLogo(String logoUrl) {
		final ImageView logoView = new ImageView(this);
		logoView.setAdjustViewBounds(true);
		logoView.setScaleType(ImageView.ScaleType.MATRIX);

		logoView.post(new Runnable() {
			@Override
			public void run() {
				logoView.setImageDrawable(DrawableHelper.loadDrawable(BaseActivity.this, logoUrl));
				Drawable logoDrawable = logoView.getDrawable();
				int logoH = logoDrawable.getIntrinsicHeight();
				int logoW = logoDrawable.getIntrinsicWidth();

				int imageH = logoView.getHeight();

				// Scale that makes the drawable fill the view height. For a 200x50 drawable in a
				// view 100 high, ratio is 2.0, the matrix scales by 2 and the new width is 400.
				float ratio = ((float) imageH) / logoH;

				// Resetting first makes the scale apply from identity, so the view's previous
				// matrix does not compound with the new one.
				Matrix mat = logoView.getImageMatrix();
				mat.reset();
				mat.postScale(ratio, ratio);
				logoView.setImageMatrix(mat);

				// With ScaleType.MATRIX the view does not resize the image itself, so the width is
				// set explicitly to the scaled drawable width and the centring rules are reapplied
				// on the new params.
				RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams((int) (logoW * ratio), imageH);
				logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				logoLp.addRule(RelativeLayout.CENTER_VERTICAL);
				logoView.setLayoutParams(logoLp);
			}
		});
		
		RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoLp.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout logoRl = (RelativeLayout) getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarLogoRl);
		logoRl.addView(logoView, logoLp);
		logoRl.setVisibility(View.VISIBLE);
	}
	
	public void setTitle2(String title) {
		((TextView) getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarTitleTv)).setText(title);
	}

	public void setTitleColor(String color) {
		((TextView) getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarTitleTv)).setTextColor(AppUtils.parseColorValue(color));
	}
	
	/**
	 * Unlike setTitleColor, this goes through AppUtils.parseColor with "#FFFFFF" as its second
	 * argument.
	 */
	public void setActionBarBackground(String color) {
		getActionBar().getCustomView().setBackgroundDrawable(new ColorDrawable(AppUtils.parseColor(color, "#FFFFFF")));
	}

    /**
     * Creates one queue per activity instance on first use and reuses it afterwards.
     */
    public RequestQueue getRequestQueue() {
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public ContentInfo appData;

    /**
     * Caches the application's push settings object on first call; if setPushSettings later
     * installs a new object, this activity keeps returning the one it cached.
     */
    public ContentInfo getAppData() {
        if(appData == null){
            appData = ((CapsuleApplication) getApplicationContext()).getPushSettings();
        }
        return appData;
    }

	/**
	 * Reads the page "0" values by content id: "100" for the background, "101" for navigation
	 * colours, "102" for menu text, "103" for tab text and menu background, "104" for footer text,
	 * and "1" for an override of the navigation text colour.
	 */
	public void loadNaviSettings() {
        prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, MODE_PRIVATE);
        pageData = ((CapsuleApplication) getApplication()).getPage("0");

		// A missing bg_type counts as "1"; an empty string passes here and is turned into "1" by
		// normalizeColors.
		bgType = pageData.getValues().get(AppUtils.joinParams("100", ContentParam.bg_type));
		if (bgType == null) {
			bgType = "1";
		} 

		if (bgType.equals("1")) {
			bgColor = pageData.getValues().get(AppUtils.joinParams("100", ContentParam.bg_color));
		} else if (bgType.equals("11")) {
			startColor = pageData.getValues().get(AppUtils.joinParams("100", ContentParam.start_color));
			endColor = pageData.getValues().get(AppUtils.joinParams("100", ContentParam.end_color));
		} else {
			bgImage = pageData.getValues().get(AppUtils.joinParams("100", ContentParam.bg_img));
		}

		naviBgColor = pageData.getValues().get(AppUtils.joinParams("101", ContentParam.bg_color));
		naviTextColor = pageData.getValues().get(AppUtils.joinParams("101", ContentParam.text_color));

        // Written before the content "1" override and before normalizeColors, so the stored values
        // are the raw content "101" values, which may be null or empty.
        prefs.edit().putString("naviBgColor", naviBgColor).commit();
        prefs.edit().putString("naviTextColor", naviTextColor).commit();

		menuTextColor = pageData.getValues().get(AppUtils.joinParams("102", ContentParam.text_color));
		tabTextColor = pageData.getValues().get(AppUtils.joinParams("103", ContentParam.text_color));
		menuBgColor = pageData.getValues().get(AppUtils.joinParams("103", ContentParam.bg_color));
	
		footerTextColor = pageData.getValues().get(AppUtils.joinParams("104", ContentParam.text_color));
		
		String logoTextColorResult = pageData.getValues().get(AppUtils.joinParams("1", ContentParam.text_color));

		// A non-empty text colour from content "1" replaces naviTextColor only in memory; the
		// preference saved above keeps the content "101" value.
		if (logoTextColorResult != null && !logoTextColorResult.equals("")) 
			naviTextColor = logoTextColorResult;

		normalizeColors();
	}

	/**
	 * Also corrects an image background with no image: bgType "5" with an empty bgImage becomes
	 * bgType "1" with bgColor "#FFFFFF".
	 */
	public void normalizeColors() {
		if (bgType == null || bgType.equals("")) {
			bgType = "1";
		}

		if (bgType.equals("1")) {
			if (bgColor == null || bgColor.equals("")) {
				bgColor = "#FFFFFF";
			}
		} else if (bgType.equals("11")) {
			if (startColor == null || startColor.equals("")) {
				startColor = "#FFFFFF";
			}

			if (endColor == null || endColor.equals("")) {
				endColor = "#FFFFFF";
			}

		} else {
			if (bgImage == null || bgImage.equals("")) {
				bgType = "1";
				bgColor = "#FFFFFF";
			}

		}

		if (naviBgColor == null || naviBgColor.equals("")) {
			naviBgColor = "#FFFFFF";
		}

		if (naviTextColor == null || naviTextColor.equals("")) {
			naviTextColor = "#000000";
		}

		if (menuTextColor == null || menuTextColor.equals("")) {
			menuTextColor = "#000000";
		}

		if (tabTextColor == null || tabTextColor.equals("")) {
			tabTextColor = "#000000";
		}

		if (menuBgColor == null || menuBgColor.equals("")) {
			menuBgColor = "#FFFFFF";
		}

		if (footerTextColor == null || footerTextColor.equals("")) {
			footerTextColor = "#000000";
		}

	}

	/**
	 * Returns without changes if a back button is already present, and removes the menu button
	 * first because both occupy the left container of the action bar.
	 */
	public void addBackButton() {
		if (getActionBar().getCustomView().findViewById(AppResources.IdRes.btn_back) != null)
			return;

		if (getActionBar().getCustomView().findViewById(AppResources.IdRes.btn_menu) != null)
			removeMenuButton();

		final ImageButton btnBack = new ImageButton(this);
		btnBack.setId(AppResources.IdRes.btn_back);
		// Tinted with naviTextColor, so loadNaviSettings must have run to give it a value.
		btnBack.setImageDrawable(DrawableHelper.tintResourceDrawable(this, AppResources.DrawableIds.ic_back, naviTextColor));
		// The plain zero colour is replaced below by the theme's selectableItemBackground
		// drawable; the TypedArray is recycled right after reading its single entry.
		btnBack.setBackgroundColor(0);

		TypedArray typedArray = obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
		Drawable bg = typedArray.getDrawable(0);
		typedArray.recycle();

		btnBack.setBackgroundDrawable(bg);
		btnBack.setAdjustViewBounds(true);
		btnBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Left-aligned and vertically centred inside the left container, with the container's full
		// height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout actionBarLeftRl = (RelativeLayout) getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarLeftRl);
		actionBarLeftRl.addView(btnBack, params);
	}
	
	/**
	 * Removes the back button only if the left container holds one; otherwise does nothing.
	 */
	public void removeBackButton() {
		RelativeLayout actionBarLeftRl = (RelativeLayout) getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarLeftRl);
		ImageButton btnBack = (ImageButton) actionBarLeftRl.findViewById(AppResources.IdRes.btn_back);
		
		if (btnBack != null)
			actionBarLeftRl.removeView(btnBack);
	}

	/**
	 * Same as removeBackButton but for the menu button; the cast assumes that id always belongs to
	 * a SquareImageButton.
	 */
	public void removeMenuButton() {
		RelativeLayout actionBarLeftRl = (RelativeLayout) getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarLeftRl);
		SquareImageButton btnMenu = (SquareImageButton) actionBarLeftRl.findViewById(AppResources.IdRes.btn_menu);
		
		if (btnMenu != null)
			actionBarLeftRl.removeView(btnMenu);
	}
	
	/**
	 * Removes every child of the logo container, including all views added by earlier loadLogo
	 * calls; calling loadLogo twice without this stacks two logos.
	 */
	public void clearLogo() {
		RelativeLayout logoRl = (RelativeLayout) getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarLogoRl);
		logoRl.removeAllViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loads the colours before a subclass's onCreate code continues, so views built there can
		// use them.
		loadNaviSettings();
	}

	@Override
	public void onPause() {
		// Only requests tagged with AppUtils.TAG are cancelled; the cache is then cleared and the
		// dispatchers stopped until onResume.
		if (requestQueue != null) {
			requestQueue.cancelAll(AppUtils.TAG);

			requestQueue.getCache().clear();
			requestQueue.stop();
		}

        super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A queue stopped in onPause is started again so that later requests are dispatched.
		if (requestQueue != null) {
			requestQueue.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// After onCreate bgType is never null, because normalizeColors always sets it, so this
		// reload normally does not run.
		if (bgType == null) {
			loadNaviSettings();
		}
		
		// Once the next update time has passed, go back to HomeActivity
		if (!AppConfig.SKIP_UPDATE_CHECK) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// A missing key reads as 0, so any current time is later and the redirect happens. For
			// example, a stored time of 1000 with a current time of 2000 also triggers it.
			long lastUpdatedTime = prefs.getLong("_NEXT_UPDATE_TIME", 0);
	
			if (currentTime > lastUpdatedTime) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing instance of the
				// target in the task, so the user returns to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, AppUtils.loadClassByName(this, "HomeActivity"));
				startActivity(intent);
			}
		}
	}
}
