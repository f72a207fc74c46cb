/*
 * Gathers the single-letter and digit codes used for item, share, domain and member attributes,
 * with each group in its own nested class. Each group has predicates that test a raw string
 * against its codes. Callers pass the attribute value as received and get a boolean back; no state
 * is kept. Most predicates compare ignoring case, so "y" and "Y" give the same answer, while
 * ShareStatus compares exactly. A value that matches no listed code makes every predicate in its
 * group false, except DomainStatus.isDomainSuspend and SharedInfo.isShared, which negate a match.
 */
package com.naver.android.ndrive.data.fetcher;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

public class ItemProperties {

    public static final class Overwrite {

        public static final String TRUE = "T";
        public static final String FALSE = "F";

        public static final boolean isOverwrite(String overwrite) {
            // True for "T" or "t"; FALSE and any other value mean no overwrite.
            return StringUtils.equalsIgnoreCase(overwrite, TRUE);
        }
    }

    /**
     * 상태 설정값
     */
    public static final class ShareStatus {

        /**
         * These are digit strings, so the exact comparison below behaves the same as a
         * case-insensitive one would.
         */
        public static final String REQUEST = "0";
        public static final String ACCEPT = "1";
        public static final String REJECT = "2";

        public static final boolean isRequest(String shareStatus) {
            return StringUtils.equals(shareStatus, REQUEST);
        }

        public static final boolean isAccept(String shareStatus) {
            return StringUtils.equals(shareStatus, ACCEPT);
        }

        public static final boolean isReject(String shareStatus) {
            return StringUtils.equals(shareStatus, REJECT);
        }
    }

    public static final class AddressMemberType {

        public static final String ADDRESS_GROUP = "G";
        public static final String DL_GROUP = "D";

        /**
         * Only ADDRESS_GROUP is tested; DL_GROUP and anything else give false.
         */
        public static final boolean isAddressGroup(String memberType) {
            return StringUtils.equalsIgnoreCase(memberType, ADDRESS_GROUP);
        }
    }

    /**
     * type 설정값
     */
    public static final class DomainType {
        public static final String FREE = "M";
        public static final String PAID = "U";
        public static final String SUPER = "S";

        public static boolean isFreeDomain(String type) {
            return StringUtils.equalsIgnoreCase(type, FREE);
        }

        public static boolean isPaidDomain(String type) {
            return StringUtils.equalsIgnoreCase(type, PAID);
        }

        public static boolean isSuperDomain(String type) {
            return StringUtils.equalsIgnoreCase(type, SUPER);
        }
    }

    public static final class DomainStatus {

        public static final String PAUSE = "0";
        public static final String ACTIVE = "1";
        public static final String STOP = "2";

        /**
         * This is an inverted test: PAUSE, STOP and any unrecognized value all count as suspended,
         * and only ACTIVE returns false.
         */
        public static final boolean isDomainSuspend(String status) {
            return !StringUtils.equalsIgnoreCase(status, ACTIVE);
        }
    }

    public static final class MemberType {

        public static final String MASTER = "M";
        public static final String MEMBER = "U";
        public static final String SUB_MASTER = "S";
        public static final String NOT_MEMBER = "N";

        /**
         * True for MASTER or SUB_MASTER; MEMBER and NOT_MEMBER give false.
         */
        public static final boolean isMasterOrSubMaster(String memberType) {
            return isMaster(memberType) || isSubMaster(memberType);
        }

        public static final boolean isMaster(String memberType) {
            return StringUtils.equalsIgnoreCase(memberType, MASTER);
        }

        public static final boolean isSubMaster(String memberType) {
            return StringUtils.equalsIgnoreCase(memberType, SUB_MASTER);
        }
    }

    public static class Protect {

        public static final String YES = "Y";
        public static final String NO = "N";

        public static boolean isProtected(String isProtected) {
            return StringUtils.equalsIgnoreCase(isProtected, YES);
        }
    }

    public static class Update {

        public static final String YES = "Y";
        public static final String NO = "N";

        public static boolean isUpdated(String isUpdated) {
            return StringUtils.equalsIgnoreCase(isUpdated, YES);
        }
    }

    public static class FileLink {

        public static final String YES = "Y";
        public static final String YES_PHOTO = "U";
        public static final String NO = "N";

        public static boolean hasFileLink(String hasFileLink) {
            // Both YES and YES_PHOTO count as having a link, so "u" returns true.
            return StringUtils.equalsIgnoreCase(hasFileLink, YES) || StringUtils.equalsIgnoreCase(hasFileLink, YES_PHOTO);
        }
    }

    public static final class Copyright {

        public static final String YES = "Y";
        public static final String BROADCAST = "B";
        public static final String NO = "N";

