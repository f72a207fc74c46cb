/*
 * Wraps an add-image result whose resultvalue carries a group id and a count. Both toString
 * methods print only the group id, so the count never appears in the text.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class AddImageResponse extends BaseNPhotoResult {
    AddImageResultValue resultvalue;

    public AddImageResultValue getResultValue() {
        return resultvalue;
    }

    /**
     * This is a non-static inner class, so each instance belongs to an enclosing AddImageResponse.
     */
    public class AddImageResultValue {
        int groupId;
        int count;

        public int getGroupId() {
            return groupId;
        }

        public int getCount() {
            return count;
        }

        @Override
        public String toString() {
            // Prints groupId alone: a groupId of 42 with a count of 3 gives "42".
            return String.valueOf(groupId);
        }
    }

    @Override
    public String toString() {
        // Yields "null" when resultvalue is null.
        return String.valueOf(resultvalue);
    }
}
