package jp.ralravex.appcapsule.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DrawableHelper {
    
    /**
     * create ColorStateList instance.
     * @param pressedColorSrc color when selected.
     * @param normalColorSrc normal color.
     * @return ColorStateList.
     */
    public static ColorStateList createColorStateList(String pressedColorSrc, String normalColorSrc){
        int [][] states = new int[][] {
              new int[] { android.R.attr.state_selected },
              new int[] { -android.R.attr.state_selected },
        };
        int pressedCol = AppUtils.parseColorValue(pressedColorSrc);
        int normalCol = AppUtils.parseColorValue(normalColorSrc);

        int[] colors = new int[] {
                pressedCol,
                normalCol
        };
        ColorStateList colorList = new ColorStateList(states,colors);
        return colorList;
    }
    
    /**
     * Return drawable that color was tinted.
     * 
     * @param context Context
     * @param resource Drawable resource.
     * @param colorSrc Tinting color.
     * @return drawable that was tinted.
     */
    public static Drawable tintResourceDrawable(Context context, int resource, String colorSrc){
        BitmapDrawable bmpDrawable = (BitmapDrawable)context.getResources().getDrawable(resource);
        Bitmap srcBmp = bmpDrawable.getBitmap();
        if (srcBmp == null) return null;
        
        Bitmap dest = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dest);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColorFilter(new PorterDuffColorFilter(AppUtils.parseColorValue(colorSrc), PorterDuff.Mode.SRC_ATOP));
        c.drawBitmap(srcBmp, 0, 0, p);
        
        return new BitmapDrawable(context.getResources(), dest);
    }
    
    /**
     * Return drawable that color was tinted.
     * 
     * @param context Context.
     * @param drawable Drawable.
     * @param colorSrc Tinting color.
     * @return drawable that was tinted.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, String colorSrc){
        BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
        Bitmap srcBmp = bmpDrawable.getBitmap();
        if (srcBmp == null) return null;
        
        Bitmap dest = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dest);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColorFilter(new PorterDuffColorFilter(AppUtils.parseColorValue(colorSrc), PorterDuff.Mode.SRC_ATOP));
        c.drawBitmap(srcBmp, 0, 0, p);
        
        return new BitmapDrawable(context.getResources(), dest);
    }
    
    /**
     * Load a image
     * @param context Context.
     * @param urlSrc Url of a image to load.
     * @return Load image wrapped by Drawable.
     */
    public static Drawable loadDrawable(Context context, String urlSrc) {
        if(urlSrc == null || urlSrc.equals("")) return new ColorDrawable(Color.TRANSPARENT);

        String fileName = urlSrc;
        int resId = 0;
        if (!urlSrc.contains("http")) {
            // load drawables in resource folder
            String resName = urlSrc.replace(".png", "").replace(".jpg", "");
            resId = context.getResources().getIdentifier(resName, "drawable",context.getPackageName());
        } else {
            // load a cache
            fileName = AppUtils.getCacheFileName(urlSrc);
        }

        Drawable result = null;

        if (resId != 0) {
            result = context.getResources().getDrawable(resId);
        } else {
            InputStream in = null;
            try {
                in = context.openFileInput(fileName);
                result = Drawable.createFromResourceStream(context.getResources(), null, in, fileName, null);
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {}
            }
        }

        if (result == null) result = new ColorDrawable(Color.TRANSPARENT);
        return result;
    }
    
    /**
     * Return drawable of filePath that color was tinted.
     * If filePath is null, return transparent color drawable.
     * 
     * @param context Context
     * @param filePath Resource name, file name or URL of the image to tint.
     * @param colorSrc Tinting color.
     * @return drawable that was tinted.
     */
    public static Drawable loadTintedDrawable(Context context, String filePath, String colorSrc){

        if(filePath == null || filePath.equals("")) return new ColorDrawable(Color.TRANSPARENT);
        
        Drawable drawable = loadDrawable(context, filePath);
        
        if(drawable == null) return new ColorDrawable(Color.TRANSPARENT);
        if(drawable instanceof ColorDrawable) return drawable;
        
        BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
        Bitmap srcBmp = bmpDrawable.getBitmap();
        if (srcBmp == null) return new ColorDrawable(Color.TRANSPARENT);
        
        Bitmap dest = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dest);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColorFilter(new PorterDuffColorFilter(AppUtils.parseColorValue(colorSrc), PorterDuff.Mode.SRC_ATOP));
        c.drawBitmap(srcBmp, 0, 0, p);
        
        return new BitmapDrawable(context.getResources(), dest);
    }
    
    /**
     * Create a gradient drawable.
     * @param startColor Gradient start color.
     * @param endColor Gradient end color.
     * @param orientation Gradient orientation.
     *  Refer for details to GradientDrawable class.
     * @param alphaStr Drawable transparency. 0 is transparent, 255 is only color.
     * @return Gradient drawable.
     */
    public static Drawable createGradientDrawable(String startColor, String endColor, String orientation, String alphaStr){
        
        if (startColor == null || startColor.equals("") || endColor == null || endColor.equals("")) return null;
        
        int[] gradColors = new int[] {
                AppUtils.parseColorValue(startColor),
                AppUtils.parseColorValue(endColor)
        };
        GradientDrawable.Orientation gradOrientation = null;
        
        //グラデーションの向きをセット
        if(orientation.equals("1")) gradOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
        else if(orientation.equals("2")) gradOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
        else if(orientation.equals("3")) gradOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
        else gradOrientation = GradientDrawable.Orientation.RIGHT_LEFT;
        
        GradientDrawable gradDrawable = new GradientDrawable(gradOrientation, gradColors);
        gradDrawable.setGradientRadius(45f);
        if (alphaStr != null && !alphaStr.equals("")){
            gradDrawable.setAlpha(Integer.parseInt(alphaStr));
        }
        
        return gradDrawable;
    }
    
    
    /**
     * Create a rounded drawable.
     * @param colorSrc Drawable color.
     * @return rounded drawable.
     */
    public static GradientDrawable createRoundedDrawable(String colorSrc){
        GradientDrawable gradDrawable = new GradientDrawable();
        gradDrawable.setColor(AppUtils.parseColorValue(colorSrc));
        gradDrawable.setCornerRadius(15f);
        return gradDrawable;
    }

    /**
     * Create drawable with ripple effect.
     * @param context Context.
     * @param backgroundDrawable the drawable that view background want to be.
     * @return drawable with ripple effect.
     */
    public static LayerDrawable createRippleLayer(Context context, Drawable backgroundDrawable){
        
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable rippleDrawable = attrs.getDrawable(0);
        attrs.recycle();

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, rippleDrawable});
        return layerDrawable;
    }
    
    /**
     * Create a selector drawable that has tinted drawable according to state.
     * Tint the drawable.
     * *Selected drawable = colorPathWhenSelected
     * *Unselected drawable = colorPathWhenUnselected
     * 
     * @param context Context
     * @param path Drawable path.
     * @param colorPathWhenSelected Tinting color when selected
     * @param colorPathWhenUnselected Tinting color when not slected
     * @return Selector drawable.
     */
    public static StateListDrawable createSelectorDrawable(Context context, String path, String colorPathWhenSelected, String colorPathWhenUnselected){
        
        //選択時色セット
        Drawable selectedDrawable = loadTintedDrawable(context, path, colorPathWhenSelected);
        //非選択時色セット
        Drawable unselectedDrawable = loadTintedDrawable(context, path, colorPathWhenUnselected);
        
        //選択状態ごとのドロワブルを持つコンテナ
        StateListDrawable sldd = new StateListDrawable();
        sldd.addState(new int[] { android.R.attr.state_selected}, selectedDrawable);
        //選択時色セットここまで
        sldd.addState(new int[] { - android.R.attr.state_selected}, unselectedDrawable);
        //非選択時色セットここまで
        
        return sldd;
    }
    
    /**
     * Create StateListDrawable that has tinted drawable according to state.
     * This StateListDrawable has no icon.
     * Tint the drawable.
     * *Selected drawable = colorPathWhenSelected
     * *Unselected drawable = colorPathWhenUnselected
     * 
     * @param colorPathWhenSelected Tinting color when selected
     * @param colorPathWhenUnselected Tinting color when not slected
     * @return Selector drawable.
     */
    public static StateListDrawable createColorSelector(String colorPathWhenSelected, String colorPathWhenUnselected){
        
        //選択時色セット
        Drawable selectedDrawable = new ColorDrawable(AppUtils.parseColorValue(colorPathWhenSelected));
        //非選択時色セット
        Drawable unselectedDrawable = new ColorDrawable(AppUtils.parseColorValue(colorPathWhenUnselected));
        
        //選択状態ごとのドロワブルを持つコンテナ
        StateListDrawable sldd = new StateListDrawable();
        sldd.addState(new int[] { android.R.attr.state_selected}, selectedDrawable);
        //選択時色セットここまで
        sldd.addState(new int[] { - android.R.attr.state_selected}, unselectedDrawable);
        //非選択時色セットここまで
        
        return sldd;
    }
    
    public static void fitImageToWidth(Activity activity, ImageView vw, int resId){
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), resId);
        vw.setImageBitmap(bmp);
        float rate = (float)activity.getWindowManager().getDefaultDisplay().getWidth()/(float)bmp.getWidth();
        LinearLayout.LayoutParams vwParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)((float)bmp.getHeight()*rate));
        vwParam.gravity = Gravity.CENTER;
        vw.setLayoutParams(vwParam);
        
        Matrix m = vw.getImageMatrix();
        m.reset();
        m.postScale(rate, rate);
        vw.setImageMatrix(m);
    }
    
}
