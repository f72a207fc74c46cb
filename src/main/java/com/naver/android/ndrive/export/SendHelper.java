/*
 * Static entry points that hand drive files or a share URL to other apps. Each file send wraps a
 * single PropStat into a one-entry SparseArray and rejects null or empty input. Every path except
 * the generic one then stops with a dialog when SpaceUtils.isDataExceededFreeUser is true, and
 * next builds a per-target sender whose hasApp and isValid checks choose a dialog before send
 * runs. URL sends check that the target package is installed, ignore empty URLs, build an Intent
 * or a Kakao message, and show a short no-link-app toast when the launch throws. The mail and
 * one-app URL paths share makeMailUrlScheme, which picks its scheme from the user's one-app
 * preference.
 */
package com.naver.android.ndrive.export;

import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.Toast;

import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

public class SendHelper {
    private static final String TAG = SendHelper.class.getSimpleName();
    /**
     * Stores the file at key 0 so the list overload does all the work; a null file still gives a
     * size of 1 and passes the empty check there.
     */
    public static void sendToCafeApp(NDriveBaseActivity activity, PropStat file) {
        SparseArray<PropStat> files = new SparseArray<PropStat>();
        files.put(0, file);
        sendToCafeApp(activity, files);
    }

    public static void sendToCafeApp(NDriveBaseActivity activity, SparseArray<PropStat> files) {
        if(activity == null || files == null || files.size() <= 0) return;

        // The quota check runs before the sender is built, so an over-quota free user gets the
        // quota dialog even when the cafe app is missing.
        if(SpaceUtils.isDataExceededFreeUser(activity)) {
            activity.showDialog(DialogType.DataExceededFreeUserLimitShare);
            return;
        }

        CafeSender sender = new CafeSender(files);
        if(!sender.hasApp(activity)) {
            DialogHelper.showDialog(activity, DialogType.InstallNaverCafe);
            return;
        }
        // Checks run in the order type, count, size, and only the first failure is reported: a
        // wrong type with too many files shows only the type dialog. If isValid is false but all
        // three pass, the method returns with no dialog and no send.
        if(!sender.isValid()) {
            if(!sender.isValidType()) {
                DialogHelper.showDialog(activity, DialogType.CafeFileTypeLimit);
                return;
            }
            if(!sender.isValidCount()) {
                DialogHelper.showDialog(activity, DialogType.CafeFileCountLimit);
                return;
            }
            if(!sender.isValidSize()) {
                DialogHelper.showDialog(activity, DialogType.CafeFileSizeLimit);
                return;
            }
            return;
        }

        sender.send(activity);
    }

    public static void sendToBlogApp(NDriveBaseActivity activity, PropStat file) {
        SparseArray<PropStat> files = new SparseArray<PropStat>();
        files.put(0, file);
        sendToBlogApp(activity, files);
    }

    /**
     * Follows the same guard, quota, install and validity order as the cafe path, but count and
     * size failures are narrowed further before a dialog is chosen.
     */
    public static void sendToBlogApp(NDriveBaseActivity activity, SparseArray<PropStat> files) {
        if(activity == null || files == null || files.size() <= 0) return;

        if(SpaceUtils.isDataExceededFreeUser(activity)) {
            activity.showDialog(DialogType.DataExceededFreeUserLimitShare);
            return;
        }

        BlogSender sender = new BlogSender(files);
        if(!sender.hasApp(activity)) {
            DialogHelper.showDialog(activity, DialogType.InstallNaverBlog);
            return;
        }
        if(!sender.isValid()) {
            if(!sender.isValidType()) {
                DialogHelper.showDialog(activity, DialogType.BlogFileTypeLimit);
                return;
            }
            // A count failure is checked as image, then video; if both counts pass, the blame
            // falls on the other-file count.
            if(!sender.isValidCount()) {
                if(!sender.isValidImageCount()) {
                    DialogHelper.showDialog(activity, DialogType.BlogImageFileCountLimit);
                } else if(!sender.isValidVideoCount()) {
                    DialogHelper.showDialog(activity, DialogType.BlogVideoFileCountLimit);
                } else {
                    DialogHelper.showDialog(activity, DialogType.BlogOtherFileCountLimit);
                }
                return;
            }
            // A failing single file is reported as image, then video, else other. When every
            // single size passes, the total image plus video size is tested, and if that also
            // passes the other-file size dialog is shown.
            if(!sender.isValidSize()) {
                if(!sender.isValidSingleSize()) {
                    if(!sender.isValidImageSingleSize()) {
                        DialogHelper.showDialog(activity, DialogType.BlogImageFileSizeLimit);
                    } else if(!sender.isValidVideoSingleSize()) {
                        DialogHelper.showDialog(activity, DialogType.BlogVideoFileSizeLimit);
                    } else {
                        DialogHelper.showDialog(activity, DialogType.BlogOtherFileSizeLimit);
                    }
                } else {
                    if(!sender.isValidImageVideoTotalSize()) {
                        DialogHelper.showDialog(activity, DialogType.BlogImageVideoTotalFileSizeLimit);
                    } else {
                        DialogHelper.showDialog(activity, DialogType.BlogOtherFileSizeLimit);
                    }
                }
                return;
            }
            return;
        }

        sender.send(activity);
    }

