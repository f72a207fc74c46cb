/*
 * Lists the sort choices for item listings, each pairing a sort field key and a direction for the
 * request with the string resource used to label it.
 */
package com.naver.android.ndrive.data.fetcher;

import com.nhn.android.works.drive.R;

public class FetchConstants {

    public enum SortType {
        /**
         * Each ascending and descending pair shares one label resource, so the label alone does
         * not show the direction; compare getOrder instead.
         */
        NameAsc("name", "asc", R.string.folder_sort_name)
        , NameDesc("name", "desc", R.string.folder_sort_name)
        , TypeAsc("file", "asc", R.string.folder_sort_type)
        , SizeAsc("length", "asc", R.string.folder_sort_size)
        , SizeDesc("length", "desc", R.string.folder_sort_size)
        , DateDesc("credate", "desc", R.string.folder_sort_date)
        , DateAsc("credate", "asc", R.string.folder_sort_date);

        private String sort;
        private String order;
        private int stringResId;

        SortType(String sort, String order, int stringResId) {
            this.sort = sort;
            this.order = order;
            this.stringResId = stringResId;
        }

        public String getSort() {
            return sort;
        }

        public String getOrder() {
            return order;
        }

        public int getStringResId() {
            return stringResId;
        }
    }

}
