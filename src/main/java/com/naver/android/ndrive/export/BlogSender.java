/*
 * Checks a selection of drive files against separate limits for images, videos and other files,
 * then hands them to a blog app. It copies a JSON description of the files to the clipboard and
 * opens the app's post form through a URL scheme. Each file's kind comes from the MIME type the
 * system map gives for its lowercased extension, and anything that is not an image or video counts
 * as other. isValidCount and isValidTotalSize fill the counter and total fields that their small
 * helper checks read, so those helpers return stale values unless they run afterwards.
 */
package com.naver.android.ndrive.export;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

public class BlogSender extends BaseSender<PropStat> {
    private static final String TAG = BlogSender.class.getSimpleName();
    /**
     * Per-file limits are compared with '>', so a file of exactly 10 * 1024 * 1024 = 10,485,760
     * bytes still passes as an image.
     */
    private static final long MAX_IMAGE_SINGLE_SIZE = 10 * 1024 * 1024L; // Image = 10M bytes
    private static final long MAX_VIDEO_SINGLE_SIZE = 100 * 1024 * 1024L; // Video = 100M bytes
    private static final long MAX_OTHER_SINGLE_SIZE = 20 * 1024 * 1024L; // Others = 20M bytes
    private static final long MAX_IMAGE_VIDEO_TOTAL_SIZE = 100 * 1024 * 1024L; // Total Image and Video = 100M bytes
    private static final long MAX_OTHER_TOTAL_SIZE = 400 * 1024 * 1024L; // Total Others = 400M bytes
    private static final int MAX_COUNT = 80;
    private static final int MAX_IMAGE_COUNT = 50;
    private static final int MAX_VIDEO_COUNT = 10;
    private static final int MAX_OTHER_COUNT = 20;

    /**
     * Refilled by each isValidCount call, which resets them to 0 first, so running validation
     * twice does not double the counts.
     */
    private int imageCount = 0;
    private int videoCount = 0;
    private int otherCount = 0;
    /**
     * Refilled by each isValidTotalSize call; images and videos share one budget while other files
     * have their own.
     */
    private long imageVideoTotalSize = 0;
    private long otherTotalSize = 0;

    public BlogSender(SparseArray<PropStat> items) {
        super(items);
    }

