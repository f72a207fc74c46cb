/*
 * Reports storage figures for display and for decisions. It gives a readable size string, the free
 * space on external storage, and whether the stored quota figures call for an upgrade banner or
 * mark an over-quota free user. getAvailableMemorySize checks that external storage is mounted
 * before it asks calcAvailableMemorySize for free bytes. The quota checks read used and total
 * space from SettingsPreferences and the paid flag from UserPreferences. The open methods launch
 * MiniWebBrowser on upgrade or gift pages chosen by NDriveConfig.isAlpha().
 */
package com.naver.android.ndrive.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.naver.android.base.utils.VersionUtils;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.nhn.android.minibrowser.MiniWebBrowser;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class SpaceUtils {

    public static String getReadableFileSize(double fileSize) {
        return getReadableFileSize(fileSize, null);
    }

    public static String getReadableFileSize(double fileSize, String formatPattern) {
        int unit = 1024;
        // exp is the power of 1024 that fits the size; it serves as the divisor and as an index
        // into "KMGTPE", where exp 1 is K. Example: 1536 gives exp 1 and 1536/1024 = 1.5, so
        // "1.5KB". 500 stays below 1024 and prints "500B".
        int exp = (int) (Math.log(fileSize) / Math.log(unit));

        // The default pattern groups thousands and keeps at most one decimal place.
        String pattern = (formatPattern == null) ? "###,###.#" : formatPattern;

        DecimalFormat formatter = new DecimalFormat(pattern);

        StringBuilder str = new StringBuilder(16);

        if (fileSize < unit) {
            str.append( formatter.format(fileSize) );
        } else {
            str.append( formatter.format(fileSize / Math.pow(unit, exp)) );
            str.append( ("KMGTPE").charAt(exp - 1) );
        }
        str.append("B");

        return str.toString();
    }

    public static boolean externalMemoryAvailable() {
        boolean externalMemoryAvailable = false;

        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalMemoryAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Mounted for read only
        }

        return externalMemoryAvailable;
    }

    /**
     * Sdcard의 여유 용량
     * @return 사용 불가일경우 -1 리턴, 용량 없을경우 0 리턴
     */
    public static long getAvailableMemorySize() {

        // -1 marks unmounted storage, so callers can tell it apart from a full card, which yields
        // 0.
        long availableMemorySize = -1;

        if (externalMemoryAvailable()) {
            availableMemorySize = getAvailableExternalMemorySize();
        }

        return availableMemorySize;
    }

    /**
     * Sdcard의 여유 용량
     * @return 용량 없을경우 0 리턴
     */
    private static long getAvailableExternalMemorySize() {

        File extFile = Environment.getExternalStorageDirectory();

        return calcAvailableMemorySize(extFile);
    }

    @SuppressLint("NewApi")
    private static long calcAvailableMemorySize(File file) {

        StatFs stat = new StatFs(file.getPath());
        long avilablity;

        // JELLY_BEAN_MR2 and later return the free bytes directly. Before that, the block size is
        // multiplied by the available blocks, both widened to long first so that large cards do
        // not overflow int.
        if(VersionUtils.hasJellyBeanMR2()) {
            avilablity = stat.getAvailableBytes();
        } else {
            avilablity = ((long)stat.getBlockSize()) * ((long)stat.getAvailableBlocks());
        }

        return avilablity;
    }

    /**
     * 남은 용량 체크
     */
    public static boolean isShowQuantityBanner(Context context) {
        boolean isShowQuantityBanner = false;
        SettingsPreferences settingPref = SettingsPreferences.getInstance(context);
        long mUsedSpace = settingPref.getUsedSpace();
        long totalSpace = settingPref.getTotalSpace();

        // 사용량이 없으면 용량배너 안보여줌
        if(mUsedSpace < 1 || totalSpace < 1) {
            return false;
        }

        long diffSpace = totalSpace - mUsedSpace; // 남은 용량
        // The paid flag overrides remaining space: a paid user never gets the banner.
        boolean isPaidUser = UserPreferences.getInstance(context).isPaidUser(); // 페이드 유저인지 확인

        // 남은 용량이 5GB 이하
        if (diffSpace <= 5368709120L && !isPaidUser) {
            // Example: with 10 GiB total and 6 GiB used, 4 GiB remains, which is within the
            // 5368709120-byte (5 GiB) limit, so a free user sees the banner.
            isShowQuantityBanner = true;
        }
        return isShowQuantityBanner;
    }

    public static void openUpgradeSpaceUrl(Context context){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the browser. The lang parameter
        // is the default locale string, such as ko_KR, and isAlpha picks the test host over the
        // production one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, MiniWebBrowser.class);
        String country = Locale.getDefault().toString();
        if(NDriveConfig.isAlpha()) {
            i.setData(Uri.parse("http://alpha.m.storage.example/mobile/payment/user/upgrade.nhn?lang="+ country));
        }else{
            i.setData(Uri.parse("http://m.storage.example/mobile/payment/user/upgrade.nhn?lang="+ country));
        }
        // appID passes NDriveConstants.getAppName() to the in-app browser.
        i.putExtra("appID", NDriveConstants.getAppName());
        context.startActivity(i);
    }

    public static void openSendGift(Context context){
        // Same launch as openUpgradeSpaceUrl, but on the gift form page.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, MiniWebBrowser.class);
        String country = Locale.getDefault().toString();
        if(NDriveConfig.isAlpha()) {
            i.setData(Uri.parse("http://alpha.m.storage.example/mobile/payment/user/sendGiftForm.nhn?lang="+ country));
        }else{
            i.setData(Uri.parse("http://m.storage.example/mobile/payment/user/sendGiftForm.nhn?lang="+ country));
        }
        i.putExtra("appID", NDriveConstants.getAppName());
        context.startActivity(i);
    }

    public static void openSendGift(Context context, String userId){
        // Appends receiverId with userId as given, so the gift form opens for that recipient.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, MiniWebBrowser.class);
        String country = Locale.getDefault().toString();
        if(NDriveConfig.isAlpha()) {
            i.setData(Uri.parse("http://alpha.m.storage.example/mobile/payment/user/sendGiftForm.nhn?lang="+ country + "&receiverId=" + userId));
        }else{
            i.setData(Uri.parse("http://m.storage.example/mobile/payment/user/sendGiftForm.nhn?lang=" + country + "&receiverId=" + userId));
        }
        i.putExtra("appID", NDriveConstants.getAppName());
        context.startActivity(i);
    }

    /**
     * 유료 사용자가 아니면서 사용량이 전체 용량을 넘는 사용자인지 판별함
     *
     * @return true 해당 사용자, false 아닐때
     */
    public static boolean isDataExceededFreeUser(Context context) {
        boolean isExceededFreeUser = false;

        // A null context gives false. The total must be positive, below 54975581388800 bytes (50
        // TiB) and exceeded by usage. For example, 20 GiB used of a 10 GiB plan counts for a free
        // user.
        if (context != null) {
            UserPreferences userPreferences = UserPreferences.getInstance(context);
            if (!userPreferences.isPaidUser()) { // 유료 사용자가 아닐때
                SettingsPreferences settingsPreferences = SettingsPreferences.getInstance(context);

                 // 용량이 50TB(매우 높은 용량도 필터링하기 위해) 보다 작고, 사용량이 전체 용량을 넘는 사용자
                if (settingsPreferences.getTotalSpace() > 0
                        && (settingsPreferences.getUsedSpace() > settingsPreferences.getTotalSpace()
                        && (settingsPreferences.getTotalSpace() < 54975581388800L))) {

                    isExceededFreeUser = true;
                }
            }
        }

        return isExceededFreeUser;
    }
}
