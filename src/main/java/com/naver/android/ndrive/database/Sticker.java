/*
 * Realm model for one sticker, keyed by a string id so each id is stored at most once. It carries
 * the sticker's package and number, its image urls, its ordering and version values, a keyword
 * string, a resource domain and two millisecond-named long values. Each accessor reads or writes
 * its field directly, with no checks or conversion.
 */
package com.naver.android.ndrive.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Sticker extends RealmObject {

    /**
     * Primary key: Realm rejects a second object created with the same id, so an existing sticker
     * has to be changed in place.
     */
    @PrimaryKey
    private String id;
    private String packageId;
    private String no;

    private String keyImageUrl;
    private String originalImageUrl;

    /**
     * order and version are plain ints and read as 0 until set.
     */
    private int order;
    private int version;
    /**
     * Keywords are held in one String, not in a list.
     */
    private String keywords;

    private String resourceDomain;
    /**
     * Both long values read as 0 until set.
     */
    private long updateMillis;

    private long useMillis;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getKeyImageUrl() {
        return keyImageUrl;
    }

    public void setKeyImageUrl(String keyImageUrl) {
        this.keyImageUrl = keyImageUrl;
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public void setOriginalImageUrl(String originalImageUrl) {
        this.originalImageUrl = originalImageUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getResourceDomain() {
        return resourceDomain;
    }

    public void setResourceDomain(String resourceDomain) {
        this.resourceDomain = resourceDomain;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public long getUpdateMillis() {
        return updateMillis;
    }

    public void setUpdateMillis(long updateMillis) {
        this.updateMillis = updateMillis;
    }

    public long getUseMillis() {
        return useMillis;
    }

    public void setUseMillis(long useMillis) {
        this.useMillis = useMillis;
    }
}
