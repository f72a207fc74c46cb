/*
 * Keeps one shared, in-memory list of groups that is filled from the server, mirrored to a Realm
 * table and reloaded from that table when the list is null. requestGetGroupList fetches groups,
 * then either replaces the list (count 0) or merges it by group id. The result is written to the
 * database, and each group's update count is summed into the app badge. Every lookup method first
 * falls back to getDataFromDataBase. That method always leaves resultList non-null, so after one
 * empty load later calls see an empty list instead of trying the database again.
 */
package com.naver.android.ndrive.data.together;

import android.content.Context;

import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.database.Group;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupListManager {
    private Context context = null;
    private static GroupListManager groupListManager = null;
    /**
     * Shared working list, public and mutable; each read method loads it from the Realm table when
     * it is null.
     */
    public ArrayList<GroupResponse> resultList = null;
    /**
     * Starts true; this class only stores and returns it.
     */
    private boolean isNeedUpdate = true;
    /**
     * A negative value marks one group whose update count is zeroed on the next successful list
     * request; 0 means no group is marked.
     */
    int badgeUpdateExceptGroupId = 0;

    /**
     * Creates the instance once under the class lock. Each call with a non-null context stores
     * that context's application context, so context stays null if only null has ever been passed.
     */
    public static GroupListManager getInstance(Context context) {
        synchronized (GroupListManager.class) {
            if (groupListManager == null) {
                groupListManager = new GroupListManager();
            }
        }
        if (context != null) {
            groupListManager.context = context.getApplicationContext();
        }

        return groupListManager;
    }

    public void setResultList(ArrayList<GroupResponse> resultList) {
        this.resultList = resultList;
        setDataInDataBase();

    }

    /**
     * Merges by group id. Each incoming item replaces any entry with the same id and is inserted
     * at its own incoming index, so new data lands at the front in server order. Example: [A,B,C]
     * with incoming [C',D] gives [C',A,B] and then [C',D,A,B].
     */
    public void updateResultList(ArrayList<GroupResponse> resultList) {
        GroupResponse getResult;
        if(!CollectionUtils.isEmpty(resultList)){
            for(int i=0;i<resultList.size();i++){
                getResult = resultList.get(i);
                // getIndexByGroupId loads the list from the database when it is null, so
                // this.resultList is non-null before the remove and add below.
                int index = getIndexByGroupId(getResult.getGroupId());
                if(index >= 0)
                    this.resultList.remove(index);

                this.resultList.add(i, getResult);
            }
            setDataInDataBase();
        }
    }

    public int getBadgeUpdateExceptGroupId() {
        return badgeUpdateExceptGroupId;
    }

    public void setBadgeUpdateExceptGroupId(int badgeUpdateExceptGroupId) {
        this.badgeUpdateExceptGroupId = badgeUpdateExceptGroupId;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setIsNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    /**
     * No bounds check here; isItem tests the upper bound.
     */
    public GroupResponse getItemByPosition(int position) {
        if(resultList == null){
            if(!getDataFromDataBase())
                return null;
        }

        return resultList.get(position);
    }

    public GroupResponse getItemByGroupId(int groupId) {
        if(resultList == null){
            if(!getDataFromDataBase())
                return null;
        }

        for(GroupResponse response : resultList){
            if(response.getGroupId() == groupId)
                return response;
        }

        return null;
    }

    public int getIndexByGroupId(int groupId) {
        if(resultList == null){
            if(!getDataFromDataBase()){
                return -1;
            }
        }

        int index = 0;
        for(GroupResponse response : resultList){
            if(response.getGroupId() == groupId){
                return index;
            } else {
                index++;
            }
         }

        return -1;
    }

    /**
     * Maps skinType 1 to 7 onto fixed action bar colors and any other value onto the blue one; an
     * unknown group id returns 1 instead of a color resource.
     */
    public int getActionBarColor(int groupId) {
        int color;
        if (getItemByGroupId(groupId) == null) {
            color = 1;
        } else {
            switch (getItemByGroupId(groupId).getSkinType()) {
                case 1:
                    color = context.getResources().getColor(R.color.together_default_action_bar);
                    break;
                case 2:
                    color = context.getResources().getColor(R.color.together_purple_action_bar);
                    break;
                case 3:
                    color = context.getResources().getColor(R.color.together_pink_action_bar);
                    break;
                case 4:
                    color = context.getResources().getColor(R.color.together_gray_action_bar);
                    break;
                case 5:
                    color = context.getResources().getColor(R.color.together_mint_action_bar);
                    break;
                case 6:
                    color = context.getResources().getColor(R.color.together_yellow_action_bar);
                    break;
                case 7:
                    color = context.getResources().getColor(R.color.together_red_action_bar);
                    break;
                default:
                    color = context.getResources().getColor(R.color.together_blue_action_bar);
                    break;
            }
        }
        return color;
    }

    /**
     * Returns -1 only when the list was null and the table has no rows. That load leaves an empty
     * list, so the next call returns 0.
     */
    public int getCount(){
        if(resultList == null){
            if(!getDataFromDataBase())
                return -1;
        }
        return resultList.size();
    }

    /**
     * Tests only the upper bound: position must be smaller than the list size.
     */
    public boolean isItem(int position){
        if(resultList == null){
            if(!getDataFromDataBase())
                return false;
        }

        if(resultList.isEmpty())
            return false;

        if(resultList.size() > position){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rewrites the Group table in one transaction. Every existing row is deleted, then a row is
     * created only for entries with a negative group id. A null cover url is replaced with a
     * default on the in-memory item as well as on the row.
     */
    public void setDataInDataBase(){
        if(resultList != null){
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            RealmResults<Group> realmResults = realm.where(Group.class).findAll();
            realmResults.clear();

            for(GroupResponse result: resultList){
                if(result.getGroupId()<0){
                    Group group = realm.createObject(Group.class);
                    if(result.getCoverUrl() == null)
                        result.setCoverUrl("http://images.example/group/group_cover_b.png");

                    group.setCoverUrl(result.getCoverUrl());
                    group.setGroupName(result.getGroupName());
                    group.setGroupId(result.getGroupId());
                    group.setSkinType(result.getSkinType());
                    group.setUpdateCount(result.getUpdateCount());
                }
            }
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Always clears (or creates) resultList, then copies every Group row into a new GroupResponse.
     * Returns false when the table is empty, which still leaves an empty, non-null list.
     */
    public boolean getDataFromDataBase(){
        if(resultList == null)
            resultList = new ArrayList<>();
        resultList.clear();

        boolean getResult = false;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Group> groupRealmResults = realm.where(Group.class).findAll();
        if (groupRealmResults.size() == 0) {
            getResult = false;
            realm.close();
        } else {
            for (Group group : groupRealmResults) {

                GroupResponse result = new GroupResponse();
                result.setSkinType(group.getSkinType());
                result.setUpdateCount(group.getUpdateCount());
                result.setGroupName(group.getGroupName());
                result.setGroupId(group.getGroupId());
                result.setCoverUrl(group.getCoverUrl());
                result.setGroupName(group.getGroupName());
                resultList.add(result);
            }
            getResult = true;
            realm.close();
        }

        return getResult;
    }

    /**
     * Requests groups starting at offset 0. A count of 0 replaces the whole list, and any other
     * count merges the returned groups. The reply must pass ApiHelper.isSuccess and carry a result
     * value before the list, the badge or onSuccess is touched. A passing reply with a null value
     * calls no callback method.
     */
    public void requestGetGroupList(final int count, final GroupListManagerCallBack callBack) {
        TogetherNphotoApiClient nphotoApiClient = new TogetherNphotoApiClient(context, TogetherNphotoApis.class);
        nphotoApiClient.requestGetGroupList(0, count, new Callback<GroupListResponse>() {
            @Override
            public void success(GroupListResponse getResult, Response response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, getResult, GroupListResponse.class)) {
                    if (getResult.getResultvalue() != null) {

                        if(count == 0)
                            setResultList(getResult.getGroupList());
                        else
                            updateResultList(getResult.getGroupList());

                        // Zeroes the update count of the group marked through
                        // setBadgeUpdateExceptGroupId before the badge is totalled, then clears
                        // the mark so it applies to one request only.
                        if(badgeUpdateExceptGroupId < 0){
                            getItemByGroupId(badgeUpdateExceptGroupId).setUpdateCount(0);
                            badgeUpdateExceptGroupId = 0;
                        }
                        iconBadgeUpdate();
                        callBack.onSuccess(getResult, response);

                    }

                } else {
                    callBack.APIHelperIsSuccessFail();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callBack.onFail(error);
            }
        });
    }

    /**
     * Sums every group's update count (for example 2, 0 and 5 give 7), stores it as the new
     * together count, and asks BadgePreferences to refresh the badge total.
     */
    public void iconBadgeUpdate(){
        if(resultList != null){
            int togetherTotalCount = 0;
            for (GroupResponse response : resultList) {
                togetherTotalCount += response.getUpdateCount();
            }

            BadgePreferences.getInstance(context).setNewTogetherCount(togetherTotalCount);
            BadgePreferences.getInstance(context).updateBadgeCount();
        }
    }
}
