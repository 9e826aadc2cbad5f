/*
 * Draws the rifle scope. The camera frame is copied into a bitmap, masked to a circle, shifted so
 * its centre sits on the scope centre, and scaled by the zoom; the gun overlay image is then drawn
 * on top. setup must run before the view is measured or drawn, because it loads the overlay and
 * flash bitmaps and derives every size from the target height. Zoom moves scale between minScale
 * and maxScale, and setFlashVisible picks a random flash frame that is drawn near the centre until
 * it is cleared.
 */
package com.alrofen.sniperrifle;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class ScopeView extends View {

    private int measuredHeight;
    private int measuredWidth;
    private int centerX;
    private int centerY;
    private int offsetX;
    private int offsetY;
    private int circleRadius;
    private int scopeWidth;
    private int scopeHeight;
    private int flashX;
    private int flashY;
    /**
     * Zoom bounds and the current zoom; setup raises the minimum so that the preview fills the
     * view height.
     */
    private float minScale = 1.0f;
    private float maxScale = 8;
    private float scale = 1.0f;
    private float baseScale;
    private static float imageWidth;
    private static float imageHeight;
    private Paint paint = new Paint();
    /**
     * SRC_IN keeps the source only where the destination already has alpha, so the frame shows
     * only inside the circle drawn before it.
     */
    private PorterDuffXfermode xfermode;
    private Bitmap baseImage;
    private Bitmap[] flashFrames;
    private Bitmap currentFlash;
    private Bitmap scopeLayer;
    private Matrix baseMatrix;
    /**
     * Rebuilt on each draw and reset afterwards, because the post* calls accumulate.
     */
    private Matrix scopeMatrix;
    private Random random;


    public ScopeView(Context context) {
        super(context);
        paint.setTextSize(20);
        paint.setColor(0xFFFF0000);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        baseMatrix = new Matrix();
        scopeMatrix = new Matrix();
    }

    /**
     * Requires setup to have loaded all the bitmaps; GameActivity calls this from onDestroy.
     */
    public final void recycleBitmaps() {
        baseImage.recycle();
        scopeLayer.recycle();
        for (int index = 0; index < flashFrames.length; index++) {
            flashFrames[index].recycle();
        }
    }

    public final void setup(String imageAsset,
                            int targetHeight,
                            int scopeWidth,
                            int scopeHeight,
                            int scopeRadius,
                            int scopeX,
                            int scopeY) {

        AssetManager assets = getContext().getAssets();
        try {
            flashFrames = new Bitmap[8];
            for (int index = 0; index < flashFrames.length; index++) {
                // The flash frames are the assets b0.png through b7.png.
                InputStream frame = assets.open("b"+ index +".png");
                flashFrames[index] = BitmapFactory.decodeStream(frame);
                frame.close();
            }
            InputStream image = assets.open(imageAsset);
            baseImage = BitmapFactory.decodeStream(image);
            image.close();
            imageWidth = baseImage.getWidth();
            // Used below to keep the overlay's aspect ratio.
            imageHeight = baseImage.getHeight();
        } catch (IOException e) {
            e.printStackTrace();
        }

        measuredHeight = targetHeight;
        // For example, an 800×600 image at target height 720 measures 960×720.
        measuredWidth = (int) (imageWidth * (targetHeight / imageHeight));
        this.scopeWidth = scopeWidth;
        this.scopeHeight = scopeHeight;
        if (scopeHeight < targetHeight) {
            // The minimum scale makes the preview fill the target height: 720 / 600 gives 1.2.
            this.minScale = (float) targetHeight / scopeHeight;
            this.scale = (float) targetHeight / scopeHeight;
        } else {
            this.minScale = 1;
            this.scale = 1;
        }
        // baseScale maps base-image pixels to view pixels. For an image 600 high at target 720 it
        // is 1.2, and centre x 327 becomes 392.
        this.baseScale = targetHeight / imageHeight;
        this.baseMatrix.setScale(baseScale, baseScale);
        // At baseScale 1.2, radius 180 becomes 216 and centre y 297 becomes 356.
        this.circleRadius = (int) (scopeRadius * baseScale);
        this.centerX = (int) (scopeX * baseScale);
        this.centerY = (int) (scopeY * baseScale);
        // The flash's top-left corner sits 32 px up and to the left of the scope centre.
        this.flashX = centerX - 32;
        this.flashY = centerY - 32;
        // This top-left corner centres the frame on the scope centre: an 800×480 frame with centre
        // (392, 356) starts at (-8, 116).
        this.offsetX = centerX - scopeWidth / 2;
        this.offsetY = centerY - scopeHeight / 2;
        this.scopeLayer = Bitmap.createBitmap(scopeWidth, scopeHeight, Bitmap.Config.ARGB_8888);
        this.random = new Random(System.currentTimeMillis());
    }

    public synchronized final void setFlashVisible(boolean visible) {
        if (visible) {
            // One of the eight frames is picked at random each time the flash is shown.
            currentFlash = flashFrames[random.nextInt(flashFrames.length)];
        } else {
            currentFlash = null;
        }
    }

    public final void updateScope(int[] pixels) {
        if (scopeLayer != null) {
            // Copies a full frame with stride scopeWidth, so pixels must hold at least scopeWidth
            // × scopeHeight values. invalidate schedules onDraw.
            scopeLayer.setPixels(pixels, 0, scopeWidth, 0, 0, scopeWidth, scopeHeight);
            invalidate();
        }
    }

    public final void zoomIn() {
        // Steps of 0.1, clamped to maxScale 8; going from 1.5 takes about 65 steps.
        scale += 0.1f;
        if (scale > maxScale) {
            scale = maxScale;
        }
        invalidate();
    }

    public final void zoomOut() {
        // Clamped at minScale, so the frame never shrinks below the view height.
        scale -= 0.1f;
        if (scale < minScale) {
            scale = minScale;
        }
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (scopeLayer != null) {
            // Translating first and then scaling about the centre makes zoom expand around the
            // scope centre. At scale 2, a point 10 px right of the centre moves to 20 px right.
            scopeMatrix.postTranslate(offsetX, offsetY);
            scopeMatrix.postScale(scale, scale, centerX, centerY);
            // The opaque circle forms the mask for the SRC_IN bitmap draw that follows.
            canvas.drawCircle(centerX, centerY, circleRadius, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(scopeLayer, scopeMatrix, paint);
            // Cleared so that the flash and the overlay draw normally.
            paint.setXfermode(null);
            synchronized (this) {
                if (currentFlash != null) {
                    canvas.drawBitmap(currentFlash, flashX, flashY, paint);
                }
            }
            // Without this reset, the next draw's post* calls would stack on top of this one.
            scopeMatrix.reset();
        }
        // Drawn last, so the overlay sits over the scope circle and the flash.
        canvas.drawBitmap(baseImage, baseMatrix, paint);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed by setup, ignoring the parent's constraints.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
