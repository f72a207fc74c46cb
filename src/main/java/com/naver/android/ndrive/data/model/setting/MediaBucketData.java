package com.naver.android.ndrive.data.model.setting;

/**
 * One album (media bucket) of the device. Two entries are equal when their bucket ids are, so a set drops the
 * same album listed once for its images and once for its videos.
 */
public class MediaBucketData {

    private long bucketId;
    private String bucketDisplayName;

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaBucketData && ((MediaBucketData) o).bucketId == bucketId;
    }

    @Override
    public int hashCode() {
        return (int) (bucketId ^ (bucketId >>> 32));
    }
}
