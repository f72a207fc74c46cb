/*
 * Realm model for one sticker package, keyed by a string id. It holds ordering, count and version
 * numbers, the tab image urls for the on and off states, a resource domain and an update time.
 * Each accessor reads or writes its field directly, with no checks.
 */
package com.naver.android.ndrive.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class StickerPackage extends RealmObject {

    /**
     * Reserved package id. It shares the primary key space with real packages, so a package stored
     * under this id replaces or blocks any other package with the same id.
     */
    public static final String RECENT_ID = "RECENT";

    @PrimaryKey
    private String id;

    /**
     * Plain ints that read as 0 until set.
     */
    private int order;
    private int count;

    private String tabOnUrl;
    private String tabOffUrl;
    private String resourceDomain;

    private int version;
    private long updateMillis;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTabOnUrl() {
        return tabOnUrl;
    }

    public void setTabOnUrl(String tabOnUrl) {
        this.tabOnUrl = tabOnUrl;
    }

    public String getTabOffUrl() {
        return tabOffUrl;
    }

    public void setTabOffUrl(String tabOffUrl) {
        this.tabOffUrl = tabOffUrl;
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

    public long getUpdateMillis() {
        return updateMillis;
    }

    public void setUpdateMillis(long updateMillis) {
        this.updateMillis = updateMillis;
    }
}
