/*
 * Builds a screen-sized JPEG copy of an image file, and offers helpers that read the EXIF rotation
 * and turn bitmaps. resizeTempBitmapFile first measures the display. It then calls getBitmapOption
 * to read only the image bounds and feeds those bounds to calculateInSampleSize for a power-of-two
 * downscale. It decodes the image and hands the bitmap to saveJpegDataToFile at a path from
 * TempFileUtils.getFile. getImageExifOrientation turns the EXIF tag into 90, 180, 270 or 0, and
 * getRotationBitmap applies such an angle; no state is kept between calls.
 */
package com.naver.android.ndrive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class PhotoUtils {

    private static final String TAG = PhotoUtils.class.getSimpleName();

    /**
     * 디스플레이 해상도 가져와서 이미지 리사이즈 변환 후 Jpeg 파일 생성
     */
    public static File resizeTempBitmapFile(Context context, String filepath) {

        DisplayMetrics dm = null;

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int screen_height;
        int screen_width;

        // JELLY_BEAN_MR1 and later report the full physical size through getRealMetrics. Older ICS
        // devices are asked for the raw size through reflection. getSize is used when that lookup
        // or call throws, or when the device is older still.
        if(VersionUtils.hasJellyBeanMR1()){
            dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            screen_width = dm.widthPixels;
            screen_height = dm.heightPixels;
        }else {
            if(VersionUtils.hasICS()){
                try {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    screen_width = (Integer) mGetRawW.invoke(display);
                    screen_height = (Integer) mGetRawH.invoke(display);
                } catch (Exception e) {
                    Point size = new Point();
                    display.getSize(size);
                    screen_width = size.x;
                    screen_height = size.y;
                }
            }else {
                Point size = new Point();
                display.getSize(size);
                screen_width = size.x;
                screen_height = size.y;
            }
        }

        // If either side reads as zero, a 1080 by 1920 target is used so that the sampling below
        // still has a non-zero request.
        if(screen_width == 0 || screen_height == 0) {
            screen_width = 1080;
            screen_height = 1920;
        }

        int reqWidth;
        int reqHeight;

        // The request does not depend on orientation: reqWidth is the shorter screen side and
        // reqHeight the longer, to match how calculateInSampleSize compares the image's shorter
        // and longer sides. A 1920×1080 landscape screen gives 1080 and 1920.
        if(screen_width > screen_height) {
            reqWidth = screen_height;
        }else {
            reqWidth = screen_width;
        }

        if(screen_width > screen_height) {
            reqHeight = screen_width;
        }else {
            reqHeight = screen_height;
        }

        File destFile = null;
        try {
            // There are two decodes: the first only fills outWidth and outHeight, and the second
            // decodes pixels at the computed sample size. An exception here leaves destFile as it
            // was, so null comes back if it happened before the temp path was built. A path is
            // returned even when the save reports false.
            BitmapFactory.Options options = getBitmapOption(filepath, new BitmapFactory.Options());
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);

            destFile = TempFileUtils.getFile(context, filepath);
            if(destFile != null) {
                saveJpegDataToFile(destFile.getAbsoluteFile(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return destFile;
    }

    public static BitmapFactory.Options getBitmapOption(final String path, BitmapFactory.Options inOption) {
        // With inJustDecodeBounds true, decodeFile only fills outWidth and outHeight and allocates
        // no pixels. Resetting it to false afterwards lets the caller reuse the same options
        // object for the real decode.
        inOption.inJustDecodeBounds = true;
        inOption.inPurgeable = true;

        try {
            BitmapFactory.decodeFile(path, inOption);
            inOption.inJustDecodeBounds = false;
        }catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        return inOption;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Sides are compared shorter to shorter and longer to longer, so a portrait photo still
        // matches a landscape screen. Example: a 4000×3000 image against 1080×1920 gives halves
        // 1500 and 2000. The loop runs once (2000>1920 and 1500>1080), then 1000 is not above
        // 1920, so the result is 2 and the decode is 2000×1500.
        int minWidth    = options.outWidth > options.outHeight ? options.outHeight : options.outWidth;
        int maxWidth    = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;

        int inSampleSize = 1;
        if (maxWidth > reqHeight || minWidth > reqWidth) {
            final int halfMinWidth = minWidth / 2;
            final int halfMaxWidth = maxWidth / 2;

            // Doubling continues only while halving once more still leaves both sides above the
            // request, so whenever sampling happens the decoded image stays larger than the target
            // on both sides.
            while (halfMaxWidth / inSampleSize > reqHeight && halfMinWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static int getImageExifOrientation(final String path) {
        int degree = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as -1. That value, any orientation other than the three
            // rotations, and a failed EXIF read all give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            NLog.e(TAG, e, e.toString());
        }

        return degree;
    }

    public static Bitmap getRotationBitmap(Bitmap bitmap, int degree) {
        if(degree != 0 && bitmap != null){
            Matrix m = new Matrix();
            // The bitmap is rotated about its centre. createBitmap with filtering builds the
            // rotated bounds, so 90 and 270 swap width and height. When a new bitmap comes back
            // the input is recycled, so callers must use only the returned one.
            m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if(bitmap != converted){
                bitmap.recycle();
                bitmap = converted;
            }
        }
        return bitmap;
    }

    public static boolean saveJpegDataToFile(File filepath, Bitmap bitmap) {
        OutputStream stream = null;
        boolean result = false;

        if (filepath == null || bitmap == null) {
            return result;
        }

        try {
            // The file is opened in overwrite mode and written as JPEG at quality 100. False comes
            // back for a null argument, a compress that reports failure or any exception. The
            // stream is closed whenever it was opened.
            stream = new FileOutputStream(filepath, false);
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }finally {
            if(stream != null){
                try {
                    stream.close();
                }catch (IOException e) {
                    NLog.e(TAG, e.getMessage());
                }
            }
        }

        return result;
    }
}
