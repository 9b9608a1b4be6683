/*
 * A ViewPager whose page scroll animations run for a fixed time. On construction, it uses
 * reflection to replace ViewPager's private mScroller field with a DurationScroller that has a
 * decelerating interpolator and a 500 ms duration. If the field cannot be found or set, the
 * exception is swallowed and the stock scroller stays in place.
 */
package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ScrollSpeedViewPager extends ViewPager {
    
    public ScrollSpeedViewPager(Context context) {
        super(context);
        initScroller();
    }

    /**
     * Both startScroll overloads use the stored duration and ignore any duration the caller
     * passes, so every smooth page change takes the same time.
     */
    class DurationScroller extends Scroller {

        /**
         * Milliseconds; initScroller replaces this default with 500.
         */
        private int duration = 1000;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int newDuration){
            duration = newDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    private void initScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            // Needed because mScroller is private in ViewPager; without it, set throws
            // IllegalAccessException.
            mScroller.setAccessible(true);
            DurationScroller scroller = new DurationScroller(getContext(), new DecelerateInterpolator());
            scroller.setDuration(500);
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {} catch (IllegalArgumentException e) {} catch (IllegalAccessException e) {}
    }
}
