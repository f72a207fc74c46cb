package com.naver.android.ndrive.ui.widget.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.naver.android.base.log.NLog;

import java.io.IOException;

/**
 * Photo view for the viewer: decodes a file subsampled to at most MAX_DECODE_SIZE pixels a side
 * (on a worker thread), turns it by its EXIF or the given orientation, and shows it fitted to the
 * screen or to the width. Pinch and double tap zoom, drag pans, a single tap is a click.
 */
public class SubsamplingScaleImageView extends View {
    private static final String TAG = SubsamplingScaleImageView.class.getSimpleName();

    private static final int ORIENTATION_USE_EXIF = -1;
    private static final int SCALE_TYPE_FIT_WIDTH = 4;
    private static final int MAX_DECODE_SIZE = 2048;
    private static final float MAX_ZOOM = 4f;

    public interface OnTileLoadListener {
        /** The image has been decoded and is shown. */
        void onTileLoad();
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private OnTileLoadListener onTileLoadListener;
    private int orientation = 0;
    private int exifOrientation = 0;
    private int minimumScaleType = 1;
    private Bitmap bitmap;
    private String imagePath;

    /** zoom relative to the minimum (fitted) scale, and the pan offset in view pixels */
    private float zoom = 1f;
    private float panX;
    private float panY;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(zoom > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panX -= distanceX;
                panY -= distanceY;
                invalidate();
                return true;
            }
        });
    }

    public void setOnTileLoadListener(OnTileLoadListener onTileLoadListener) {
        this.onTileLoadListener = onTileLoadListener;
    }

    /** -1 follows the file's EXIF orientation; 0, 90, 180 or 270 turn the image clockwise. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        resetZoom();
    }

    /** The clockwise turn in degrees that is applied now. */
    public int getAppliedOrientation() {
        return orientation == ORIENTATION_USE_EXIF ? exifOrientation : orientation;
    }

    /** 4 fits the width (tall images are panned), any other value fits the whole image. */
    public void setMinimumScaleType(int scaleType) {
        this.minimumScaleType = scaleType;
        resetZoom();
    }

    /** Shows the image file; the mime type is not needed to decode it. */
    public void setImageFile(final String path, String mimeType) {
        imagePath = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(path);
                final int exif = readExifOrientation(path);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // a later call has replaced the image meanwhile
                        if (!path.equals(imagePath)) {
                            return;
                        }
                        bitmap = decoded;
                        exifOrientation = exif;
                        resetZoom();
                        if (decoded != null && onTileLoadListener != null) {
                            onTileLoadListener.onTileLoad();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            NLog.e(TAG, "cannot decode %s", path);
        }
        return decoded;
    }

    static int readExifOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private void resetZoom() {
        zoom = 1f;
        panX = 0;
        panY = 0;
        invalidate();
    }

    private void setZoom(float newZoom) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // a zoomed or panned image keeps the gesture; otherwise a pager around may take it
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f || scaleDetector.isInProgress());
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int rotation = getAppliedOrientation();
        boolean sideways = rotation == 90 || rotation == 270;
        float imageWidth = sideways ? bitmap.getHeight() : bitmap.getWidth();
        float imageHeight = sideways ? bitmap.getWidth() : bitmap.getHeight();

        float fitScale = getWidth() / imageWidth;
        if (minimumScaleType != SCALE_TYPE_FIT_WIDTH) {
            fitScale = Math.min(fitScale, getHeight() / imageHeight);
        }
        float scale = fitScale * zoom;
        float shownWidth = imageWidth * scale;
        float shownHeight = imageHeight * scale;

        // centre what is smaller than the view; keep what is larger than the view inside it
        panX = clampPan(panX, shownWidth, getWidth());
        panY = clampPan(panY, shownHeight, getHeight());
        float left = shownWidth <= getWidth() ? (getWidth() - shownWidth) / 2 : panX;
        float top;
        if (shownHeight <= getHeight()) {
            top = (getHeight() - shownHeight) / 2;
        } else {
            top = panY;
        }

        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(left + shownWidth / 2, top + shownHeight / 2);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private static float clampPan(float pan, float shown, float view) {
        if (shown <= view) {
            return 0;
        }
        return Math.max(view - shown, Math.min(0, pan));
    }
}
