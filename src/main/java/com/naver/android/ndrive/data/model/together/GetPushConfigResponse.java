/*
 * Exposes two block lists from resultvalue: group ids as integers and push types as strings. Each
 * getter returns null when resultvalue is missing.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.List;

public class GetPushConfigResponse extends BaseNPhotoResult {
	pushConfigResultValue resultvalue;
	
	
	/**
	 * Returns the stored list rather than a copy, so callers must handle null both for a missing
	 * resultvalue and for a missing list.
	 */
	public List<Integer> getBlockedGroup(){
		return null != resultvalue ? resultvalue.blockedGroup : null;
	}
	
	public List<String> getBlockedPushType(){
		return null != resultvalue ? resultvalue.blockedPushType : null;
	}

	public pushConfigResultValue getResultvalue(){
		return resultvalue;
	}
	
	public class pushConfigResultValue{
		List<Integer> blockedGroup;
		List<String> blockedPushType;
		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this);
		}
	}

	/**
	 * Without a style argument, reflectionToString uses the default one-line format.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
