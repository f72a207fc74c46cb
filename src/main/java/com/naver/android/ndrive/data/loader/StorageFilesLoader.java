/*
 * Loads the entries of one folder path as MediaData on a background thread, either by listing the
 * directory directly or by querying MediaStore for rows whose path starts with that folder.
 * loadInBackground picks the source from fileType, which is fixed at construction. The directory
 * listing is sorted in memory with a comparator chosen from sortType, while the MediaStore queries
 * are sorted by the SQL order string. A FileObserver bound to the constructor's path calls
 * onContentChanged on create, modify, move and delete events, but only between startWatching and
 * stopWatching. searchPath and sortType can be changed through setters and are read again on the
 * next load.
 */
package com.naver.android.ndrive.data.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.MimeUtils;
import com.naver.android.ndrive.data.fetcher.FetchConstants.SortType;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.io.FilenameUtils;

public class StorageFilesLoader extends AsyncTaskLoader<ArrayList<MediaData>> {

    /**
     * Each constant selects a branch in loadInBackground; 0 and any value other than 1, 2 or 3
     * fall through to the plain directory listing.
     */
    public static final int FILE_TYPE_ALL = 0;
    public static final int FILE_TYPE_MUSIC = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_DOCUMENT = 3;

    /**
     * Volume name passed to Files.getContentUri so the query covers the external storage volume.
     */
    private static final String VOLUME_NAME_EXTERNAL = "external";
    private static final String TAG = StorageFilesLoader.class.getSimpleName();

    /**
     * Of these columns, loadFilesForType reads only DATA and MIME_TYPE; a column left out here
     * would make getColumnIndex return -1 there.
     */
    private static final String[] FILES_PROJECTION = new String[]{
            Files.FileColumns._ID,
            Files.FileColumns.DATA,
            Files.FileColumns.MIME_TYPE,
            Files.FileColumns.MEDIA_TYPE
    };

    /**
     * loadFileForMusic reads every column listed here by name except MIME_TYPE.
     */
    private static final String[] MUSIC_PROJECTION = new String[]{
            Audio.AudioColumns.ALBUM_ID,
            Audio.AudioColumns.ALBUM,
            Audio.AudioColumns.DATA,
            Audio.AudioColumns.DISPLAY_NAME,
            Audio.AudioColumns.TITLE,
            Audio.AudioColumns.ARTIST,
            Audio.AudioColumns.ARTIST_ID,
            Audio.AudioColumns.ARTIST_KEY,
            Audio.AudioColumns.DATE_ADDED,
            Audio.AudioColumns.DATE_MODIFIED,
            Audio.AudioColumns.SIZE,
            Audio.AudioColumns.MIME_TYPE

    };

    private final ContentResolver resolver;

    /**
     * Set once in the constructor and never changed afterwards, so the branch a loader takes stays
     * the same for its whole life.
     */
    private int fileType = 0;
    private String searchPath;
    private SortType sortType = SortType.NameAsc;
    private final FileObserver observer;

