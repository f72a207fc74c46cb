/*
 * Keeps images in two tiers: an LruCache of bitmaps weighed in kilobytes, and a folder of files
 * named by the MD5 of their url. The disk tier stays off until initDiskCache() has made the
 * folder, so before that every disk method does nothing or returns null. A download is copied to a
 * temp file in the same folder without holding the lock. It is then renamed into place and the
 * folder trimmed under the instance lock, which clearCache() and removeFileFromDiskCache() also
 * hold.
 */
package com.naver.android.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.naver.android.base.log.NLog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Images by url: bitmaps in memory, downloaded files on disk (one file per url, named by
 * hashKeyForDisk, oldest files dropped beyond diskCacheSize).
 */
public class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();

    public static class ImageCacheParams {
        public File diskCacheDir;
        public boolean diskCacheEnabled = true;
        /**
         * Bytes.
         */
        public long diskCacheSize = 10 * 1024 * 1024;
        public boolean memoryCacheEnabled = true;
        /**
         * Kilobytes.
         */
        public int memCacheSize = 5 * 1024;

        /**
         * The disk cache goes in the folder uniqueName of the app's cache folder.
         */
        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }
    }

    private final ImageCacheParams params;
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Null until initDiskCache() succeeds, and stays null when the disk tier is off or its folder
     * cannot be made; the download and lookup methods read it without the lock.
     */
    private File diskCacheDir;

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        if (params.memoryCacheEnabled) {
            // The limit is memCacheSize, so both the limit and sizeOf() are in kilobytes: the
            // default 5 * 1024 holds about 5 MB of bitmaps.
            memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // At least 1, so a bitmap under 1 KB still counts; e.g. a 100x100 ARGB_8888
                    // bitmap is 40,000 bytes, giving 39.
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };
        }
    }

    public synchronized void initDiskCache() {
        if (params.diskCacheEnabled && params.diskCacheDir != null) {
            diskCacheDir = params.diskCacheDir;
            // An existing folder is reused; when the folder is missing and mkdirs() fails, the
            // disk tier stays off.
            if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
                NLog.w(TAG, "initDiskCache() cannot create %s", diskCacheDir);
                diskCacheDir = null;
            }
        }
    }

    /**
     * Writes the stream to the disk file of url; a partial file never stands under that name.
     * Does nothing when canceled is true or there is no disk cache.
     */
    public void addStreamToCache(Boolean canceled, String url, InputStream inputStream) throws IOException {
        // Read once, so the check and the file paths below all use one folder.
        File dir = diskCacheDir;
        // A null canceled counts as not canceled.
        if (dir == null || Boolean.TRUE.equals(canceled)) {
            return;
        }
        File target = new File(dir, hashKeyForDisk(url));
        // The temp file lies in the cache folder itself, so the rename below stays within one
        // folder.
        File temp = File.createTempFile("download", ".tmp", dir);
        OutputStream out = new FileOutputStream(temp);
        // The copy runs outside the lock, so several downloads can write at the same time.
        try {
            IOUtils.copyLarge(inputStream, out);
        } finally {
            IOUtils.closeQuietly(out);
        }
        // Rename and trim under the lock, so a trim never runs alongside another trim or
        // clearCache().
        synchronized (this) {
            if (!temp.renameTo(target)) {
                FileUtils.deleteQuietly(temp);
                throw new IOException("cannot store " + target);
            }
            trimDiskCache();
        }
    }

    /**
     * The path of the cached file of url, or null when it is not on disk.
     */
    public String getFilePathFromDiskCache(String url) {
        File dir = diskCacheDir;
        if (dir == null || url == null) {
            return null;
        }
        File file = new File(dir, hashKeyForDisk(url));
        // A folder under that name gives null, as no file does.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * key is used as the file name as it is, so it must be the hashKeyForDisk() result, not the
     * url.
     */
    public synchronized void removeFileFromDiskCache(String key) {
        if (diskCacheDir != null) {
            FileUtils.deleteQuietly(new File(diskCacheDir, key));
        }
    }

    /**
     * The memory tier is keyed by the url itself, not by its hash.
     */
    public void removeMemoryCache(String url) {
        if (memoryCache != null && url != null) {
            memoryCache.remove(url);
        }
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public synchronized void clearCache() {
        clearMemoryCache();
        if (diskCacheDir != null) {
            // Deletes everything in the folder, including temp files of downloads still being
            // copied; the folder itself stays.
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    FileUtils.deleteQuietly(file);
                }
            }
        }
    }

    /**
     * The MD5 of the key in lower-case hex, usable as a file name.
     */
    public static String hashKeyForDisk(String key) {
        try {
            // MD5 gives 16 bytes, so the name is 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking yields 0..255, so each byte prints as exactly two digits, e.g. -1 as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Fallback to the decimal String.hashCode, which can start with a minus sign and can
            // be the same for two urls.
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * Runs under the instance lock, called from addStreamToCache() once a file has been stored.
     */
    private void trimDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= params.diskCacheSize) {
            return;
        }
        // Oldest modification time first, so deletion starts from the oldest files.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Stops once the total is at or under the limit, and never deletes the last (newest) file,
        // so a single file larger than the limit stays. Example with a 10 MB limit and files of 4,
        // 4 and 3 MB, oldest first: the total is 11 MB, dropping the first file leaves 7 MB, and
        // the loop stops.
        for (int i = 0; i < files.length - 1 && total > params.diskCacheSize; i++) {
            total -= files[i].length();
            FileUtils.deleteQuietly(files[i]);
        }
    }
}
