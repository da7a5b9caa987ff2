/*
 * Lets the user crop a bitmap handed in through a static field. CropView fits the image into the
 * view, starts the crop rectangle a tenth inside each side, and shades everything outside the
 * rectangle. Dragging inside the rectangle moves it; dragging a corner resizes it. Both stay
 * within the image and keep each side at least MIN_SIZE. Done replaces the static bitmap with the
 * selected region at the image's own resolution.
 */
package com.torrolin.postermaker.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torrolin.postermaker.R;

/**
 * Crops CropActivity.bitmap: the user drags the rectangle, or one of its corners to resize it.
 * Done puts the cropped image in CropActivity.bitmap and returns RESULT_OK; Cancel returns
 * RESULT_CANCELED.
 */
public class CropActivity extends Activity {
    /**
     * The caller must set this before starting the activity; Cancel leaves it as it was.
     */
    public static Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        final CropView cropView = findViewById(R.id.crop_view);
        cropView.setBitmap(bitmap);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btn_done).setOnClickListener(v -> {
            // The crop is read before finish(), while the view still holds its rectangles.
            bitmap = cropView.getCroppedBitmap();
            setResult(RESULT_OK);
            finish();
        });
    }

    public static class CropView extends View {
        /**
         * Both the smallest crop side and the touch area of a corner, which reaches half of this
         * (24) each way.
         */
        private static final float MIN_SIZE = 48f;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private Bitmap image;
        /**
         * Where the image is drawn, and the crop rectangle, in view pixels.
         */
        private final RectF imageRect = new RectF();
        private final RectF cropRect = new RectF();
        private float lastX, lastY;
        /**
         * The corner being dragged (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left), or -1
         * when the whole rectangle moves.
         */
        private int corner = -1;
        private boolean dragging;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The rectangles are computed in onSizeChanged, so the image must be set before the view
         * is first laid out, as onCreate does.
         */
        void setBitmap(Bitmap image) {
            this.image = image;
            requestLayout();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (image == null || w == 0 || h == 0) return;
            // Fits the whole image and centres it. For a 1000 by 800 view and a 2000 by 1000
            // image, scale is 0.5, so imageRect becomes (0, 150, 1000, 650) and cropRect becomes
            // (100, 200, 900, 600).
            float scale = Math.min((float) w / image.getWidth(), (float) h / image.getHeight());
            float iw = image.getWidth() * scale, ih = image.getHeight() * scale;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            cropRect.set(imageRect);
            cropRect.inset(iw / 10, ih / 10);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (image == null) return;
            canvas.drawBitmap(image, null, imageRect, paint);
            Path outside = new Path();
            // With even-odd filling, only the area inside the image but outside the crop rectangle
            // is filled.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(imageRect, Path.Direction.CW);
            outside.addRect(cropRect, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawPath(outside, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            paint.setColor(Color.WHITE);
            canvas.drawRect(cropRect, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                // Corners are tested before the inside, so a touch near a corner resizes. A touch
                // outside both starts no drag.
                case MotionEvent.ACTION_DOWN:
                    corner = cornerAt(x, y);
                    dragging = corner >= 0 || cropRect.contains(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        if (corner < 0) move(x - lastX, y - lastY);
                        else resize(x, y);
                        invalidate();
                    }
                    break;
                // Up, cancel and any other action end the drag.
                default:
                    dragging = false;
            }
            // Stored on every event, so each move uses the distance from the previous event.
            lastX = x;
            lastY = y;
            return true;
        }

        private int cornerAt(float x, float y) {
            float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                    {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
            float reach = MIN_SIZE / 2;
            // Corners are tried in order 0 to 3; if the touch is in reach of two, the lower number
            // wins.
            for (int i = 0; i < corners.length; i++) {
                if (Math.abs(corners[i][0] - x) <= reach && Math.abs(corners[i][1] - y) <= reach) return i;
            }
            return -1;
        }

        private void move(float dx, float dy) {
            // Cuts the step so the rectangle stays within the image. With image 0..1000 and crop
            // 100..900, dx is kept between -100 and 100, so a step of 150 moves it by only 100.
            dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
        }

        private void resize(float x, float y) {
            // The finger is first kept inside the image, and the moved side then keeps MIN_SIZE
            // from the opposite side. Dragging corner 0 to x 880 with right at 900 sets left to
            // 852.
            x = Math.max(imageRect.left, Math.min(imageRect.right, x));
            y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
            if (corner == 0 || corner == 3) cropRect.left = Math.min(x, cropRect.right - MIN_SIZE);
            else cropRect.right = Math.max(x, cropRect.left + MIN_SIZE);
            if (corner == 0 || corner == 1) cropRect.top = Math.min(y, cropRect.bottom - MIN_SIZE);
            else cropRect.bottom = Math.max(y, cropRect.top + MIN_SIZE);
        }

        /**
         * The part of the image under the crop rectangle, at the image's own resolution.
         */
        Bitmap getCroppedBitmap() {
            if (image == null || imageRect.isEmpty()) return image;
            // One factor serves both axes, because the image is drawn without changing its aspect
            // ratio. With the earlier numbers, scale 2 turns cropRect into a 1600 by 800 region at
            // (200, 100).
            float scale = image.getWidth() / imageRect.width();
            int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
            int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
            int width = Math.min(image.getWidth() - left, Math.round(cropRect.width() * scale));
            int height = Math.min(image.getHeight() - top, Math.round(cropRect.height() * scale));
            // Width and height are at least 1, and the clamps keep the region inside the image
            // after rounding.
            return Bitmap.createBitmap(image, left, top, Math.max(1, width), Math.max(1, height));
        }
    }
}
