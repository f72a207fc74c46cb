/*
 * Loads album art from the media provider's album-art content URI and returns it as Bitmaps or
 * Drawables sized for the caller. getCachedArtwork keeps one Drawable per album id in a static
 * map. It decodes through getArtworkQuick at the size of a supplied default artwork and falls back
 * to that default. getArtwork decodes at a requested size, using a sample factor from ImageUtils.
 * It falls back first to getArtworkFromFile and then to the resource set through
 * setmDefaultArtworkResourceId. All state is static: the map is guarded by its own lock, while the
 * shared decode options are guarded by the class lock that getArtworkQuick holds.
 */
package com.naver.android.base.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.naver.android.base.log.NLog;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Audio 에서 앨범아트 가져오기 
 *
 */
public class AlbumartUtils {

	private static final String TAG = "AlbumartUtils";

    // album art
    public static final Uri EXTERNAL_ALBUMART_CONTENT_URI = Uri.parse("content://media/external/audio/albumart");
    // cache of album art drawables
    private static final HashMap<Long, Drawable> mArtCache = new HashMap<Long, Drawable>();
    /**
     * Its inJustDecodeBounds and inSampleSize are rewritten on every getArtworkQuick call, so
     * those decodes run one at a time under the class lock.
     */
    private static final BitmapFactory.Options mBitmapOptionsCache = new BitmapFactory.Options();
    private static final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
    // default artwork resource id
    private static int mDefaultArtworkResourceId = 0;
    
    static {
        // Both option sets decode to RGB_565, two bytes per pixel with no alpha channel, with
        // dithering off.
        mBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
        mBitmapOptionsCache.inDither = false;
        
        mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mBitmapOptions.inDither = false;    	
    }
    
    /**
     * Initialising only empties the map; the map itself is created statically, so this can be
     * called any number of times.
     */
    public static void initAlbumArtCache() {
    	clearAlbumArtCache();
    }
    
    public static void clearAlbumArtCache() {
        synchronized(mArtCache) {
            mArtCache.clear();
        }    	
    }

    /**
     * defaultArtwork must be non-null because its bitmap's size sets the decode target. When
     * decoding fails, the default is returned but not cached, so the next call for the same id
     * tries the decode again.
     */
    public static Drawable getCachedArtwork(Context context, long artIndex, BitmapDrawable defaultArtwork) {
        Drawable d = null;
        synchronized (mArtCache) {
            d = mArtCache.get(artIndex);
        }
        // The decode runs outside the cache lock so lookups are not blocked. Two threads may decode the
        // same id, one after the other.
        if (d == null) {
            d = defaultArtwork;
            final Bitmap icon = defaultArtwork.getBitmap();
            int w = icon.getWidth();
            int h = icon.getHeight();
            Bitmap b = getArtworkQuick(context, artIndex, w, h);
            if (b != null) {
            	d = new FastBitmapDrawable(b);
                synchronized (mArtCache) {
                	// the cache may have changed since we checked
                    Drawable value = mArtCache.get(artIndex);
                    if (value == null) {
                        mArtCache.put(artIndex, d);
                    } else{
                        d = value;
                    }
                }
            }
        }
        return d;
    }

    /**
     * Decodes twice: a bounds-only pass reads the source size, then the loop doubles sampleSize
     * while both halved dimensions stay above the target. For a 1000x800 image and a 300x300
     * target (w becomes 299), the halves 500x400 make sampleSize 2, and 250x200 ends the loop. The
     * 500x400 decode is then scaled to exactly 299x300. Returns null when the URI has no file.
     */
    private static synchronized Bitmap getArtworkQuick(Context context, long album_id, int w, int h) {
        // get album art for the specified media file
        w -= 1; // ensure the bitmap is smaller than the canvas
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(EXTERNAL_ALBUMART_CONTENT_URI, album_id);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri, "r");
                int sampleSize = 1;
                
