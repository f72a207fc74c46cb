/*
 * Parses the XML form of a moment image response, rooted at message. getResultValues converts its
 * result element into the same PhotoMomentImageResultValue type the JSON response yields, so
 * callers can handle both formats alike.
 */
package com.naver.android.ndrive.data.model.photo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
public class PhotoMomentImageXmlResult {

    /**
     * Required, so a message without a result element fails to parse; getResultValues relies on
     * this field being set.
     */
    @Element(name = "result")
    private PhotoMomentImageXmlResultValue result;

    public PhotoMomentImageResultValue getResultValues() {
        // Builds a new value on each call and carries over nine values, with albumType passed on
        // as the catalog type. shareInfoYN, the album dates and uploadYN are not copied.
        PhotoMomentImageResultValue photoMomentImageResultValue = new PhotoMomentImageResultValue();
        photoMomentImageResultValue.setAlbumId(result.getAlbumId());
        photoMomentImageResultValue.setAlbumName(result.getAlbumName());
        photoMomentImageResultValue.setCatalogType(result.getCatalogType());
        photoMomentImageResultValue.setShareType(result.getShareType());
        photoMomentImageResultValue.setSort(result.getSort());
        photoMomentImageResultValue.setOrder(result.getOrder());
        photoMomentImageResultValue.setTotalCount(result.getTotalCount());
        photoMomentImageResultValue.setStartIndex(result.getStartIndex());
        photoMomentImageResultValue.setImageList(result.getImageList());

        return photoMomentImageResultValue;
    }

    public void setResultValue(PhotoMomentImageResultValue result) {
    }

}
