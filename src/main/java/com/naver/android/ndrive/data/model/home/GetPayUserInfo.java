/*
 * Holds a point-balance result that Gson fills from the JSON key resultvalue into an inner object
 * of amount, quota, user id and expiry text. The expiry stays a string until getExpireDate
 * converts it.
 */
package com.naver.android.ndrive.data.model.home;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.utils.DateConverter;

import java.util.Date;

/**
 * <pre>
 * getPayUserInfo API (포인트 보유정보 확인) 정보를 매핑하는 객체
 * </pre>
 */
public class GetPayUserInfo extends BaseNDriveResult {

    /**
     * Null when the response has no resultvalue key.
     */
    @SerializedName("resultvalue")
    private GetPayUserInfoResult result;

    public GetPayUserInfoResult getResult() {
        return result;
    }

    public class GetPayUserInfoResult {

        private long amount;

        private long quota;

        private String userid;

        private String expiredate;

        public long getAmount() {
            return amount;
        }

        public long getQuota() {
            return quota;
        }

        public String getUserid() {
            return userid;
        }

        /**
         * <pre>
         * 포인트 정보 만기일
         * </pre>
         *
         * @return java.util.Date
         */
        public Date getExpireDate() {
            // A null or empty expiredate gives null without calling DateConverter; any other text
            // is handed to DateConverter.getDateFromNDrive.
            return StringUtils.isEmpty(expiredate) ? null : DateConverter.getDateFromNDrive(expiredate);
        }

        @Override
        public String toString() {
            // Prints the raw expiredate string, not the converted Date.
            return "GetPayUserInfoResult [amount=" + amount + ", quota=" + quota + ", userid=" + userid + ", expiredate=" + expiredate + "]";
        }

    }
}
