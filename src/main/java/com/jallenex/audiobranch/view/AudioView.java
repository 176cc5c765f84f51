/*
 * A custom view that turns each incoming byte buffer into 32 bar levels in setWaveData and draws
 * them in onDraw. The levels array is the only state the two share. invalidate is the link between
 * them: it schedules the redraw that reads the new levels.
 */
package com.jallenex.audiobranch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Waveform of the latest audio bytes (PCM from the microphone or visualizer FFT data): the bytes
 * are split into BAR_COUNT groups and each group's peak |value| sets the height of a bar drawn
 * symmetrically about the middle line.
 */
public class AudioView extends View {

    private static final int BAR_COUNT = 32;
    private final float[] levels = new float[BAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#5539FF"));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setWaveData(byte[] data) {
        // An empty or null buffer keeps the previous levels on screen.
        if (data == null || data.length == 0) return;
        // Integer division sets the group size. For example, 1024 bytes give groups of 32, and 100
        // bytes give groups of 3, so bytes 96 to 99 are never read. Fewer than 32 bytes give
        // groups of 1, and bars past the data length get an empty range and drop to level 0.
        int group = Math.max(1, data.length / BAR_COUNT);
        for (int i = 0; i < BAR_COUNT; i++) {
            int peak = 0;
            for (int j = i * group; j < Math.min(data.length, (i + 1) * group); j++) {
                // The byte is widened to int before Math.abs, so -128 yields 128 and not a
                // negative value.
                peak = Math.max(peak, Math.abs(data[j]));
            }
            // Dividing by 128 maps the widest byte to exactly 1; min still caps the level at 1.
            levels[i] = Math.min(1f, peak / 128f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) BAR_COUNT;
        float mid = getHeight() / 2f;
        paint.setStrokeWidth(step * 0.6f);
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar's half-height is at least 0.3 of a slot width, so silence still draws a
            // short stroke. A full level reaches 90% of half the view height.
            float half = Math.max(step * 0.3f, levels[i] * mid * 0.9f);
            float x = step * i + step / 2;
            canvas.drawLine(x, mid - half, x, mid + half, paint);
        }
    }
}
