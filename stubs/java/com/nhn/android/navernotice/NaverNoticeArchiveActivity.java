package com.nhn.android.navernotice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the notice library's notice list: shows the notices that the notice server lists (their title and
 * date); a tap opens the notice's page in NaverNoticeBrowser. Every notice shown counts as seen.
 */
public class NaverNoticeArchiveActivity extends Activity {
    private ArrayAdapter<NaverNoticeManager.Notice> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.navernotice_title);

        FrameLayout layout = new FrameLayout(this);
        final ListView list = new ListView(this);
        final TextView empty = new TextView(this);
        empty.setText(R.string.navernotice_empty);
        empty.setGravity(Gravity.CENTER);
        empty.setVisibility(View.GONE);
        layout.addView(list);
        layout.addView(empty);
        setContentView(layout);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NaverNoticeArchiveActivity.this, NaverNoticeBrowser.class);
                intent.setData(Uri.parse(adapter.getItem(position).url));
                startActivity(intent);
            }
        });

        NaverNoticeManager.getInstance().fetch(new NaverNoticeManager.Callback() {
            @Override
            public void onNoticeList(NaverNoticeManager.NoticeList noticeList) {
                if (isFinishing()) {
                    return;
                }
                list.setEmptyView(empty);
                if (noticeList == null) {
                    return;
                }
                long newest = 0;
                for (NaverNoticeManager.Notice notice : noticeList.notices) {
                    newest = Math.max(newest, notice.id);
                }
                adapter.addAll(noticeList.notices);
                NaverNoticeManager.getInstance().setLastSeenId(NaverNoticeArchiveActivity.this, newest);
            }
        });
    }
}
