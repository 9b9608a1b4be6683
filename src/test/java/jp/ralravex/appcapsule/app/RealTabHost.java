package jp.ralravex.appcapsule.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost (and FragmentTabHost) run its own code under Robolectric: the library's default
 * TabHost shadow keeps tabs in a list of its own, looks the TabWidget up in the activity and never
 * shows a tab's content, so tab menus cannot work with it. Register both classes in @Config(shadows).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** TabSpec's own indicator and content code, instead of the default shadow's. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
