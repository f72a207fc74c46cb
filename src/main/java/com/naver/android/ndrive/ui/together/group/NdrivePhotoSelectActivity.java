/*
 * Lets the user pick one of their stored photos, shown in a grid grouped by shooting date, and
 * hands the choice back to the caller. onCreate binds views, builds the presenter and sets up the
 * action bar and grid. Once base work is done, the presenter attaches a shared item fetcher whose
 * callbacks drive the progress, empty and error views through this activity's INdrivePhotoSelect
 * methods. Tapping a photo opens CoverImageViewerActivity, and a confirmed result there is relayed
 * back as this activity's own result before it finishes.
 */
package com.naver.android.ndrive.ui.together.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.photo.MyPhotoItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.my.MyPhotoAdapter;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.stickygridheader.StickyGridHeadersGridView;
import com.nhn.android.works.drive.R;

public class NdrivePhotoSelectActivity extends NDriveBaseActivity implements INdrivePhotoSelect {
    private static final String TAG = NdrivePhotoSelectActivity.class.getSimpleName();

    public static final String EXTRA_GROUP_NUMBER = "GROUP_NUMBER";

    /**
     * Created in onCreate. Methods that call into it, such as setEmptyView and onItemClick, also
     * need its fetcher to have been set by initItemFetcherShootingDate.
     */
    NdrivePhotoSelectPresenter presenter;

	private MyPhotoAdapter myPhotoAdapter;
	/**
	 * Request code for the cover viewer started from onItemClick; onActivityResult only reacts to
	 * this code.
	 */
	static final int REQ_CODE_SELECT_SEND = 100;

	@Bind(R.id.my_photo_gridview_shooting_dates)
    StickyGridHeadersGridView gridViewShootingDates;
	
	@Bind(R.id.my_photo_gridview_update_dates)
    GridView gridViewUpdateDates;

    @Bind(R.id.update_dates_swipe_refresh_layout)
    CustomSwipeRefreshLayout updateDatesRefreshLayout;

	@Bind(R.id.shooting_dates_swipe_refresh_layout)
    CustomSwipeRefreshLayout shootingDatesRefreshLayout;

    @Bind(R.id.photo_empty_layout)
    LinearLayout emptyLayout;

    @Bind(R.id.photo_empty_desc_text)
    TextView emptyDescText;

    @Bind(R.id.photo_empty_button)
    Button emptyButton;

	private final View.OnClickListener onActionBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.actionbar_back_button) {
				onBackPressed();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// Only a RESULT_OK from the cover viewer ends this screen. The viewer's dataUrl extra is
		// renamed to coverURL and passed along with fileId in the result given to whoever started
		// this activity. Any other result leaves the user on the grid.
		switch(requestCode){
			case REQ_CODE_SELECT_SEND:
				if (resultCode == Activity.RESULT_OK) {

					Intent i = new Intent();

					String fileId =  data.getStringExtra("fileId");
					String coverURL =  data.getStringExtra("dataUrl");

					i.putExtra("fileId",fileId);
					i.putExtra("coverURL",coverURL);
					setResult(Activity.RESULT_OK,i);
					finish();
				}
		}

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView. ButterKnife.bind has
        // to run before initActionBar and initView, which use the bound fields.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.ndrive_image_select_layout);
        ButterKnife.bind(this);
        presenter = new NdrivePhotoSelectPresenter(this,this);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        actionbar.initialize(this, onActionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        
        // A group number of 0, which is also the default when the extra is absent, falls back to
        // the fixed blue colour; any other number takes the group's colour from GroupListManager.
        int groupNo = getIntent().getIntExtra(EXTRA_GROUP_NUMBER, 0);
        if (groupNo != 0) {
            actionbar.setBackgroundColor(GroupListManager.getInstance(this).getActionBarColor(groupNo));
        } else {
            actionbar.setBackgroundColor(getResources().getColor(R.color.together_blue_action_bar));
        }
        actionbar.setTitleText(R.string.together_ndrive_select);

    }

    private void initView() {
		shootingDatesRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
		// Both refresh layouts share one listener, so a pull on either reloads the same fetcher
		// through the presenter.
		shootingDatesRefreshLayout.setOnRefreshListener(onRefreshListener);
		shootingDatesRefreshLayout.setEnabled(true);

		updateDatesRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
		updateDatesRefreshLayout.setOnRefreshListener(onRefreshListener);
		updateDatesRefreshLayout.setEnabled(true);


		myPhotoAdapter = new MyPhotoAdapter(this, MyPhotoAdapter.TYPE.UPLOAD_SELECT);
		myPhotoAdapter.setListMode(ListMode.NORMAL);

		gridViewShootingDates.setAdapter(myPhotoAdapter);
    }

    @Override
    public void onBaseWorkDone() {
        presenter.initItemFetcherShootingDate();
        
    }

    @Override
    public void onBaseWorkFailed() {
    }
    
    private void refresh() {
		showProgressView();
        presenter.refresh();
    }
	
	private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refresh();
		}
	};
	
	@OnItemClick(R.id.my_photo_gridview_shooting_dates)
    void onItemClick(int position) {
		// The same position is read from the presenter twice: once to build a thumbnail URL from
		// the photo's converted prop stat, and once for its file id.
		Uri uri = DriveURLs.getNPhotoThumbnailUrl(this, ModelConverter.toPropStat(presenter.getItem(position)), "m1280_1280_2");
		CoverImageViewerActivity.startActivity(this, uri.toString(), presenter.getItem(position).getFileId(), REQ_CODE_SELECT_SEND);
    }

	@Override
	public void showProgressView() {
		// When a pull-to-refresh spinner is already showing, the separate progress indicator is
		// skipped so two spinners are not shown at once; hideProgressView clears both kinds.
		if(!shootingDatesRefreshLayout.isRefreshing() && !updateDatesRefreshLayout.isRefreshing()){
			showProgress();
		}
	}

	@Override
	public void hideProgressView() {
        hideProgress();
		shootingDatesRefreshLayout.setRefreshing(false);

		updateDatesRefreshLayout.setRefreshing(false);
	}

	@Override
	public void setFetcherForAdapter(MyPhotoItemFetcher itemFetcher) {
		if(myPhotoAdapter != null){
			myPhotoAdapter.setItemFetcher(itemFetcher);
		}
	}

	@Override
	public void setRefeshComplete() {

	}

	@Override
	public void notifydataSetChanged() {
		if(myPhotoAdapter != null){
			myPhotoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showErrorDialogView(ErrorDialogHelper.ServerType type, Object response, int httpStatusCode) {

		showErrorDialog(type, response, httpStatusCode);

	}

	@Override
	public void setEmptyView(){
		if(presenter.getCount() == 0){
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			emptyLayout.setVisibility(View.GONE);
		}
	}
}
