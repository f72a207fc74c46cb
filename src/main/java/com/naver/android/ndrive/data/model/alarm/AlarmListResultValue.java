package com.naver.android.ndrive.data.model.alarm;

import java.util.ArrayList;

/**
 * One page of notifications, newest first. next is "true" while more pages follow; nextKey is the
 * messageTimeKey to ask the next page after.
 */
public class AlarmListResultValue {

    private String next;
    private String nextKey;
    private ArrayList<AlarmMessage> messageList;

    public String getNext() {
        return next;
    }

    public String getNextKey() {
        return nextKey;
    }

    public ArrayList<AlarmMessage> getMessageList() {
        return messageList;
    }
}