                // Compute the closest power-of-two scale factor 
                // and pass that to mBitmapOptionsCache.inSampleSize, which will
                // result in faster decoding and better quality
                mBitmapOptionsCache.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, mBitmapOptionsCache);
                int nextWidth = mBitmapOptionsCache.outWidth >> 1;
                int nextHeight = mBitmapOptionsCache.outHeight >> 1;
                while (nextWidth > w && nextHeight > h) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }
                
                mBitmapOptionsCache.inSampleSize = sampleSize;
                mBitmapOptionsCache.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, mBitmapOptionsCache);
                
                if (b != null) {
                    // finally rescale to exactly the size we need
                    if (mBitmapOptionsCache.outWidth != w || mBitmapOptionsCache.outHeight != h) {
                        // The source is recycled only when a new bitmap was made, because
                        // recycling a same-instance result would free the bitmap being returned.
                        Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        // Bitmap.createScaledBitmap() can return the same bitmap
                        if (tmp != b) {
                            b.recycle();
                        }
                        b = tmp;
                    }
                }
                return b;
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    if (fd != null)
                        fd.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Passes allowdefault as true, so a failed load yields the default artwork, which is null when
     * no resource id has been set.
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id, int reqWidth, int reqHeight) {
        return getArtwork(context, song_id, album_id, true, reqWidth, reqHeight);
    }

    /**
     * Get album art for specified album.
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id, boolean allowdefault, int reqWidth, int reqHeight) {
        // A negative album id means no album art URI can be built, so only the per-song art URI is
        // tried, then the default if allowed.
        if (album_id < 0) {
            if (song_id >= 0) {
                Bitmap bm = getArtworkFromFile(context, song_id, -1);
                if (bm != null)
                    return bm;
            }
            if (allowdefault) {
                return getDefaultArtwork(context);
            }
            return null;
        }
        
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(EXTERNAL_ALBUMART_CONTENT_URI, album_id);
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                
                BitmapFactory.decodeStream(in, null, options);
                // The factor comes from the bounds read by the first decode and the requested
                // size; the log line records the chosen factor.
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inDither = false;
				
				NLog.d(TAG, "options.inSampleSize == " + options.inSampleSize);
					
				// The stream is reopened because the bounds-only decode has already read it; the
				// second stream is the one closed in finally.
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
				in = res.openInputStream(uri);
                return BitmapFactory.decodeStream(in, null, options);
            } catch (FileNotFoundException e) {
                // A missing album-art file falls back to decoding the album or song art through a
                // file descriptor. A bitmap with no known config is copied to RGB_565, and if that
                // copy fails the default is used when allowed. Exceptions other than
                // FileNotFoundException are not caught here.
                Bitmap bm = getArtworkFromFile(context, song_id, album_id);
                if (bm != null) {
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm == null && allowdefault) {
                            return getDefaultArtwork(context);
                        }
                    }
                } else if (allowdefault) {
                    bm = getDefaultArtwork(context);
                }
                return bm;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        
        return null;
    }
    
    /**
     * At least one id must be non-negative, or this throws. A negative album id selects the
     * per-song art URI; otherwise the album-art URI is used. Each branch closes its descriptor,
     * and missing files, I/O errors and illegal states all yield null.
     */
    private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        Bitmap bm = null;
        
        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        
        try {
            if (albumid < 0){
                Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null){
                    try {
                        FileDescriptor fd = pfd.getFileDescriptor();
                        bm = BitmapFactory.decodeFileDescriptor(fd);
                    } finally {
                        pfd.close();
                    }
                }
            } else {
                Uri uri = ContentUris.withAppendedId(EXTERNAL_ALBUMART_CONTENT_URI, albumid);
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null){
                    try {
                        FileDescriptor fd = pfd.getFileDescriptor();
                        bm = BitmapFactory.decodeFileDescriptor(fd);
                    } finally {
                        pfd.close();
                    }
                }
            }
        } catch (IllegalStateException ex) {
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
        
        return bm;
    }

    /**
     * A resource id of zero means none was set, so null is returned; otherwise the raw resource is
     * decoded as RGB_565 and its stream is closed even if decoding throws.
     */
    private static Bitmap getDefaultArtwork(Context context) {
    	Bitmap bitmap = null;
    	if (mDefaultArtworkResourceId != 0) {
    		BitmapFactory.Options opts = new BitmapFactory.Options();
    		opts.inPreferredConfig = Bitmap.Config.RGB_565;
    		InputStream is = context.getResources().openRawResource(mDefaultArtworkResourceId);
    		try {
    			bitmap = BitmapFactory.decodeStream(is, null, opts);
    		} finally {
    			try {
    				is.close();
    			} catch (IOException e) {
    			}
    		}
    	}
        return bitmap;
    }
    
    /**
     * 기본이미지 설정 
     * 
     * @param defaultArtworkResourceId
     */
    public static void setmDefaultArtworkResourceId(int defaultArtworkResourceId) {
    	// Stored statically, so it affects every later default-artwork fallback in the process.
    	mDefaultArtworkResourceId = defaultArtworkResourceId;
	}
    
    /**
     * Draws the bitmap unscaled at the canvas origin with no paint and reports itself as opaque;
     * alpha and color filter settings are ignored.
     */
    private static class FastBitmapDrawable extends Drawable {
        private final Bitmap mBitmap;

        public FastBitmapDrawable(Bitmap b) {
            mBitmap = b;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

    }
	
}
