/*
 * Draws an animated circular scanner: a centred logo, a fixed ring, a ripple ring that grows
 * outward, a progress arc with a dot at its head, and a translucent wedge that turns with the arc.
 * onSizeChanged sizes everything from the shorter side of the view. onDraw reads the shared
 * rotationAngle, centre and radius, advances the angle by 4 degrees, and reposts refreshTask after
 * 20 ms, so each frame schedules the next.
 */
package com.renmevo.medicalkit.widget.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.renmevo.medicalkit.R;

import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.Utils;

public class ScanView extends View {

    /**
     * Only invalidates; onDraw posts it to request the next frame and onSizeChanged removes it.
     */
    public Runnable refreshTask;
    public final Paint bitmapPaint = new Paint();
    public final Paint arcPaint = new Paint();
    /**
     * 渐变色
     */
    public Shader sweepShader;
    /**
     * 扫描器
     */
    public Paint shaderPaint = new Paint();

    // 扫描图标区域
    public Rect bitmapSrcRect;
    public Rect bitmapDestRect;

    public int diameter;
    public int radius;
    /**
     * 扫描的角度
     */
    public int rotationAngle = -90;//扫描的角度
    /**
     * 矩阵
     */
    public Matrix rotateMatrix;

    /**
     * View的中心点
     */
    public int centerX;
    public int centerY;

    /**
     * Decoded before the constructor body runs, which reads its size.
     */
    public Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scan_big_logo);

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotateMatrix = new Matrix();
        bitmapSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // centerX, centerY and radius are still zero here, so this rect and the shader below
        // collapse to the origin until onSizeChanged rebuilds them.
        bitmapDestRect = new Rect(centerX - radius / 4, centerY - radius / 4, centerX + radius / 4, centerY + radius / 4);
        sweepShader = new SweepGradient(centerX, centerY, new int[]{0, 0x00459CF7, 0x99459CF7}, new float[]{0f, 0.875f, 1f});
        refreshTask = () -> invalidate();

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(10);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(sweepShader);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, bitmapSrcRect, bitmapDestRect, bitmapPaint);
        arcPaint.setColor(Color.parseColor("#EEEEEEEE"));
        // Frame count within the current 20-frame cycle: rotationAngle+90 runs 0..356 in steps of
        // 4, so /4 gives 0..89 and %20 gives 0..19; e.g. rotationAngle 50 gives 140/4 = 35 and 35
        // % 20 = 15.
        int process = (rotationAngle + 90) / 4 % 20;
        arcPaint.setStrokeWidth(10);
        canvas.drawCircle(centerX, centerY, radius * 0.6f, arcPaint);

        arcPaint.setStrokeWidth(8);
        // The ripple grows from 0.6·radius to just under radius; process 15 gives 0.6r +
        // 0.4r·15/20 = 0.9r, and it restarts every 20 frames.
        canvas.drawCircle(centerX, centerY, radius * 0.6f + radius * 0.39999998f * process / 20f, arcPaint);

        arcPaint.setColor(ContextCompat.getColor(Utils.getApp(), R.color.colorItemDivider));
        arcPaint.setStrokeWidth(10);
        // Angles run clockwise from 3 o'clock, so start -90 is 12 o'clock and the sweep
        // rotationAngle+90 grows to a full circle over one turn.
        canvas.drawArc(centerX - radius * 0.6f, centerY - radius * 0.6f, centerX + radius * 0.6f, centerY + radius * 0.6f, -90, rotationAngle + 90, false, arcPaint);
        arcPaint.setStrokeWidth(20);
        // A 1-degree arc centred on rotationAngle with a wide round-capped stroke shows as a dot
        // at the arc's leading end.
        canvas.drawArc(centerX - radius * 0.6f, centerY - radius * 0.6f, centerX + radius * 0.6f, centerY + radius * 0.6f, rotationAngle - 0.5f, 1, false, arcPaint);
        // The gradient is opaque only in its last 12.5% (45 degrees), ending at its 0-degree
        // direction; rotating by rotationAngle puts that edge on the dot with the wedge trailing
        // behind.
        rotateMatrix.setRotate(rotationAngle, centerX, centerY);
        canvas.concat(rotateMatrix);
        canvas.drawCircle(centerX, centerY, radius, shaderPaint);
        // An int field with a float compound add, so it is narrowed back; from -90 in steps of 4
        // it reaches exactly 270 after 90 frames, so the == test wraps it.
        rotationAngle += 4f;
        if (rotationAngle == 270f) {
            rotationAngle = -90;
        }
        // Each draw schedules the next, so the animation continues while the view keeps being
        // drawn.
        postDelayed(refreshTask, 20);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // e.g. 500x800 gives shortSide 500, diameter 300, radius 150 and centre (250,400).
        int shortSide = w > h ? h : w;
        diameter = (int) (shortSide * 0.6f);
        radius = diameter / 2;
        centerX = w / 2;
        centerY = h / 2;
        bitmapSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The logo is drawn at its own pixel size, centred, whatever the radius.
        bitmapDestRect = new Rect(centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, centerX + bitmap.getWidth() / 2, centerY + bitmap.getHeight() / 2);
        // Rebuilt because SweepGradient fixes its centre when created; this copy peaks at a lower
        // alpha than the constructor's.
        sweepShader = new SweepGradient(centerX, centerY, new int[]{0, 0x00459CF7, 0x66459CF7}, new float[]{0f, 0.875f, 1f});
        shaderPaint.setShader(sweepShader);
        // Drops a pending frame; the next onDraw posts refreshTask again.
        removeCallbacks(refreshTask);
    }
}