    public StorageFilesLoader(Context context, int fileType, String newSearchPath) {
        super(context);

        resolver = context.getContentResolver();

        this.fileType = fileType;
        this.searchPath = newSearchPath;

        // The observer watches the path given here; setSearchPath later changes what is loaded but
        // not what is watched.
        observer = new FileObserver(newSearchPath) {
            @Override
            public void onEvent(int event, final String path) {
                switch (event) {
                    case FileObserver.MODIFY:
                    case FileObserver.MOVED_FROM:
                    case FileObserver.MOVED_TO:
                    case FileObserver.CREATE:
                    case FileObserver.DELETE:
                    case FileObserver.DELETE_SELF:
                    case FileObserver.MOVE_SELF:
                        // hidden entries are ignored; self events carry no path
                        if (path == null || !path.startsWith(".")) {
                            onContentChanged();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public ArrayList<MediaData> loadInBackground() {
        ArrayList<MediaData> entries;
        // MUSIC goes to the audio table, VIDEO and DOCUMENT share the generic files query, and
        // everything else lists the folder from disk.
        switch (fileType) {
            case FILE_TYPE_MUSIC:
                entries = loadFileForMusic();
                break;
            case FILE_TYPE_VIDEO:
            case FILE_TYPE_DOCUMENT:
                entries = loadFilesForType();
                break;
            default:
                entries = loadAllFiles();
                break;
        }
        return entries;
    }


    @NonNull
    private ArrayList<MediaData> loadAllFiles() {
        // count only advances for kept files, so indexes stay dense: with files a, .b (hidden), c
        // the items get indexes 0 and 1, assigned before sorting.
        ArrayList<MediaData> entries = new ArrayList<>();
        int count = 0;
        File[] files = getFiles(searchPath);
        if (files != null) {
            for (File file : files) {
                if (isExceptFile(file)) {
                    continue;
                } else {
                    MediaData item = new MediaData(count);
                    item.setData(file.getAbsolutePath());
                    item.setModifiedDate(file.lastModified());
                    item.setFileName(file.getName());
                    item.setFileSize(file.length());
                    item.setDirectory(file.isDirectory());
                    entries.add(item);
                    count++;
                }
            }

            // Any exception thrown while sorting is logged and the list is returned in the order
            // listFiles produced.
            try {
                Collections.sort(entries, getComparator(sortType));
            } catch (Exception e) {
                NeloLog.error(e, TAG, e.toString());
            }
        }
        return entries;
    }

    /**
     * listFiles returns null when the path is not a directory or cannot be read, and loadAllFiles
     * then returns an empty list.
     */
    private File[] getFiles(String searchPath) {
        File file = getDirectory(searchPath);
        return file.listFiles();
    }

    /**
     * Missing folders, including parents, are created before listing, so a fresh path yields an
     * empty folder; if mkdirs fails, listFiles returns null.
     */
    @NonNull
    private File getDirectory(String searchPath) {
        File file = new File(searchPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    @NonNull
    private ArrayList<MediaData> loadFilesForType() {
        ArrayList<MediaData> entries = new ArrayList<>();

        Uri uri = Files.getContentUri(VOLUME_NAME_EXTERNAL);
        String selection = FileColumns.DATA + " LIKE ?";
        // The trailing % makes this a prefix match: "/sdcard/Docs" matches "/sdcard/Docs/a.pdf" at
        // any depth and also "/sdcard/Docs2/b.pdf". A % or _ inside searchPath also acts as a LIKE
        // wildcard.
        String[] selectionArgs = new String[]{searchPath + "%"};

        // Only DOCUMENT honours sortType; VIDEO keeps this path-ascending order whatever sortType
        // is set.
        String order = FileColumns.DATA + " ASC";
        if (fileType == FILE_TYPE_DOCUMENT) {
            switch (sortType) {
                case NameAsc:
                    order = FileColumns.DATA + " ASC";
                    break;
                case NameDesc:
                    order = FileColumns.DATA + " DESC";
                    break;
                case DateAsc:
                    order = FileColumns.DATE_ADDED + " ASC";
                    break;
                case DateDesc:
                    order = FileColumns.DATE_ADDED + " DESC";
                    break;
                case SizeAsc:
                    order = FileColumns.SIZE + " ASC";
                    break;
                case SizeDesc:
                    order = FileColumns.SIZE + " DESC";
                    break;
            }

        }
        // query can return null, in which case the method returns an empty list.
        Cursor cursor = resolver.query(uri, FILES_PROJECTION, selection, selectionArgs, order);

        if (cursor != null) {
            String data;
            File file;
            String mimeType = null;
            int count = 0;
            try {
            while (cursor.moveToNext()) {
                data = cursor.getString(cursor.getColumnIndex(FileColumns.DATA));
                mimeType = cursor.getString(cursor.getColumnIndex(FileColumns.MIME_TYPE));

                // The MediaStore row is checked against the real file, so rows whose file is gone,
                // hidden, or neither readable nor writable are skipped.
                file = new File(data);
                if (isExceptFile(file)) {
                    continue;
                }
                if (fileType == FILE_TYPE_VIDEO) {
                    // A null MIME type counts as not video; only types beginning with "video" are
                    // kept.
                    if (mimeType == null || !mimeType.startsWith("video")) {
                        continue;
                    }
                } else if (fileType == FILE_TYPE_DOCUMENT) {
                    //확장자만을 가지고 document type 인지를 판단한다
                    String extension = FilenameUtils.getExtension(file.getName());
                    // Documents are kept only when their extension is recognised; MIME_TYPE is not
                    // consulted for this case.
                    if (!MimeUtils.isDocumentFromExtension(extension)) {
                        continue;
                    }
                }

                // Size, date and directory flag come from the file on disk, not from MediaStore
                // columns; count numbers only the rows that pass the filters.
                MediaData item = new MediaData(count);
                item.setData(data);
                item.setModifiedDate(file.lastModified());
                item.setFileName(file.getName());
                item.setFileSize(file.length());
                item.setDirectory(file.isDirectory());
                entries.add(item);
                count++;
            }
            } finally {
                cursor.close();
            }
        }

        return entries;
    }

    /**
     * Unlike the other loaders, size and dates come from MediaStore columns, items carry no index,
     * and only file existence is checked, not hidden or permission state.
     */
    private ArrayList<MediaData> loadFileForMusic() {
        ArrayList<MediaData> entries = new ArrayList<>();

        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = Audio.Media.DATA + " LIKE ?";
        String[] selectionArgs = new String[]{searchPath + "%"};
        Cursor cursor = resolver.query(uri, MUSIC_PROJECTION, selection, selectionArgs, Audio.AudioColumns.DATA + " ASC");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long albumId = cursor.getLong(cursor.getColumnIndex(Audio.Media.ALBUM_ID));
                    String album = cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM));
                    String albumName = cursor.getString(cursor.getColumnIndex(Audio.AudioColumns.DISPLAY_NAME));
                    String title = cursor.getString(cursor.getColumnIndex(Audio.AudioColumns.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST));
                    int artistId = cursor.getInt(cursor.getColumnIndex(Audio.Media.ARTIST_ID));
                    String artistKey = cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST_KEY));
                    String data = cursor.getString(cursor.getColumnIndex(Audio.Media.DATA));
                    long addedDate = cursor.getLong(cursor.getColumnIndex(Audio.Media.DATE_ADDED));
                    long modifyDate = cursor.getLong(cursor.getColumnIndex(Audio.Media.DATE_MODIFIED));
                    long fileSize = cursor.getLong(cursor.getColumnIndex(Audio.Media.SIZE));
                    String extension = FilenameUtils.getExtension(data);
                    // This local fileType shadows the field and is computed from the extension for
                    // the MediaData item.
                    int fileType = NFileUtils.getFileType(extension);
                    String fileName = FilenameUtils.getName(data);

                    //파일 유무체크를 통해 파일이 없는 경우 제외시킨다.
                    File file = new File(data);
                    if (file.exists()) {
                        MediaData item = new MediaData();

                        item.setAlbumId(albumId);
                        item.setAlbum(album);
                        item.setAlbumName(albumName);
                        item.setTitle(title);
                        item.setArtist(artist);
                        item.setArtistId(artistId);
                        item.setArtistKey(artistKey);
                        item.setFileName(fileName);
                        item.setData(data);
                        // Both albumName and name are filled from the DISPLAY_NAME column.
                        item.setName(albumName);
                        item.setAddedDate(addedDate);
                        item.setModifiedDate(modifyDate);
                        item.setFileType(fileType);
                        item.setFileSize(fileSize);
                        entries.add(item);

                    }

                }
            } catch (Exception e) {
                // An exception stops iteration; items already added are still returned, and the
                // cursor is closed in finally.
                NLog.e(TAG, e, e.toString());
            } finally {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * A file is excluded when it is missing, hidden, or neither readable nor writable; a read-only
     * file is kept.
     */
    private boolean isExceptFile(File file) {
        return !file.exists() ||
                (!file.canRead() && !file.canWrite()) ||
                file.isHidden();
    }

    /**
     * Events are only reported between this call and stopWatching, so callers pair the two.
     */
    public void startWatching() {
        observer.startWatching();
    }

    public void stopWatching() {
        observer.stopWatching();
    }

    public String getSearchPath() {
        return searchPath;
    }

    /**
     * Does not start a load; the caller must trigger one for the new path to be read.
     */
    public void setSearchPath(String newSearchPath) {
        this.searchPath = newSearchPath;
    }

    public SortType getSortType() {
        return sortType;
    }

    /**
     * Applied on the next load: the in-memory sort in loadAllFiles and the ORDER BY for documents.
     */
    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    /**
     * Names are compared with String.compareTo, so ordering is by character code and
     * case-sensitive ("B" before "a"). compareLow and compareHigh then keep directories ahead of
     * files: directory "b" vs file "a" gives header > 0, and compareHigh returns -1, so the
     * directory still comes first.
     */
    private Comparator<MediaData> NAME_ASC_COMPARATOR = new Comparator<MediaData>() {
        @Override
        public int compare(MediaData lhs, MediaData rhs) {
            final int header = lhs.getFileName().compareTo(rhs.getFileName());
            int result;
            if (header < 0) {
                result = compareLow(lhs, rhs);
            } else if (header > 0) {
                result = compareHigh(lhs, rhs);
            } else {
                // With equal names, a directory sorts before a file.
                if (lhs.isDirectory() && !rhs.isDirectory()) {
                    result = DIRECTORY_FIRST;
                } else {
                    result = Long.valueOf(lhs.getModifiedDate()).compareTo(lhs.getModifiedDate());
                }
            }
            return result;
        }
    };

    /**
     * Same as the ascending name comparator with compareLow and compareHigh swapped, so names run
     * in reverse while directories stay first.
     */
    private Comparator<MediaData> NAME_DESC_COMPARATOR = new Comparator<MediaData>() {
        @Override
        public int compare(MediaData lhs, MediaData rhs) {
            final int header = lhs.getFileName().compareTo(rhs.getFileName());
            int result;
            if (header < 0) {
                result = compareHigh(lhs, rhs);
            } else if (header > 0) {
                result = compareLow(lhs, rhs);
            } else {
                if (lhs.isDirectory() && !rhs.isDirectory()) {
                    result = DIRECTORY_FIRST;
                } else {
                    result = Long.valueOf(lhs.getModifiedDate()).compareTo(lhs.getModifiedDate());
                }
            }
            return result;
        }
    };

    private Comparator<MediaData> SIZE_ASC_COMPARATOR = new Comparator<MediaData>() {
        @Override
        public int compare(MediaData lhs, MediaData rhs) {
            // File sizes decide first; compareLow and compareHigh keep directories ahead of files
            // even when a directory's size is larger.
            if (lhs.getFileSize() < rhs.getFileSize()) {
                return compareLow(lhs, rhs);
            } else if (lhs.getFileSize() > rhs.getFileSize()) {
                return compareHigh(lhs, rhs);
            } else {
                if (lhs.isDirectory() && !rhs.isDirectory()) {
                    return DIRECTORY_FIRST;
                }
                if (!lhs.isDirectory() && rhs.isDirectory()) {
                    return -DIRECTORY_FIRST;
                }
                // With equal size and the same kind, the case-sensitive name breaks the tie.
                return lhs.getFileName().compareTo(rhs.getFileName());
            }
        }
    };

    private Comparator<MediaData> SIZE_DESC_COMPARATOR = new Comparator<MediaData>() {
        @Override
        public int compare(MediaData lhs, MediaData rhs) {
            // Mirror of the ascending size comparator; ties fall back to directory-first, then
            // ascending name.
            if (lhs.getFileSize() < rhs.getFileSize()) {
                return compareHigh(lhs, rhs);
            } else if (lhs.getFileSize() > rhs.getFileSize()) {
                return compareLow(lhs, rhs);
            } else {
                if (lhs.isDirectory() && !rhs.isDirectory()) {
                    return DIRECTORY_FIRST;
                }
                if (!lhs.isDirectory() && rhs.isDirectory()) {
                    return -DIRECTORY_FIRST;
                }
                return lhs.getFileName().compareTo(rhs.getFileName());
            }
        }
    };

    private Comparator<MediaData> DATE_ASC_COMPARATOR = new Comparator<MediaData>() {
        @Override
        public int compare(MediaData lhs, MediaData rhs) {
            // Modified dates are the File.lastModified values set in loadAllFiles.
            if (lhs.getModifiedDate() < rhs.getModifiedDate()) {
                return compareLow(lhs, rhs);
            } else if (lhs.getModifiedDate() > rhs.getModifiedDate()) {
                return compareHigh(lhs, rhs);
            } else {
                if (lhs.isDirectory() && !rhs.isDirectory()) {
                    return DIRECTORY_FIRST;
                }
                if (!lhs.isDirectory() && rhs.isDirectory()) {
                    return -DIRECTORY_FIRST;
                }
                // Returning 0 leaves same-date, same-kind entries in listing order, since
                // Collections.sort is stable.
                return 0;
            }
        }
    };

    private Comparator<MediaData> DATE_DESC_COMPARATOR = new Comparator<MediaData>() {
        @Override
        public int compare(MediaData lhs, MediaData rhs) {
            // Newest first; ties fall back to directory-first and then listing order.
            if (lhs.getModifiedDate() < rhs.getModifiedDate()) {
                return compareHigh(lhs, rhs);
            } else if (lhs.getModifiedDate() > rhs.getModifiedDate()) {
                return compareLow(lhs, rhs);
            } else {
                if (lhs.isDirectory() && !rhs.isDirectory()) {
                    return DIRECTORY_FIRST;
                }
                if (!lhs.isDirectory() && rhs.isDirectory()) {
                    return -DIRECTORY_FIRST;
                }
                return 0;
            }
        }
    };

    /**
     * Maps each SortType to one of the comparator fields; any value not listed gets name
     * ascending.
     */
    public Comparator<MediaData> getComparator(SortType sortType) {
        Comparator<MediaData> comparator;
        switch (sortType) {
            case NameAsc:
                comparator = NAME_ASC_COMPARATOR;
                break;
            case NameDesc:
                comparator = NAME_DESC_COMPARATOR;
                break;
            case DateAsc:
                comparator = DATE_ASC_COMPARATOR;
                break;
            case DateDesc:
                comparator = DATE_DESC_COMPARATOR;
                break;
            case SizeAsc:
                comparator = SIZE_ASC_COMPARATOR;
                break;
            case SizeDesc:
                comparator = SIZE_DESC_COMPARATOR;
                break;
            default:
                comparator = NAME_ASC_COMPARATOR;
        }
        return comparator;
    }

    /**
     * A negative result places lhs before rhs, so returning this puts a directory lhs first.
     */
    private static final int DIRECTORY_FIRST = -1;

    /**
     * Called when lhs already sorts before rhs by the key; it keeps that result (-1) unless lhs is
     * a file and rhs a directory, when 1 moves the directory ahead.
     */
    private static int compareLow(MediaData lhs, MediaData rhs) {
        if (!lhs.isDirectory() && rhs.isDirectory()) {
            return 1;
        }
        return -1;
    }

    /**
     * Called when lhs sorts after rhs by the key; it keeps that result (1) unless lhs is a
     * directory and rhs a file, when -1 moves the directory ahead.
     */
    private static int compareHigh(MediaData lhs, MediaData rhs) {
        if (lhs.isDirectory() && !rhs.isDirectory()) {
            return -1;
        }
        return 1;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Loader sets its started flag before calling this method, so isStarted() is true here and
        // every start runs a fresh load; this class keeps no cached result to hand back instead.
        if (isStarted() || takeContentChanged()) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(ArrayList<MediaData> entries) {
        // A cancelled result is never shown, so its list is cleared here.
        if (entries != null) {
            entries.clear();
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // After the base reset, any load still running is cancelled.
        onStopLoading();
    }

    @Override
    public void deliverResult(ArrayList<MediaData> entries) {
        // After a reset the list is cleared and dropped; while stopped it is dropped without
        // clearing; only a started loader passes it on.
        if (isReset()) {
            if (entries != null) {
                entries.clear();
            }
            return;
        }

        if (isStarted()) {
            super.deliverResult(entries);
        }
    }
}