    public static void sendToMailApp(NDriveBaseActivity activity, PropStat file) {
        SparseArray<PropStat> files = new SparseArray<PropStat>();
        files.put(0, file);
        sendToMailApp(activity, files);
    }

    /**
     * Mail sending has no type check; only count and size are reported.
     */
    public static void sendToMailApp(NDriveBaseActivity activity, SparseArray<PropStat> files) {
        if(activity == null || files == null || files.size() <= 0) return;

        if(SpaceUtils.isDataExceededFreeUser(activity)) {
            activity.showDialog(DialogType.DataExceededFreeUserLimitShare);
            return;
        }

        MailSender sender = new MailSender(files);
        if(!sender.hasApp(activity)) {
            // Picks the install dialog from the same one-app preference that makeMailUrlScheme
            // uses to choose its scheme.
            if (UserPreferences.getInstance(activity).isOneAppUser()) {
                DialogHelper.showDialog(activity, DialogType.InstallOneApp);
            } else {
                DialogHelper.showDialog(activity, DialogType.InstallNaverMail);
            }
            return;
        }
        if(!sender.isValid()) {
            // Count is tested before size, so an over-count, oversized selection shows only the
            // count dialog.
            if(!sender.isValidCount()) {
                DialogHelper.showDialog(activity, DialogType.MailFileCountLimit);
                return;
            }
            if(!sender.isValidSize()) {
                DialogHelper.showDialog(activity, DialogType.MailFileSizeLimit);
                return;
            }
            return;
        }

        sender.send(activity);
    }

    public static void sendToPholarApp(NDriveBaseActivity activity, PropStat file) {
        SparseArray<PropStat> files = new SparseArray<>();
        files.put(0, file);
        sendToPholarApp(activity, files);
    }

    /**
     * Unlike the cafe and blog paths, count is checked before type here.
     */
    public static void sendToPholarApp(NDriveBaseActivity activity, SparseArray<PropStat> files) {
        if(activity == null || files == null || files.size() <= 0) return;

        if(SpaceUtils.isDataExceededFreeUser(activity)) {
            activity.showDialog(DialogType.DataExceededFreeUserLimitShare);
            return;
        }

        PholarSender sender = new PholarSender(files);
        if(!sender.hasApp(activity)) {
            DialogHelper.showDialog(activity, DialogType.InstallPholarApp);
            return;
        }
        if(!sender.isValid()) {
            if(!sender.isValidCount()) {
                DialogHelper.showDialog(activity, DialogType.PholarFileCountLimit);
                return;
            }

            if(!sender.isValidType()) {
                DialogHelper.showDialog(activity, DialogType.PholarFileTypeLimit);
                return;
            }
            return;
        }

        sender.send(activity);
    }

    public static void sendToOtherApps(NDriveBaseActivity activity, PropStat file) {
        SparseArray<PropStat> files = new SparseArray<PropStat>();
        files.put(0, file);
        sendToOtherApps(activity, files);
    }

