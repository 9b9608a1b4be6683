/*
 * Shows the point card usage guide, which the detail screen pushes onto its parent's back stack.
 * It closes through its own close button or through a cancel button in the action bar. Both call
 * onBackPressed, which returns to the detail. The cancel button uses the same id as the detail
 * screen's guide button. It is added in onCreateView and onResume and removed in onPause, and the
 * id check keeps at most one on the bar.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class PointCardGuideFragment extends BaseRequestFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated, so there is no view and no action-bar changes.
        if (container == null) {
            return null;
        }
        ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_pointcard_guide, container, false);
        //閉じるボタン
        Button closeButton = (Button) rootView.findViewById(IdRes.closeBtn);
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        setTitleBar();
        // The title is set to an empty string.
        openPage("");
        // onResume calls this again. The second call finds the button by id and returns without
        // adding another.
        addCancelButton();
        return rootView;
    }

    public void addCancelButton() {
        RelativeLayout rl = (RelativeLayout) getActivity().getActionBar().getCustomView().findViewById(IdRes.actionbarRightRl);
        // The id check matches any button with this id, including the detail screen's guide
        // button, so the cancel button is only added once that id is free.
        Button guide = (Button) rl.findViewById(IdRes.btn_pointcard_guide);
        if (guide != null)
            return;
        Button view = new Button(getActivity());
        view.setId(IdRes.btn_pointcard_guide);
        // Sets the text from a string resource id.
        view.setText(StringRes.pointcard_cancel);

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) getActivity().getResources().getDimension(DimenIds.textsize14));
        view.setTextColor(AppUtils.parseColorValue(textColor));

        int[] attr = new int[]{android.R.attr.selectableItemBackground};
        TypedArray typedArray = getActivity().obtainStyledAttributes(attr);
        Drawable backgroundDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
        view.setBackgroundDrawable(backgroundDrawable);


        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back pops the guide from the back stack and returns to the detail.
                getActivity().onBackPressed();
            }
        };
        view.setOnClickListener(onClickListener);

        rl.addView(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void removeCancelButton() {
        RelativeLayout rl = (RelativeLayout) getActivity().getActionBar().getCustomView().findViewById(IdRes.actionbarRightRl);
        Button guide = (Button) rl.findViewById(IdRes.btn_pointcard_guide);
        if (guide != null) {
            rl.removeView(guide);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed on pause, so the cancel button does not stay on the shared action bar after the
        // guide leaves.
        removeCancelButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        addCancelButton();
    }
}