        public static boolean hasCopyright(String hasBroadcastCopyright) {
            // BROADCAST is folded in through hasBroadcastCopyright, so "B" is true here and in
            // that method, while "Y" is true only here.
            return StringUtils.equalsIgnoreCase(hasBroadcastCopyright, YES) || hasBroadcastCopyright(hasBroadcastCopyright);
        }

        public static boolean hasBroadcastCopyright(String hasBroadcastCopyright) {
            return StringUtils.equalsIgnoreCase(hasBroadcastCopyright, BROADCAST);
        }
    }

    public static class VirusStatus {

        public static final String YES = "Y";
        public static final String NO = "N";
        public static final String RUNNING = "R";

        public static boolean hasVirus(String hasVirus) {
            // RUNNING is not treated as infected; only YES returns true.
            return StringUtils.equalsIgnoreCase(hasVirus, YES);
        }
    }

    public static final class UploadStatus {

        public static final String UPLOADING = "0";
        public static final String COMPLETE = "1";
        public static final String ENCRYPTED = "2";
        public static final String ENCRYPTING = "3";

        public static boolean isUploading(String uploadStatus) {
            return StringUtils.equalsIgnoreCase(uploadStatus, UPLOADING);
        }

        /**
         * ENCRYPTING and ENCRYPTED are separate codes, so a value still in progress gives
         * isEncrypted false.
         */
        public static boolean isEncrypting(String uploadStatus) {
            return StringUtils.equalsIgnoreCase(uploadStatus, ENCRYPTING);
        }

        public static boolean isEncrypted(String uploadStatus) {
            return StringUtils.equalsIgnoreCase(uploadStatus, ENCRYPTED);
        }
    }

    public static final class Ownership {

        public static final String READ = "R";
        public static final String WRITE = "W";

        /**
         * Read and write are tested separately: a "W" value gives canRead false, so write access
         * does not imply read here.
         */
        public static boolean canRead(String hasReadOwnership) {
            return StringUtils.equalsIgnoreCase(hasReadOwnership, READ);
        }

        public static boolean canWrite(String hasWriteOwnership) {
            return StringUtils.equalsIgnoreCase(hasWriteOwnership, WRITE);
        }
    }

    public static final class ThumbnailYN {

        public static final String YES = "Y";
        public static final String NO = "N";

        public static boolean hasThumbnail(String isExistThumb) {
            return StringUtils.equalsIgnoreCase(isExistThumb, YES);
        }
    }

    public static final class SharedInfo {

        public static final String NOT_SHARED = "F";
        public static final String SHARED = "N";
        public static final String URL_SHARE = "U";
        public static final String SHARED_SUB_FOLDER = "S";
        public static final String ALL_SHARE = "X";

        public static boolean isShared(String sharedInfo) {
            // Any non-empty value other than NOT_SHARED counts as shared, including unlisted
            // codes; the empty check matters because "" would not equal "F" and would otherwise
            // pass.
            return !StringUtils.isEmpty(sharedInfo) && !StringUtils.equalsIgnoreCase(sharedInfo, NOT_SHARED);
        }

        public static boolean isFolderShared(String sharedInfo) {
            // True for SHARED, ALL_SHARE or SHARED_SUB_FOLDER; "S", for example, is folder-shared
            // but not a shared root.
            return !StringUtils.isEmpty(sharedInfo) && (isSharedRootFolder(sharedInfo) || isSharedSubFolder(sharedInfo));
        }

        public static boolean isSharedRootFolder(String sharedInfo) {
            // ALL_SHARE counts here and in isUrlShared, so "X" is both a shared root folder and
            // URL-shared.
            return !StringUtils.isEmpty(sharedInfo) && (StringUtils.equalsIgnoreCase(sharedInfo, SHARED) || StringUtils.equalsIgnoreCase(sharedInfo, ALL_SHARE));
        }

        public static boolean isSharedSubFolder(String sharedInfo) {
            return !StringUtils.isEmpty(sharedInfo) && StringUtils.equalsIgnoreCase(sharedInfo, SHARED_SUB_FOLDER);
        }

        public static boolean isUrlShared(String sharedInfo) {
            return !StringUtils.isEmpty(sharedInfo) && (StringUtils.equalsIgnoreCase(sharedInfo, URL_SHARE) || StringUtils.equalsIgnoreCase(sharedInfo, ALL_SHARE));
        }
    }

    public static class ResourceType {

        public static final String COLLECTION = "collection";
        public static final String PROPERTY = "property";

        /**
         * PROPERTY marks a file and COLLECTION a folder; any other value is neither.
         */
        public static boolean isFIle(String resourceType) {
            return StringUtils.equalsIgnoreCase(resourceType, PROPERTY);
        }

        public static boolean isFolder(String resourceType) {
            return StringUtils.equalsIgnoreCase(resourceType, COLLECTION);
        }
    }
}
