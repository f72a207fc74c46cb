package com.naver.android.ndrive.ui.photo;

/**
 * A date group header of a photo list: how many photos the group holds, how many of them are
 * checked, and the group's cover file ("resourceNo:size").
 */
public class HeaderData {

    private int totalCount;
    private int selectedCount;
    private String coverFileId;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void incrementTotalCount() {
        totalCount++;
    }

    public void decrementTotalCount() {
        totalCount--;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void incrementSelectCount() {
        selectedCount++;
    }

    public void decrementSelectCount() {
        selectedCount--;
    }

    public String getCoverFileId() {
        return coverFileId;
    }

    public void setCoverFileId(String coverFileId) {
        this.coverFileId = coverFileId;
    }
}
