package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * Pages through a list of image URLs, one NetworkImageView per page loaded with Volley.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private List<String> urls;
    private final ImageLoader imageLoader;

    public ImagePagerAdapter(Context context, List<String> urls, ImageLoader imageLoader) {
        this.context = context;
        this.urls = urls;
        this.imageLoader = imageLoader;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NetworkImageView image = new NetworkImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageUrl(urls.get(position), imageLoader);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // setUrls may replace the whole list, so pages are rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
