package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image of a home panel. loadImage(null, null) clears the image.
 */
public class ACNetworkImageView2 extends NetworkImageView {

    public ACNetworkImageView2(Context context) {
        super(context);
    }

    public ACNetworkImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader);
    }
}