    /**
     * Fails at the first folder; an empty list passes because the loop never runs.
     */
    @Override
    public boolean isValidType() {
        boolean result = true;
        for (PropStat item : items) {
            if (item.isFolder()) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean isValidCount() {
        boolean result = false;
        // A selection of more than 80 fails at once without counting, and the counters then keep
        // their values from any earlier call. For example, 50 images, 10 videos and 20 others make
        // exactly 80 and pass, while 51 images with 0 others fail on the image limit even though
        // the overall count is fine.
        if (items.size() <= MAX_COUNT) {
            imageCount = 0;
            videoCount = 0;
            otherCount = 0;
            for (PropStat item : items) {
                String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
                // A missing or unknown extension gives a null MIME type; startsWith on null is
                // false, so such files are counted as other.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (StringUtils.startsWith(mimeType, "image")) {
                    imageCount++;
                } else if (StringUtils.startsWith(mimeType, "video")) {
                    videoCount++;
                } else {
                    otherCount++;
                }
            }
            // The per-kind helpers read the counters that the loop above has just set.
            if (isValidImageCount() && isValidVideoCount() && isValidOtherCount()) {
                result = true;
            }
        }
        return result;
    }

    public boolean isValidImageCount() {
        return imageCount <= MAX_IMAGE_COUNT;
    }

    public boolean isValidVideoCount() {
        return videoCount <= MAX_VIDEO_COUNT;
    }

    public boolean isValidOtherCount() {
        return otherCount <= MAX_OTHER_COUNT;
    }

    @Override
    public boolean isValidSingleSize() {
        return isValidImageSingleSize() && isValidVideoSingleSize() && isValidOtherSingleSize();
    }

    /**
     * Only images longer than 10M bytes fail; a 10,485,761-byte JPEG fails here, while a non-image
     * of the same size is left to the other checks.
     */
    public boolean isValidImageSingleSize() {
        boolean result = true;
        for (PropStat item : items) {
            String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (StringUtils.startsWith(mimeType, "image")) {
                if (item.getContentLength() > MAX_IMAGE_SINGLE_SIZE) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isValidVideoSingleSize() {
        boolean result = true;
        for (PropStat item : items) {
            String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (StringUtils.startsWith(mimeType, "video")) {
                if (item.getContentLength() > MAX_VIDEO_SINGLE_SIZE) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isValidOtherSingleSize() {
        boolean result = true;
        for (PropStat item : items) {
            String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // A null MIME type falls into this branch, which matches how isValidCount classifies
            // it, so an unknown extension is held to the 20M limit.
            if (!StringUtils.startsWith(mimeType, "image") && !StringUtils.startsWith(mimeType, "video")) {
                if (item.getContentLength() > MAX_OTHER_SINGLE_SIZE) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isValidTotalSize() {
        boolean result = false;
        // The totals are reset before summing so that repeated calls do not add up.
        imageVideoTotalSize = 0;
        otherTotalSize = 0;
        for (PropStat item : items) {
            String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (StringUtils.startsWith(mimeType, "image")) {
                imageVideoTotalSize += item.getContentLength();
            } else if (StringUtils.startsWith(mimeType, "video")) {
                imageVideoTotalSize += item.getContentLength();
            } else {
                otherTotalSize += item.getContentLength();
            }
        }
        // Example: 60M of images plus 50M of video is 110M, which is over the shared 100M budget
        // and fails even if no other files are present.
        if (isValidImageVideoTotalSize() && isValidOtherTotalSize()) {
            result = true;
        }
        return result;
    }

    public boolean isValidImageVideoTotalSize() {
        return imageVideoTotalSize <= MAX_IMAGE_VIDEO_TOTAL_SIZE;
    }

    public boolean isValidOtherTotalSize() {
        return otherTotalSize <= MAX_OTHER_TOTAL_SIZE;
    }

    @Override
    public boolean hasApp(Context context) {
        // A null context is treated as the app not being installed.
        return (context == null) ? false : PackageUtils.isPackageInstalled(context, context.getString(R.string.blog_app_package_name));
    }

    @Override
    public void send(NDriveBaseActivity activity) {
        // The clipboard is filled before the app is started, so the JSON is already in place when
        // the post form opens.
        String filesInfo = getFilesInfo(activity);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Attach files info.", filesInfo);
        clipboard.setPrimaryClip(clip);

        startActivity(activity);
    }

    /**
     * The intent is limited to the blog package. If no activity matches, startActivity throws, and
     * the exception is caught and turned into a toast.
     */
    protected void startActivity(NDriveBaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, getBlogUrlScheme(activity));
        intent.setPackage(activity.getString(R.string.blog_app_package_name));
        NLog.d(TAG, "BLOG Intent=%s\nExtras=%s", intent, intent.getExtras());
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * Produces <scheme>://postform?version=5&blogId=<login id>&sourceService=1, with the scheme
     * taken from a string resource and the blog id from the current login.
     */
    private Uri getBlogUrlScheme(NDriveBaseActivity activity) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(activity.getString(R.string.blog_app_scheme));
        builder.authority("postform");
        builder.appendQueryParameter("version", "5");
        builder.appendQueryParameter("blogId", LoginManager.getInstance().getLoginId());
        builder.appendQueryParameter("sourceService", "1");
        return builder.build();
    }

    /**
     * Each entry takes its index from the item's position in items. It records serviceType 1, the
     * file name from the href, the byte size, a kind code, a download URL and a thumbnail URL,
     * which is an empty string when there is none.
     */
    private String getFilesInfo(NDriveBaseActivity activity) {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            PropStat item = items.get(i);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("index", i);
            jsonObject.addProperty("serviceType", 1);
            jsonObject.addProperty("attachName", FilenameUtils.getName(item.getHref()));
            jsonObject.addProperty("attachSize", item.getContentLength());
            jsonObject.addProperty("attachType", getAttachType(activity, item));
            jsonObject.addProperty("attachUrl", getAttachUrl(activity, item));
            jsonObject.addProperty("thumbnailUrl", getThumbnailUrl(activity, item));
            jsonArray.add(jsonObject);
        }
        NLog.d(TAG, "Attach Files Info. = %s", jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * Uses the same extension-to-MIME classification as the validation methods: image gives 0,
     * video gives 3, and everything else, including an unknown type, gives 6.
     */
    private int getAttachType(NDriveBaseActivity activity, PropStat item) {
        String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return StringUtils.startsWith(mimeType, "image") ? 0 : StringUtils.startsWith(mimeType, "video") ? 3 : 6;
    }

    /**
     * Shared items go to the share download endpoint, which needs the sub path, owner fields and
     * share number; other items use the plain download endpoint with the href as orgresource. Both
     * kinds then get auth=0, the service type and the user id and index from UserPreferences.
     */
    private String getAttachUrl(BaseActivity activity, PropStat item) {
        Uri.Builder builder;
        if (item.isShared(activity)) {
            builder = Uri.parse(UrlConstants.getUrl("/Share/GetFileDown.ndrive")).buildUpon();
            builder.appendQueryParameter("subpath", item.getSubPath());
            builder.appendQueryParameter("ownerid", item.getOwnerId());
            builder.appendQueryParameter("owneridx", item.getOwnerIdx());
            builder.appendQueryParameter("owneridcnum", item.getOwnerIdc());
            builder.appendQueryParameter("shareno", Long.toString(item.getShareNo()));
        } else {
            builder = Uri.parse(UrlConstants.getUrl("/DoDownload.ndrive")).buildUpon();
            builder.appendQueryParameter("orgresource", item.getHref());
        }
        builder.appendQueryParameter("auth", "0");
        builder.appendQueryParameter("svctype", NDriveConstants.getServiceType(activity));
        builder.appendQueryParameter("userid", UserPreferences.getInstance(activity).getUserId());
        builder.appendQueryParameter("useridx", UserPreferences.getInstance(activity).getUserIdx());
        return builder.toString();
    }

    /**
     * Returns a non-empty URL only when the item is non-null, reports a thumbnail and NFileUtils
     * gives it a file type from 1 to 4. In every other case it returns an empty string, so the
     * JSON field is never null.
     */
    private String getThumbnailUrl(NDriveBaseActivity activity, PropStat item) {
        String thumbnailUrl = "";
        if (item != null && item.hasThumbnail()) {
            String extension = FilenameUtils.getExtension(item.getHref());
            int type = NFileUtils.getFileType(extension);
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    Uri thumbnailUri = DriveURLs.getThumbnailUrl(activity, item, "m1280_1280_2");
                    thumbnailUrl = thumbnailUri.toString();
                    break;
                }
            }
        }
        return thumbnailUrl;
    }
}
