package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager for zoomable photos. A pinch on a PhotoView page can hand the pager a pointer index it
 * no longer has, which makes ViewPager throw IllegalArgumentException; such an event is dropped.
 */
public class ACGalleryViewPager extends ViewPager {

    public ACGalleryViewPager(Context context) {
        super(context);
    }

    public ACGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
