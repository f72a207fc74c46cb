package com.naver.android.ndrive.data.model.folder;

import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.contact.ContactItem;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetAlreadyShareUserList.ndrive: the users this account has shared with before, one
 * user element each under response.
 */
@Root(name = "data", strict = false)
public class GetAlreadyShareUserList extends BaseNDriveResult {

    @Path("response")
    @ElementList(entry = "user", inline = true, required = false)
    private ArrayList<ContactItem> userList;

    public ArrayList<ContactItem> getUserList() {
        return userList;
    }

}