    /**
     * No quota check on this path; any isValid failure is reported as a type limit, whatever the
     * sender's reason.
     */
    public static void sendToOtherApps(NDriveBaseActivity activity, SparseArray<PropStat> files) {
        if(activity == null || files == null || files.size() <= 0) return;

        DefaultSender sender = new DefaultSender(files);
        if(!sender.hasApp(activity)) {
            DialogHelper.showDialog(activity, DialogType.NoLinkApp);
            return;
        }
        if(!sender.isValid()) {
            DialogHelper.showDialog(activity, DialogType.DefaultFileTypeLimit);
            return;
        }

        sender.send(activity);
    }

    /**
     * Sends the URL through an sms: URI with an sms_body extra. There is no install check, an
     * empty URL does nothing, and a failed launch shows a toast built directly rather than through
     * showShortToast.
     */
    public static void sendUrlToMessageApp(NDriveBaseActivity activity, String shareUrl) {
        if(!StringUtils.isEmpty(shareUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:"));
            intent.putExtra("sms_body", shareUrl);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, activity.getString(R.string.dialog_message_no_link_app), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * The install check runs before the empty-URL check, so a missing one-app shows its install
     * dialog even for an empty URL.
     */
    public static void sendUrlToOneApp(NDriveBaseActivity activity, String shareUrl) {
        String packageName = activity.getString(R.string.one_app_package_name);
        if (!PackageUtils.isPackageInstalled(activity, packageName)) {
            activity.showDialog(DialogType.InstallOneApp);
            return;
        }
        if (StringUtils.isEmpty(shareUrl)) return;
        
        String userId = LoginManager.getInstance().getLoginId();
        String userEmail = UserPreferences.getInstance(activity).getUserEmail();
        String userIdc = UserPreferences.getInstance(activity).getUserIdc();
        
        // ACTION_SEND carries the mail write URI from makeMailUrlScheme as its data. The user
        // extras are keyed with the package name as a prefix, and the files-info extra is sent as
        // an empty string.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(makeMailUrlScheme(activity));
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        intent.putExtra(packageName + ".intent.extra.user-id", userId);
        intent.putExtra(packageName + ".intent.extra.user-email", userEmail);
        intent.putExtra(packageName + ".intent.extra.ndrive.user-idc", userIdc);
        intent.putExtra(packageName + ".intent.extra.ndrive.files-info", "");

        // Both debug lines print the intent; the second prints its extras, which include the user
        // id and email.
        NLog.d(TAG, "ONEAPP intent=%s", intent);
        NLog.d(TAG, "ONEAPP extras=%s", intent.getExtras());

        try {
            activity.startActivity(intent);
        } catch(Exception e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
        }
    }

    /**
     * The installed check always uses the mail package, while makeMailUrlScheme may build a
     * one-app URI for a one-app user.
     */
    public static void sendUrlToMailApp(NDriveBaseActivity activity, String shareUrl) {
        String packageName = activity.getString(R.string.mail_app_package_name);
        if (!PackageUtils.isPackageInstalled(activity, packageName)) {
            activity.showDialog(DialogType.InstallNaverMail);
            return;
        }

        if(StringUtils.isEmpty(shareUrl)) return;

        // ACTION_VIEW on the write URI, with the URL as EXTRA_TEXT; when the launch throws, a
        // short toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(makeMailUrlScheme(activity));
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);

        NLog.d(TAG, "MAIL intent=%s", intent);

        try {
            activity.startActivity(intent);
        } catch(Exception e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
        }
    }

    /**
     * Builds the URI that opens a compose screen. For a one-app user the authority is mail and the
     * path is write; otherwise the authority is write and there is no path. Both carry version=1,
     * and Uri.Builder encodes each query value.
     */
    public static Uri makeMailUrlScheme(NDriveBaseActivity activity) {
        Uri.Builder builder = new Uri.Builder();
        if (UserPreferences.getInstance(activity).isOneAppUser()) {
            builder.scheme(activity.getString(R.string.one_app_scheme));
            builder.authority("mail");
            builder.path("write");
        } else {
            builder.scheme(activity.getString(R.string.mail_app_scheme));
            builder.authority("write");
        }
        builder.appendQueryParameter("version", "1");
        // When NDriveConfig.isNaver is true, only the login id is sent as userId; otherwise the
        // display id goes in userId and the stored email is added as userEmail.
        if(NDriveConfig.isNaver()) {
            builder.appendQueryParameter("userId", LoginManager.getInstance().getLoginId());
        } else {
            builder.appendQueryParameter("userId", LoginManager.getInstance().getDisplayId());
            builder.appendQueryParameter("userEmail", UserPreferences.getInstance(activity).getUserEmail());
        }
        return builder.build();
    }
    
    /**
     * ACTION_SEND of plain text pinned to the Line package with setPackage, so no chooser appears;
     * if that package cannot take the intent, startActivity throws and the toast is shown.
     */
    public static void sendUrlToLineApp(NDriveBaseActivity activity, String shareUrl) {
        String packageName = activity.getString(R.string.line_app_package_name);
        if (!PackageUtils.isPackageInstalled(activity, packageName)) {
            activity.showDialog(DialogType.InstallLineApp);
            return;
        }
        
        if (StringUtils.isEmpty(shareUrl)) return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        intent.setPackage(packageName);
        
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
        }
    }
    
    public static void sendUrlToBandApp(NDriveBaseActivity activity, String shareUrl) {
        String packageName = activity.getString(R.string.band_app_package_name);
        if (!PackageUtils.isPackageInstalled(activity, packageName)) {
            activity.showDialog(DialogType.InstallBandApp);
            return;
        }

        if(StringUtils.isEmpty(shareUrl)) return;

        // Unlike Line, this passes the URL inside the VIEW URI's query rather than as an extra.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(makeBandUrlScheme(activity, shareUrl));

        try {
            activity.startActivity(intent);
        } catch(Exception e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
        }
    }

    public static Uri makeBandUrlScheme(NDriveBaseActivity activity, String shareUrl) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(activity.getString(R.string.band_app_scheme));
        builder.authority("create");
        builder.appendPath("post");
        builder.appendQueryParameter("text", shareUrl);
        return builder.build();
    }
    
