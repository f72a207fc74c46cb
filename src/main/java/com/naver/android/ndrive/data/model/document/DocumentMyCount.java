package com.naver.android.ndrive.data.model.document;

import com.naver.android.ndrive.data.model.folder.GetListCount;

import org.simpleframework.xml.Root;

/**
 * Answer of /GetDocListAllCount.ndrive: the number of the user's documents (response/filecount, as GetListCount).
 */
@Root(name = "data", strict = false)
public class DocumentMyCount extends GetListCount {
}
