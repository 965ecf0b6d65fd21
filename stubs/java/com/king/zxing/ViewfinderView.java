package com.king.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for ZXing Lite 1.x (see {@link CaptureHelper}): a plain view that dims the preview and
 * draws the scan frame, a centred square of 5/8 of the shorter side (the area decoded when the
 * scan is not full-screen).
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        // Ignores the styling attributes ZXing Lite reads (frame and laser colours).
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int s = Math.min(w, h) * 5 / 8;
        int l = (w - s) / 2;
        int t = (h - s) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, w, t, paint);
        canvas.drawRect(0, t + s, w, h, paint);
        canvas.drawRect(0, t, l, t + s, paint);
        canvas.drawRect(l + s, t, w, t + s, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF1FB3E2);
        canvas.drawRect(l, t, l + s, t + s, paint);
    }
}
