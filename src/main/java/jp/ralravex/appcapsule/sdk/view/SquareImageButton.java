/*
 * An ImageButton that is always measured square: onMeasure passes the height spec for both
 * dimensions, so width follows height.
 */
package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.widget.ImageButton;

public class SquareImageButton extends ImageButton {

    public SquareImageButton(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
