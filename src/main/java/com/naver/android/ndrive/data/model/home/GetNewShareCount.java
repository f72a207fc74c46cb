/*
 * Reads the new-share count from a data root, taking the count element inside its response child;
 * when that element is absent the count stays 0.
 */
package com.naver.android.ndrive.data.model.home;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * <pre>
 * 새로운 공유가 있는 갯수를 반환하는 객체
 * </pre>
 */
@Root(name = "data", strict = false)
public class GetNewShareCount extends BaseNDriveResult {
    @Element(name = "count", required = false)
    @Path("response")
    private int count;

    public int getCount() {
        return count;
    }
}
