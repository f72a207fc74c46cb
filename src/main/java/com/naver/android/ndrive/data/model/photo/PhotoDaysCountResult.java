/*
 * Parses a message root whose result/dayList element holds repeated day entries into a list of
 * PhotoDaysCount.
 */
package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 *포토일별카운트 결과객체
 */
@Root(name = "message", strict = false)
public class PhotoDaysCountResult extends BaseNPhotoResult {
    /**
    * GetDaysCount API 결과값 정보 객체 리스트
    */
    @ElementList(entry = "day", inline = true, required = false)
    @Path("result/dayList")
    private ArrayList<PhotoDaysCount> days;

    /**
     * Null rather than empty when the dayList element is absent, since the list is optional.
     */
    public ArrayList<PhotoDaysCount> getDays() {
        return days;
    }
    
    @Override
    public String toString() {
        return "PhotoDaysCountResult [days=" + days + "]";
    }
}
