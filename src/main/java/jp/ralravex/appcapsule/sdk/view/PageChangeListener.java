/*
 * Adds nothing to ViewPager.OnPageChangeListener; implementors supply its page callbacks.
 */
package jp.ralravex.appcapsule.sdk.view;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {

}