    /**
     * No install check; KakaoLink builds a text-only message. Only KakaoParameterException is
     * caught, so any other exception from the Kakao calls reaches the caller.
     */
    public static void sendUrlToKakaoApp(NDriveBaseActivity activity, String shareUrl) {
        if(StringUtils.isEmpty(shareUrl)) return;

        try {
            KakaoLink kakaoLink = KakaoLink.getKakaoLink(activity.getApplicationContext());
            KakaoTalkLinkMessageBuilder builder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            builder.addText(shareUrl);
            kakaoLink.sendMessage(builder.build(), activity);
        } catch (KakaoParameterException e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
        }
    }

    /**
     * Logs the message at error level, then sends the URL as text. It adds a 400 by 400 image only
     * when profileImgUrl is non-empty.
     */
    public static void sendTogetherInviteUrlToKakaoApp(NDriveBaseActivity activity, String shareUrl, String profileImgUrl) {
        NLog.e(TAG, "sendUrlToKakaoApp() message=%s", shareUrl);
        if (StringUtils.isEmpty(shareUrl)) {
            return;
        }
        try {
            KakaoLink kakaoLink = KakaoLink.getKakaoLink(activity.getApplicationContext());
            KakaoTalkLinkMessageBuilder builder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            builder.addText(shareUrl);
            if (StringUtils.isNotEmpty(profileImgUrl)) {
                builder.addImage(profileImgUrl, 400, 400);
            }
            kakaoLink.sendMessage(builder.build(), activity);
        }
        catch (KakaoParameterException e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
        }
    }

    /**
     * No package is set, so the system resolves any activity that accepts plain text; the toast
     * shows only when startActivity throws.
     */
    public static void sendUrlToOtherApp(NDriveBaseActivity activity, String shareUrl) {
        if (StringUtils.isEmpty(shareUrl)) return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);

        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
        }
    }
}
