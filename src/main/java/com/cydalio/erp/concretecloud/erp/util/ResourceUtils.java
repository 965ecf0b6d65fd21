/*
 * Draws name-based placeholder avatars. Each one inflates a layout, paints a gradient background
 * (one colour pair when isBoy, another otherwise), shows the last two characters of the name, and
 * snapshots the view into a bitmap through getViewBitmap. getDefaultCenterCropIcon differs only in
 * drawing the background as an oval.
 */
package com.cydalio.erp.concretecloud.erp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.cydalio.erp.concretecloud.R;

public class ResourceUtils {
    //用户头像
    public static Drawable getDefaultIcon(String name, boolean isBoy, Context context) {


        // Inflated with no parent, so the view has no layout bounds until getViewBitmap measures
        // it.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.name_avatar_layout, null);

        ShapeLinearLayout llAvatarBg = view.findViewById(R.id.ll_avatar_bg);
        // 设置渐变色样式
        llAvatarBg.getShapeDrawableBuilder()
                .setSolidGradientColors(Color.parseColor(isBoy ? "#53B0FF" : "#FFA4C5"), Color.parseColor(isBoy ? "#2978FF" : "#FF6487"))
                .intoBackground();


        TextView tvAvatarName = view.findViewById(R.id.tv_avatar_name);
        if (TextUtils.isEmpty(name)) {
            tvAvatarName.setText("未知");
        } else {
            // Keeps at most the last two characters: "ABCD" shows "CD", while "A" starts at index
            // 0 and shows "A". A null or empty name shows the fixed placeholder text.
            tvAvatarName.setText(name.substring(name.length() > 2 ? name.length() - 2 : 0, name.length()));
        }
        // Scale factors of 1 keep the snapshot at its measured size.
        Bitmap bitmap = getViewBitmap(view, 1, 1);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getDefaultCenterCropIcon(String name, boolean isBoy, Context context) {


        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.name_avatar_layout, null);

        ShapeLinearLayout llAvatarBg = view.findViewById(R.id.ll_avatar_bg);
        // 设置渐变色样式
        llAvatarBg.getShapeDrawableBuilder()
                .setSolidGradientColors(Color.parseColor(isBoy ? "#53B0FF" : "#FFA4C5"), Color.parseColor(isBoy ? "#2978FF" : "#FF6487"))
                .setShape(GradientDrawable.OVAL)
                .intoBackground();


        TextView tvAvatarName = view.findViewById(R.id.tv_avatar_name);
        if (TextUtils.isEmpty(name)) {
            tvAvatarName.setText("未知");
        } else {
            // Same trimming as in getDefaultIcon: at most the last two characters.
            tvAvatarName.setText(name.substring(name.length() > 2 ? name.length() - 2 : 0, name.length()));
        }
        Bitmap bitmap = getViewBitmap(view, 1, 1);

        return new BitmapDrawable(context.getResources(), bitmap);
    }


    /**
     * view转bitmap
     */
    public static Bitmap getViewBitmap(View addViewContent, float scaleX, float scaleY) {
        // The view is measured and laid out by hand because it is never attached to a window.
        addViewContent.setDrawingCacheEnabled(true);
        //未指定父view的情况下，按内容测量宽高
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //大小
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
        //利用bitmap生成画布
        addViewContent.buildDrawingCache();
        //获取画布的内容bitmap
        Bitmap cacheOldBitmap = addViewContent.getDrawingCache();
        //修改宽高时，旧图片的宽高
        int oldWidth = cacheOldBitmap.getWidth();
        int oldHeight = cacheOldBitmap.getHeight();
        //修改宽高时，旧图片要变到新图片的比例
        Matrix matrix = new Matrix();
        // A scale of 0.5 on a 200x100 cache would give a 100x50 result; the avatar methods pass 1.
        matrix.postScale(scaleX, scaleY); //长和宽放大缩小的比例

        //修改宽高时，修改后的图片创建
        Bitmap newBitmap = Bitmap.createBitmap(cacheOldBitmap, 0, 0, oldWidth, oldHeight, matrix, false);

        // 回收旧的缓存图片
        if (!cacheOldBitmap.isRecycled()) {
            // The drawing cache is recycled; the caller receives the bitmap built by createBitmap.
            cacheOldBitmap.recycle();
        }

        return newBitmap;
    }


}
