package com.naver.android.ndrive.data.model.scheme;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Root;

/**
 * Answer of /GetVersionListCount.ndrive and /Share/GetVersionListCount.ndrive (response/count); callers read only
 * the result code.
 */
@Root(name = "data", strict = false)
public class GetVersionListCount extends BaseNDriveResult {
}
