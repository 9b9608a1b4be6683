/*
 * Supplies a placeholder page whose view is an empty white FrameLayout built in code;
 * createFragment returns it for "EC4" and for any page type it does not match.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlankFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout v = new FrameLayout(getActivity());
        v.setBackgroundColor(Color.WHITE);
        return v;
    }
}
