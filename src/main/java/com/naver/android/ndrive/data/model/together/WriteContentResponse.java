/*
 * Carries a single content id inside a nested value, which callers reach through getResultValue,
 * since no getter exposes the number directly.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class WriteContentResponse extends BaseNPhotoResult {

    WriteContentResultValue resultvalue;

    public WriteContentResultValue getResultValue() {
        return resultvalue;
    }

    @Override
    public String toString() {
        // Yields "null" when resultvalue is null.
        return String.valueOf(resultvalue);
    }

    public class WriteContentResultValue {
        long contentId;

        @Override
        public String toString() {
            // Prints only the number, so a contentId of 42 makes the outer toString return "42".
            return String.valueOf(contentId);
        }
    }
}
