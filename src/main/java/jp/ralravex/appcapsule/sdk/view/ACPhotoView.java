package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A zoomable image: PhotoView's attacher handles pinch, double tap and taps. The attacher is
 * updated whenever the drawable changes, as when an ImageLoader listener sets the bitmap.
 */
public class ACPhotoView extends ImageView {

    public PhotoViewAttacher attacher;

    public ACPhotoView(Context context) {
        this(context, null);
    }

    public ACPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }
}
