package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.ralravex.appcapsule.sdk.util.DrawableHelper;

/**
 * Main visual of a home screen: a pager of the design's images (names or cached URLs, loaded with
 * DrawableHelper), advancing by itself every interval seconds when auto scroll is on. A tap on an
 * image tells the OnTapListener its index. The height follows the first image's aspect ratio.
 */
public class HomeTopImage extends FrameLayout {

    public interface OnTapListener {
        void onTap(int index);
    }

    private final ViewPager pager;
    private Drawable[] images = new Drawable[0];
    private OnTapListener tapListener;
    private long intervalMillis;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (images.length > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.length, true);
            }
            schedule();
        }
    };

    public HomeTopImage(Context context) {
        this(context, null);
    }

    public HomeTopImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ScrollSpeedViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setup(String[] imageUrls, Boolean autoScroll, String interval) {
        images = new Drawable[imageUrls == null ? 0 : imageUrls.length];
        for (int i = 0; i < images.length; i++) {
            images[i] = DrawableHelper.loadDrawable(getContext(), imageUrls[i]);
        }
        intervalMillis = 0;
        if (autoScroll != null && autoScroll && interval != null) {
            try {
                intervalMillis = (long) (Float.parseFloat(interval) * 1000);
            } catch (NumberFormatException e) {
                intervalMillis = 0;
            }
        }
        pager.setAdapter(new ImageAdapter());
        requestLayout();
        schedule();
    }

    public void setTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    public int getCurrentIndex() {
        return pager.getCurrentItem();
    }

    private void schedule() {
        removeCallbacks(advance);
        if (intervalMillis > 0 && images.length > 1) {
            postDelayed(advance, intervalMillis);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (images.length > 0 && images[0].getIntrinsicWidth() > 0) {
                height = width * images[0].getIntrinsicHeight() / images[0].getIntrinsicWidth();
            } else if (images.length > 0) {
                height = width / 2;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageDrawable(images[position]);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tapListener != null) tapListener.onTap(position);
                }
            });
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
