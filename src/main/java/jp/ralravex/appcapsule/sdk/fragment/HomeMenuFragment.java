/*
 * Builds the icon-menu home screen: a top image banner above a ViewPager whose pages are
 * IconMenuFragment grids. onAttach loads the page config for the icon-menu screen id and reads the
 * row count, the column count and the number of labels. onCreateView inflates the layout and wires
 * banner taps, then defers building the pager adapter until the pager has a size. That deferred
 * step computes the side margin with calcMargin and creates MenuPagerAdapter, which splits
 * textCount into pages of rows × columns icons.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ContentParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.view.CirclePageIndicator;
import jp.ralravex.appcapsule.sdk.view.HomeTopImage;

public class HomeMenuFragment extends ContentPageFragment {
    
    /**
     * Page config for this screen, fetched from the application in onAttach and also handed to
     * applyConfig.
     */
    private LazyMaps pageData;
    
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private PagerAdapter pagerAdapter;
    /**
     * These defaults are replaced in onAttach, where Integer.parseInt throws NumberFormatException
     * if the row or column entry is absent or not a number.
     */
    private int columns = 2;
    private int rows = 3;
    /**
     * Number of icon labels, which decides how many pager pages MenuPagerAdapter creates.
     */
    private int textCount;
    private String menuType = ScreenId.MENU_ICON.getCode();
    /**
     * Set in the posted runnable from calcMargin and handed to every page as its margin.
     */
    private int spacing = 0;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        super.setTabId(menuType);

        pageData = ((CapsuleApplication) activity.getApplication()).getPage(menuType);

        rows = Integer.parseInt(pageData.getValues().get(AppUtils.joinParams("3", ContentParam.row_count)));
        columns = Integer.parseInt(pageData.getValues().get(AppUtils.joinParams("3", ContentParam.column_count)));

        // text_list is read as a map and only its size is kept; each IconMenuFragment reads the
        // labels again itself.
        this.textCount = ((Map) pageData.getNestedValues().get(AppUtils.joinParams("3", ContentParam.text_list))).size();
        AppUtils.toSortedArray((Map) pageData.getNestedValues().get(AppUtils.joinParams("3", ContentParam.link_list)));

        applyConfig(pageData);
    }

    /**
     * Returns the side margin for the three-column grid, widening it until three rows of square
     * icons plus labels fit in the height. It grows only when the first fit is exactly two rows;
     * any other count returns the dimen margin unchanged. Example with width 720, height 700,
     * spacing 10, margin 20, text 40, vspacing 10: available 670, cell 660/3+50 = 270, count 2;
     * the loop stops at margin 90, where the cell is 173+50 = 223 and 670/223 = 3.
     */
    public int calcMargin(int width, int height) {
        int spacing = getResources().getDimensionPixelSize(DimenIds.iconmenu3_horizontal_spacing);
        int margin = getResources().getDimensionPixelSize(DimenIds.iconmenu3_margin);
        int textHeight = getResources().getDimensionPixelSize(DimenIds.iconmenu3_text_height);
        int vspacing = getResources().getDimensionPixelSize(DimenIds.iconmenu3_vertical_spacing);

        // the available height keeps the initial margin while the icon width shrinks
        int availableHeight = height - margin - margin + vspacing;
        int count = availableHeight / ((width - margin - margin - spacing * (3 - 1)) / 3 + textHeight + vspacing);
        if (count == 2) {
            do {
                margin++;
            } while (availableHeight / ((width - margin - margin - spacing * (3 - 1)) / 3 + textHeight + vspacing) < 3);
        }
        return margin;
    }

    /**
     * Reads the two- or three-column dimens and derives the square icon size bheight, then returns
     * the columns argument as passed. The caller hands that value to MenuPagerAdapter as its size.
     */
    public int calcSpacing(int width, int height, int columns) {
        int spacing = 0, margin = 0, marginBottom = 0, marginLeft = 0, marginRight = 0, marginTop = 0, vspacing = 0;
        if (columns == 2) {
            spacing = getResources().getDimensionPixelSize(DimenIds.iconmenu2_horizontal_spacing);
            marginBottom = getResources().getDimensionPixelSize(DimenIds.iconmenu2_margin_bottom);
            marginLeft = getResources().getDimensionPixelSize(DimenIds.iconmenu2_margin_left);
            marginRight = getResources().getDimensionPixelSize(DimenIds.iconmenu2_margin_right);
            marginTop = getResources().getDimensionPixelSize(DimenIds.iconmenu2_margin_top);
            int textHeight = getResources().getDimensionPixelSize(DimenIds.iconmenu2_text_height);
            vspacing = getResources().getDimensionPixelSize(DimenIds.iconmenu2_vertical_spacing);

        } else {
            spacing = getResources().getDimensionPixelSize(DimenIds.iconmenu3_horizontal_spacing);
            margin = getResources().getDimensionPixelSize(DimenIds.iconmenu3_margin);
            int textHeight = getResources().getDimensionPixelSize(DimenIds.iconmenu3_text_height);
            vspacing = getResources().getDimensionPixelSize(DimenIds.iconmenu3_vertical_spacing);
            marginBottom = margin;
            marginLeft = margin;
            marginRight = margin;
            marginTop = margin;
        }

        int bheight = 0;
        // in programming the image extends to equal width and height
        if (columns == 2) {
            // Two columns have one gap between them; three columns have two.
            bheight = (width - marginLeft - marginRight - spacing) / 2;
        } else {
            bheight = (width - marginLeft - marginRight - spacing * 2) / 3;
        }
        return columns;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        ViewGroup mainLayout = (ViewGroup) inflater.inflate(LayoutRes.fragment_menu_icon_parent, container, false);

        HomeTopImage homeTopImage = (HomeTopImage) mainLayout.findViewById(IdRes.homeTopImage);
        homeTopImage.setup(imageUrls, autoScroll, mainVisualInterval);
        homeTopImage.setTapListener(new HomeTopImage.OnTapListener() {
            @Override
            public void onTap(int position) {
                // For Top Images
                if (linkUrls != null && position < linkUrls.length) {
                    // The bounds check stops a tap on a banner image that has no link entry from
                    // indexing past linkUrls.
                    Log.v("dev", linkUrls[position] + "----topImageLinks[position]");
                    setPageNumber(linkUrls[position]);
                    openGroupFolderPages(linkUrls[position], true, false);
                }
            }
        });

        pager = (ViewPager) mainLayout.findViewById(IdRes.pager_iconmenu);
        indicator = (CirclePageIndicator) mainLayout.findViewById(IdRes.indicator);

        // Deferred with post so the pager's width and height are read after layout; read directly
        // in onCreateView they would still be zero.
        pager.post(new Runnable() {
            @Override
            public void run() {
                int spacing = calcSpacing(pager.getWidth(), pager.getHeight(), columns);
                HomeMenuFragment.this.spacing = calcMargin(pager.getWidth(), pager.getHeight());
                // The size argument caps rows per page, so rows 3 with size 2 gives pages of 2 ×
                // columns icons.
                pagerAdapter = new MenuPagerAdapter(getChildFragmentManager(), spacing);
                pager.setAdapter(pagerAdapter);
                indicator.setViewPager(pager);
                // The indicator dots are hidden when every icon fits on one page.
                if (pagerAdapter.getCount() == 1) indicator.setVisibility(View.GONE);
            }
        });


        applyBackground(mainLayout);
        openTopOrSection();

        return mainLayout;
    }

    // Adapter for the viewpager using FragmentPagerAdapter
    private class MenuPagerAdapter extends FragmentPagerAdapter {
        /**
         * Number of pager pages, fixed when the adapter is built.
         */
        int count = 0;
        int pageClumns;
        public MenuPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            // rows is the outer field, so the cap applied here also holds for any adapter built
            // later.
            rows = rows <= size ? rows : size;
            int clumns = rows * columns;
            pageClumns = clumns;
            // Pages needed is the ceiling of textCount over icons per page: 8 labels at 6 per page
            // give 8/6+1 = 2 pages, and 6 or fewer give 1.
            if (textCount > clumns) {
                this.count = textCount % clumns == 0 ? textCount / clumns : (textCount / clumns) + 1;
            } else
                count = 1;
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets its index, its icons per page, the column count and the margin from
            // calcMargin.
            return IconMenuFragment.newInstance(position, pageClumns, columns, spacing);
        }
    }
}
