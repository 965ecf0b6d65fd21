package com.luozm.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * Stand-in for the Captcha slider puzzle (com.luozm.captcha, not served by any registry): a small
 * working replacement. From top to bottom: the image with a dark gap (a child view tagged
 * "captcha_gap", placed where the gap is) and the puzzle piece cut from there (tagged
 * "captcha_piece"), a line for the listener's messages, and the slider (a SeekBar tagged
 * "captcha_slider", progress 0..100 moving the piece from the left edge to the right edge).
 * <ul>
 * <li>setBitmap picks a random gap; the piece is a square of a quarter of the image's shorter
 * side.</li>
 * <li>Releasing the slider (its onStopTrackingTouch) checks the piece against the gap with a
 * tolerance of 3% of the width: a pass calls onAccess(ms since the drag began); a miss counts a
 * failure and calls onFailed(count), or onMaxFailed() once the count reaches 3. The message
 * returned is shown, and the slider stays locked until reset.</li>
 * <li>reset(clearFailures) puts the piece back on the left (same gap) and unlocks the slider.</li>
 * </ul>
 */
public class Captcha extends LinearLayout {

    public interface CaptchaListener {
        String onAccess(long time);

        String onFailed(int failCount);

        String onMaxFailed();
    }

    private static final int MAX_FAILED = 3;
    private static final float TOLERANCE = 0.03f;

    private final Area area;
    private final View gap;
    private final ImageView piece;
    private final TextView message;
    private final SeekBar slider;
    private CaptchaListener listener;
    private float gapX;
    private float gapY;
    private float pieceW;
    private float pieceH;
    private int failCount;
    private long dragStart;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        area = new Area(context);
        gap = new View(context);
        gap.setTag("captcha_gap");
        gap.setBackgroundColor(0xA0000000);
        piece = new ImageView(context);
        piece.setTag("captcha_piece");
        piece.setScaleType(ImageView.ScaleType.FIT_XY);
        area.addView(gap);
        area.addView(piece);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        slider = new SeekBar(context);
        slider.setTag("captcha_slider");
        slider.setMax(100);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                area.requestLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragStart = SystemClock.elapsedRealtime();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                check();
            }
        });
        addView(area, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBitmap(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        area.image.setImageBitmap(bitmap);
        piece.setImageBitmap(null);
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int size = Math.max(1, Math.min(w, h) / 4);
            Random random = new Random();
            int x = size + random.nextInt(Math.max(1, w - 2 * size));
            int y = random.nextInt(Math.max(1, h - size));
            piece.setImageBitmap(Bitmap.createBitmap(bitmap, x, y, size, size));
            gapX = x / (float) w;
            gapY = y / (float) h;
            pieceW = size / (float) w;
            pieceH = size / (float) h;
            area.ratio = h / (float) w;
        }
        reset(true);
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void reset(boolean clearFailures) {
        if (clearFailures) failCount = 0;
        slider.setProgress(0);
        slider.setEnabled(true);
        message.setText(null);
        dragStart = SystemClock.elapsedRealtime();
        area.requestLayout();
    }

    private float pieceX() {
        return slider.getProgress() / 100f * (1 - pieceW);
    }

    private void check() {
        if (!slider.isEnabled() || area.image.getDrawable() == null) return;
        slider.setEnabled(false);
        String text;
        if (Math.abs(pieceX() - gapX) <= TOLERANCE) {
            text = listener == null ? null : listener.onAccess(SystemClock.elapsedRealtime() - dragStart);
        } else {
            failCount++;
            text = listener == null ? null
                    : failCount >= MAX_FAILED ? listener.onMaxFailed() : listener.onFailed(failCount);
        }
        message.setText(text);
    }

    /** The image with the gap and the piece, placed by the fractions of its own size. */
    private final class Area extends ViewGroup {
        final ImageView image;
        float ratio;

        Area(Context context) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(image);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = Math.round(w * ratio);
            image.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            int pw = Math.round(w * pieceW);
            int ph = Math.round(h * pieceH);
            gap.measure(MeasureSpec.makeMeasureSpec(pw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ph, MeasureSpec.EXACTLY));
            piece.measure(MeasureSpec.makeMeasureSpec(pw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ph, MeasureSpec.EXACTLY));
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            image.layout(0, 0, w, h);
            int gx = Math.round(w * gapX);
            int px = Math.round(w * pieceX());
            int y = Math.round(h * gapY);
            gap.layout(gx, y, gx + gap.getMeasuredWidth(), y + gap.getMeasuredHeight());
            piece.layout(px, y, px + piece.getMeasuredWidth(), y + piece.getMeasuredHeight());
        }
    }
}
