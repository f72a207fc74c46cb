/*
 * Builds the photo search screen. On start it loads the account's search settings from the server:
 * the available month range and the camera devices. The user can then narrow the range with two
 * month pickers, choose cameras in a picker dialog or the grid below it, and tick theme
 * checkboxes. Every change goes through requestCount, which waits before asking the server how
 * many photos match, and the bottom bar shows that count. Tapping the bar when a filtered count is
 * above zero opens PhotoResultActivity with the same parameters that makeParams built for the
 * count request.
 */
package com.naver.android.ndrive.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.search.SearchBO;
import com.naver.android.ndrive.data.model.search.DeviceInfo;
import com.naver.android.ndrive.data.model.search.PhotoDeviceResult;
import com.naver.android.ndrive.data.model.search.PhotoSearchCount;
import com.naver.android.ndrive.prefs.PhotoCollectPreferences;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.widget.ExpandableHeightGridView;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnCheckedChangeListener so that every theme checkbox sends its changes to
 * onCheckedChanged, which reports the tap and schedules a new count.
 */
public class PhotoSearchActivity extends NDriveBaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Request code for the file search screen; when that screen returns with this code,
     * onActivityResult closes this one too.
     */
    public static final int REQCODE_FILE_ACTIVITY = 2313;

    /**
     * Cameras the user has selected. The same list object is given to CameraGridAdapter, and is
     * passed with the device list to CameraPickerDialog, so the grid, the dialog and makeParams
     * all work on one list.
     */
    private ArrayList<DeviceInfo> selectedItems;

    private TextView txtSearchCount;
    private TextView txtDateBegin, txtDateEnd, txtCameraCount, txtCameraTitle;
    private DatePickerDialog dialogBegin, dialogEnd;
    private SearchTipDialog searchTipDialog;
    private SearchCollectionTipDialog searchCollectionTipDialog;
    /**
     * The begin and end months exactly as first shown from the server, in "yyyy.MM" form.
     * makeParams compares the current labels with these to decide whether to send a date filter,
     * and returns null while they are still null.
     */
    private String strBeginDate, strEndDate;
    /**
     * True only after a count request that carried at least one filter succeeded. Together with
     * searchCount > 0, it decides whether tapping the count bar opens the results.
     */
    private boolean isReadySearch;
    private CameraPickerDialog dialogCamera;
    private ExpandableHeightGridView gridView;
    private LinearLayout gridViewLine;
    private TextView txtSearchTip;
    private CameraGridAdapter gridAdapter;
    private LinearLayout searchNoneLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout cameraTitleLayout;
    private ImageView imgThemeHelpInfo;
    private LinearLayout themeHelpBox;
    private TextView txtThemeHelpDesc, txtThemeHelpNoneDesc;
    private RelativeLayout themeHelpLayer;
    private LinearLayout themeBottomToolbar;
    private LinearLayout searchInitializeLayout;

    private CheckBox chkOnePerson, chkMulti;
    private CheckBox chkBaby;
    private CheckBox chkSpring, chkSummer, chkFall, chkWinter;
    private CheckBox chkSmile;
    private CheckBox chkNature, chkAnimal, chkFashion, chkFood, chkSnow, chkNight, chkSunset, chkTypo;

    /**
     * Activity reference used by the dialogs and cast to BaseActivity for
     * SearchBO.requestSearchCount inside the handler.
     */
    final Context context = this;
    /**
     * Total from the most recent successful count response; it stays 0 until the first one
     * arrives.
     */
    private int searchCount = 0;

    /**
     * One click handler for the date labels, the camera title row, the count bar, the reset area,
     * the search tip and the theme help icon and overlay, chosen by view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.txt_date_begin) {
                dialogBegin.show();
            } else if (viewId == R.id.txt_date_end) {
                dialogEnd.show();
            } else if (viewId == R.id.camera_title_layout) {
                dialogCamera.show();
            } else if (viewId == R.id.txt_bottombar_search_count) {
                // With no filters set, or a count of zero, tapping the bar does nothing.
                if (isReadySearch && searchCount > 0) {
                    Intent intent = new Intent(PhotoSearchActivity.this, PhotoResultActivity.class);
                    ArrayList<NameValuePair> params = makeParams();
                    ArrayList<String> keyArr = new ArrayList<String>();
                    ArrayList<String> valueArr = new ArrayList<String>();
                    // makeParams returns null before the server's date range is known; in that
                    // case no result screen is started.
                    if (params != null) {
                        for (NameValuePair namePair : params) {
                            keyArr.add(namePair.getName());
                            valueArr.add(namePair.getValue());
                        }

                        // The parameters go as two parallel lists, so index i of "key" pairs with
                        // index i of "value", and repeated keys such as several "deviceModel"
                        // entries keep their order.
                        intent.putStringArrayListExtra("key", keyArr);
                        intent.putStringArrayListExtra("value", valueArr);
                        AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "result", null);
                        startActivity(intent);
                    }

                }
            } else if (viewId == R.id.search_initialize_layout) {
                getSearchConfig();
            } else if (viewId == R.id.txt_searchtip) {
                searchTipDialog.show();
            } else if (viewId == R.id.img_theme_help_info) {
                // Places the help box level with the icon. For example, an icon at screen y 400
                // under an action bar 96 pixels high gives a top margin of 400 - 96 + 8 = 312.
                int[] locationResult = new int[2];
                imgThemeHelpInfo.getLocationOnScreen(locationResult);
                int marginTop = locationResult[1] - getActionBar().getHeight() + 8;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) themeHelpBox.getLayoutParams();
                lp.topMargin = marginTop;

                imgThemeHelpInfo.setSelected(true);
                themeHelpLayer.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.theme_help_layer) {
                themeHelpLayer.setVisibility(View.GONE);
                imgThemeHelpInfo.setSelected(false);
            }
        }
    };

    /**
     * Callback that CameraPickerDialog is given and that the grid click handler also calls
     * whenever the camera selection changes.
     */
    public interface OnCameraItemClickListener {

        void onCameraItemClick(int selectedItemsCount);
    }

    private final OnCameraItemClickListener cameraItemClickListener = new OnCameraItemClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onCameraItemClick(int selectedItemsCount) {
            // No cameras selected means all cameras: the label shows the dialog's total and the
            // selection grid and its divider are hidden.
            if (selectedItemsCount == 0) {
                gridAdapter.notifyDataSetChanged();
                txtCameraCount.setText("" + dialogCamera.getTotalCount());
                txtCameraTitle.setText(getString(R.string.search_camera_all));

                gridView.setVisibility(View.GONE);
                gridViewLine.setVisibility(View.GONE);
            } else {
                // The count shown comes from selectedItems itself rather than the argument. The
                // string resource takes the selected count and the total as arguments and is
                // rendered as HTML.
                int num = selectedItems.size();
                String cntStr = getString(R.string.search_camera_count, num, dialogCamera.getTotalCount());
                txtCameraCount.setText(Html.fromHtml(cntStr));

                txtCameraTitle.setText(getString(R.string.search_camera_select));

                gridAdapter.notifyDataSetChanged();

                gridView.setVisibility(View.VISIBLE);
                gridViewLine.setVisibility(View.VISIBLE);
            }

            // Every change to the camera selection schedules a new count through the debounce.
            requestCount();
        }
    };

    @Override
    public void onDialogClick(DialogType type, int id) {
        // Error dialogs raised with the NPHOTO server type and code 0, the pair getSearchConfig
        // passes, leave the screen when clicked.
        if (type == ErrorDialogHelper.getErrorDialogType(ErrorDialogHelper.ServerType.NPHOTO, 0)) {
            onBackPressed();
        }
    }

    /**
     * Delay in milliseconds before a scheduled count request is sent.
     */
    protected static final int REQUEST_DELAY_TIME = 500;

    /**
     * Handles the delayed message from requestCount on the thread that created it. It builds the
     * parameters when the message fires, so the request reflects the filters as they stand after
     * the last change.
     */
    protected Handler requestHandler = new Handler() {
        public void handleMessage(Message msg) {
            showProgress();
            final ArrayList<NameValuePair> params = makeParams();

            // No parameters can be built until parseDeviceInfo has stored the date range, so the
            // spinner just closes.
            if (params == null) {
                hideProgress();
            } else {
                SearchBO.requestSearchCount((BaseActivity) context, params, new HttpListener() {

                    @Override
                    public void onSuccess(final Object response) {

                        if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, PhotoSearchCount.class)) {
                            PhotoSearchCount result = (PhotoSearchCount)response;
                            searchCount = result.getTotalCount();

                            // An empty list means no filter differs from the defaults. The bar
                            // then shows the overall total, the reset area hides and tapping the
                            // bar is disabled.
                            if (params.size() == 0) {
                                String cntStr = getString(R.string.search_camera_total, searchCount);
                                txtSearchCount.setText(Html.fromHtml(cntStr));

                                isReadySearch = false;
                                searchInitializeLayout.setVisibility(View.GONE);
                                themeBottomToolbar.setBackgroundColor(getResources().getColor(R.color.edit_mode_background));
                            } else {
                                // At least one filter is active, so the bar shows the filtered
                                // count, the reset area appears and the bar becomes tappable.
                                txtSearchCount.setText(String.format(getString(R.string.search_view_select), searchCount));
                                isReadySearch = true;
                                searchInitializeLayout.setVisibility(View.VISIBLE);
                                themeBottomToolbar.setBackgroundColor(0xFF0FC392);
                            }

                            // The search tip link appears only when the current filters match
                            // nothing.
                            if (searchCount > 0) {
                                txtSearchTip.setVisibility(View.GONE);
                            } else {
                                txtSearchTip.setVisibility(View.VISIBLE);
                            }
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(final int statusCode, final InputStream errorStream) {
                        hideProgress();
                    }

                    @Override
                    public void onCancel() {
                        hideProgress();
                    }
                });
            }
        }
    };
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_close_button) {
                onBackPressed();
            } else if (v.getId() == R.id.actionbar_pagemove_text) {
                Intent intent = new Intent(PhotoSearchActivity.this, FileSearchActivity.class);

                // REORDER_TO_FRONT brings an existing FileSearchActivity in the task to the front
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQCODE_FILE_ACTIVITY);
                AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "file", null);
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the file search screen also closes this one, whatever the result code.
        if (requestCode == REQCODE_FILE_ACTIVITY) {
            onBackPressed();
        }
    }

    /**
     * Turns the current filter state into request parameters. It returns null if the date labels
     * cannot be read or the server range was never stored. Otherwise it returns a list that is
     * empty when nothing is filtered, and keys may repeat, such as one "season" entry for each
     * ticked season.
     */
    private ArrayList<NameValuePair> makeParams() {
        ArrayList<NameValuePair> arrParams = new ArrayList<NameValuePair>();
        String strBegin;
        String strEnd;
        try {
            // The dots are removed, so a label of "2015.03" is sent as "201503".
            strBegin = txtDateBegin.getText().toString().replace(".", "");
            strEnd = txtDateEnd.getText().toString().replace(".", "");
        } catch (Exception e) {
            return null;
        }

        if (strBeginDate == null || strEndDate == null) {
            return null;
        }
        // A date is sent only when it differs from the server's range. Picking begin 2015.06
        // within a range 2015.01–2016.12 adds startDate=201506 and no endDate.
        if (!strBeginDate.equals(txtDateBegin.getText().toString())) {
            arrParams.add(new BasicNameValuePair("startDate", strBegin));
        }
        if (!strEndDate.equals(txtDateEnd.getText().toString())) {
            arrParams.add(new BasicNameValuePair("endDate", strEnd));
        }
        // Each selected camera adds its own "deviceModel" entry.
        for (DeviceInfo item : selectedItems) {
            arrParams.add(new BasicNameValuePair("deviceModel", item.getDeviceModel()));
        }

        if (chkOnePerson.isChecked()) {
            arrParams.add(new BasicNameValuePair("face", "1"));
        }
        if (chkMulti.isChecked()) {
            arrParams.add(new BasicNameValuePair("face", "2"));
        }
        if (chkBaby.isChecked()) {
            arrParams.add(new BasicNameValuePair("baby", "1"));
        }
        if (chkSpring.isChecked()) {
            arrParams.add(new BasicNameValuePair("season", "1"));
        }
        if (chkSummer.isChecked()) {
            arrParams.add(new BasicNameValuePair("season", "2"));
        }
        if (chkFall.isChecked()) {
            arrParams.add(new BasicNameValuePair("season", "3"));
        }
        if (chkWinter.isChecked()) {
            arrParams.add(new BasicNameValuePair("season", "4"));
        }
        if (chkSmile.isChecked()) {
            arrParams.add(new BasicNameValuePair("smile", "1"));
        }
        if (chkNature.isChecked()) {
            arrParams.add(new BasicNameValuePair("deep", "1"));
        }
        if (chkFood.isChecked()) {
            arrParams.add(new BasicNameValuePair("deep", "4"));
        }
        if (chkAnimal.isChecked()) {
            arrParams.add(new BasicNameValuePair("deep", "2"));
        }
        if (chkFashion.isChecked()) {
            arrParams.add(new BasicNameValuePair("deep", "3"));
        }
        if (chkSnow.isChecked()) {
            arrParams.add(new BasicNameValuePair("deep", "6"));
        }
        if (chkNight.isChecked()) {
            arrParams.add(new BasicNameValuePair("deep", "7"));
        }
        if (chkSunset.isChecked()) {
            arrParams.add(new BasicNameValuePair("deep", "8"));
        }
        if (chkTypo.isChecked()) {
            arrParams.add(new BasicNameValuePair("deep", "9"));
        }
        return arrParams;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the NDriveConfig check fails, the activity finishes without setting a layout, so none
        // of the view fields are assigned.
        if (!NDriveConfig.isNaver()) {
            finish();
        } else {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

            setContentView(R.layout.search_photo_activity);

            initViews();

            initActionBar();
        }
    }

    private void initViews() {
        isReadySearch = false;

        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchNoneLayout = (LinearLayout) findViewById(R.id.search_none_layout);

        txtDateBegin = (TextView) findViewById(R.id.txt_date_begin);
        txtDateBegin.setOnClickListener(onClickListener);
        txtDateEnd = (TextView) findViewById(R.id.txt_date_end);
        txtDateEnd.setOnClickListener(onClickListener);

        // Placeholder labels stay until parseDeviceInfo fills in the server range.
        txtDateBegin.setText("0000.00");
        txtDateEnd.setText("0000.00");

        txtCameraTitle = (TextView) findViewById(R.id.txt_camera_title);
        selectedItems = new ArrayList<DeviceInfo>();

        chkOnePerson = (CheckBox) findViewById(R.id.chk_one_person);
        chkOnePerson.setOnCheckedChangeListener(this);

        chkMulti = (CheckBox) findViewById(R.id.chk_multi_person);
        chkMulti.setOnCheckedChangeListener(this);

        chkBaby = (CheckBox) findViewById(R.id.chk_baby);
        chkBaby.setOnCheckedChangeListener(this);

        chkSpring = (CheckBox) findViewById(R.id.chk_season_spring);
        chkSpring.setOnCheckedChangeListener(this);

        chkSummer = (CheckBox) findViewById(R.id.chk_season_summer);
        chkSummer.setOnCheckedChangeListener(this);

        chkFall = (CheckBox) findViewById(R.id.chk_season_fall);
        chkFall.setOnCheckedChangeListener(this);

        chkWinter = (CheckBox) findViewById(R.id.chk_season_winter);
        chkWinter.setOnCheckedChangeListener(this);

        chkSmile = (CheckBox) findViewById(R.id.chk_smile);
        chkSmile.setOnCheckedChangeListener(this);

        chkNature = (CheckBox) findViewById(R.id.chk_nature);
        chkNature.setOnCheckedChangeListener(this);

        chkFood = (CheckBox) findViewById(R.id.chk_food);
        chkFood.setOnCheckedChangeListener(this);

        chkAnimal = (CheckBox) findViewById(R.id.chk_animal);
        chkAnimal.setOnCheckedChangeListener(this);

        chkFashion = (CheckBox) findViewById(R.id.chk_fasion);
        chkFashion.setOnCheckedChangeListener(this);

        chkSnow = (CheckBox) findViewById(R.id.chk_snow);
        chkSnow.setOnCheckedChangeListener(this);

        chkNight = (CheckBox) findViewById(R.id.chk_night);
        chkNight.setOnCheckedChangeListener(this);

        chkSunset = (CheckBox) findViewById(R.id.chk_sunset);
        chkSunset.setOnCheckedChangeListener(this);

        chkTypo = (CheckBox) findViewById(R.id.chk_typo);
        chkTypo.setOnCheckedChangeListener(this);

        txtSearchCount = (TextView) findViewById(R.id.txt_bottombar_search_count);
        txtSearchCount.setOnClickListener(onClickListener);

        themeBottomToolbar = (LinearLayout) findViewById(R.id.theme_bottom_toolbar);

        searchInitializeLayout = (LinearLayout) findViewById(R.id.search_initialize_layout);
        searchInitializeLayout.setOnClickListener(onClickListener);



        gridView = (ExpandableHeightGridView) findViewById(R.id.search_gridView);
        gridViewLine = (LinearLayout) findViewById(R.id.gridViewLine);
        gridView.setExpanded(true);
        gridAdapter = new CameraGridAdapter(this, selectedItems);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                DeviceInfo device = gridAdapter.getItem(position);
                // A grid tap hands the device to the picker dialog's selection handling, and then
                // the shared callback refreshes the labels and the count.
                dialogCamera.setSelectCamera(device);

                cameraItemClickListener.onCameraItemClick(selectedItems.size());
            }
        });

        dialogBegin = new DatePickerDialog(context, new DatePickerDialog.DatePickerListener() {

            @Override
            public void onDatePick(int year, int month) {
                // Labels use "%d.%02d", so year 2016 and month 3 show as "2016.03", the same
                // format parseDeviceInfo writes.
                txtDateBegin.setText(String.format("%d.%02d", year, month));

                int endYear = dialogEnd.getYear();
                int endMonth = dialogEnd.getMonth();

                // Keeps begin no later than end. Picking begin 2016.05 while end is 2016.03 moves
                // end to 2016.05 as well.
                if (endYear < year || (endYear == year && endMonth < month)) {
                    dialogEnd.setDate(year, month);
                    txtDateEnd.setText(String.format("%d.%02d", year, month));
                }

                dialogBegin.dismiss();

                requestCount();

            }
        });
        dialogBegin.setTitleText(getString(R.string.search_begin_date));

        dialogEnd = new DatePickerDialog(context, new DatePickerDialog.DatePickerListener() {

            @Override
            public void onDatePick(int year, int month) {
                txtDateEnd.setText(String.format("%d.%02d", year, month));

                int beginYear = dialogBegin.getYear();
                int beginMonth = dialogBegin.getMonth();

                // The mirror rule: an end earlier than the current begin pulls begin back to the
                // same month.
                if (beginYear > year || (beginYear == year && beginMonth > month)) {
                    dialogBegin.setDate(year, month);
                    txtDateBegin.setText(String.format("%d.%02d", year, month));
                }

                dialogEnd.dismiss();

                requestCount();

            }
        });
        dialogEnd.setTitleText(getString(R.string.search_end_date));

        // The camera dialog reports selection changes through the same callback used by the grid.
        dialogCamera = new CameraPickerDialog(context, cameraItemClickListener);

        txtCameraCount = (TextView) findViewById(R.id.txt_camera_count);
        cameraTitleLayout = (RelativeLayout) findViewById(R.id.camera_title_layout);
        cameraTitleLayout.setOnClickListener(onClickListener);

        searchTipDialog = new SearchTipDialog(context);
        txtSearchTip = (TextView) findViewById(R.id.txt_searchtip);
        // The tip text is underlined along its full length so that it reads as a link to the tip
        // dialog.
        SpannableString spanString = new SpannableString(getString(R.string.search_tip));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        txtSearchTip.setText(spanString);
        txtSearchTip.setOnClickListener(onClickListener);

        searchCollectionTipDialog = new SearchCollectionTipDialog(context);

        imgThemeHelpInfo = (ImageView) findViewById(R.id.img_theme_help_info);
        imgThemeHelpInfo.setOnClickListener(onClickListener);
        themeHelpBox = (LinearLayout) findViewById(R.id.theme_help_box);
        txtThemeHelpDesc = (TextView) findViewById(R.id.txt_theme_help_desc);
        // Both help texts are rendered from HTML, and LinkMovementMethod makes any links in them
        // respond to taps.
        txtThemeHelpDesc.setText(Html.fromHtml(getString(R.string.search_theme_tip_desc)));
        txtThemeHelpDesc.setMovementMethod(LinkMovementMethod.getInstance());

        txtThemeHelpNoneDesc = (TextView) findViewById(R.id.txt_theme_help_none_desc);
        txtThemeHelpNoneDesc.setText(Html.fromHtml(getString(R.string.search_theme_tip_desc)));
        txtThemeHelpNoneDesc.setMovementMethod(LinkMovementMethod.getInstance());

        themeHelpLayer = (RelativeLayout) findViewById(R.id.theme_help_layer);
        themeHelpLayer.setOnClickListener(onClickListener);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_pagemove_layout);
        actionbar.setTitleText(getString(R.string.search_picture));
        actionbar.setPageMoveText(R.string.search_file);
        actionbar.setPageMoveDescription(getString(R.string.search_file) + " " + getString(R.string.description_page_move));
    }

    /**
     * Applies the search settings from the server. It may show the collection tip, switches
     * between the search layout and the no-data layout, sets the month range on the labels and
     * both pickers, loads the cameras, clears every theme checkbox and schedules a count.
     */
    private void parseDeviceInfo(PhotoDeviceResult result) {
        String showCollect = PhotoCollectPreferences.getInstance(this).getShowCollect();
        String migState = result.getSearchMigState();
        // A missing state counts as "S". The collection tip dialog appears only when the state is
        // something else and the stored preference is not "N".
        if (StringUtils.isEmpty(migState)) {
            migState = "S";
        }
        if (!StringUtils.equals(migState, "S") && !StringUtils.equals(showCollect, "N")) {
            searchCollectionTipDialog.show();
        }

        String startDate = result.getStartDate();
        String endDate = result.getEndDate();

        if (startDate == null || endDate == null) {
            // 데이터 없음 안내 화면이 나와야 함.
            searchLayout.setVisibility(View.GONE);
            searchNoneLayout.setVisibility(View.VISIBLE);

        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchNoneLayout.setVisibility(View.GONE);

            // Dates must be at least six characters so that substring(4, 6) can read the month.
            // For example "20150312" gives "2015.03". Shorter values leave the labels and the
            // stored range as they were, which is null on first load, so makeParams returns null.
            if (startDate.length() > 5 && endDate.length() > 5) {
                txtDateBegin.setText(String.format("%s.%s", startDate.substring(0, 4), startDate.substring(4, 6)));
                txtDateEnd.setText(String.format("%s.%s", endDate.substring(0, 4), endDate.substring(4, 6)));
                txtDateEnd.setContentDescription(txtDateEnd.getText() + getString(R.string.description_enddate_modify));
                txtDateBegin.setContentDescription(txtDateBegin.getText() + getString(R.string.description_startdate_modify));

                strBeginDate = txtDateBegin.getText().toString();
                strEndDate = txtDateEnd.getText().toString();

                // Both pickers get the same year bounds, from the start year to the end year, and
                // then open on their own end of the range.
                int startYear = Integer.parseInt(startDate.substring(0, 4));
                int startMonth = Integer.parseInt(startDate.substring(4, 6));
                int endYear = Integer.parseInt(endDate.substring(0, 4));
                int endMonth = Integer.parseInt(endDate.substring(4, 6));
                dialogBegin.setYearValue(startYear, endYear);
                dialogEnd.setYearValue(startYear, endYear);
                dialogBegin.setDate(startYear, startMonth);
                dialogEnd.setDate(endYear, endMonth);
            }
            // With no device list the camera count shows 0 and the picker dialog keeps whatever
            // list it had.
            ArrayList<DeviceInfo> deviceList = result.getDeviceList();
            if (deviceList != null) {
                dialogCamera.setDeviceList(deviceList, selectedItems);
                txtCameraCount.setText("" + deviceList.size());
            } else {
                txtCameraCount.setText("0");
            }
            gridAdapter.notifyDataSetChanged();

            // 초기값 false 세팅
            chkBaby.setChecked(false);
            // Clearing the boxes resets the theme filters for a reload. A box that was ticked
            // fires onCheckedChanged, which reports it and schedules a count that the debounce
            // merges with the one below.
            chkOnePerson.setChecked(false);
            chkMulti.setChecked(false);
            chkSpring.setChecked(false);
            chkSummer.setChecked(false);
            chkFall.setChecked(false);
            chkWinter.setChecked(false);
            chkSmile.setChecked(false);
            chkNature.setChecked(false);
            chkFood.setChecked(false);
            chkAnimal.setChecked(false);
            chkFashion.setChecked(false);
            chkSnow.setChecked(false);
            chkNight.setChecked(false);
            chkSunset.setChecked(false);
            chkTypo.setChecked(false);

            // Schedules the first count for the newly loaded range, whether or not any checkbox
            // changed.
            requestCount();
        }
    }

    // Delays the count request so that rapid changes send only one request
    private void requestCount() {
        // Message what 0 is the only kind this handler gets, so removing pending 0 messages
        // cancels any count that has not yet fired.
        if (requestHandler.hasMessages(0)) {
            requestHandler.removeMessages(0);
        }
        Message msg = requestHandler.obtainMessage();
        msg.what = 0;
        requestHandler.sendMessageDelayed(msg, REQUEST_DELAY_TIME);
    }

    @Override
    public void onBaseWorkFailed() {
    }

    @Override
    public void onBaseWorkDone() {
        // When the base class reports its work done, the search settings are loaded, which in turn
        // fills the screen through parseDeviceInfo.
        getSearchConfig();
    }

    private void getSearchConfig() {
        // Also called from the reset area, so tapping it reloads the settings and parseDeviceInfo
        // clears the theme checkboxes.
        showProgress();

        SearchBO.requestSearchConfig(this, new HttpListener() {
            @Override
            public void onSuccess(final Object response) {
                hideProgress();
                // A response of another type shows a generic error with code -1. A
                // PhotoDeviceResult with a non-null error code shows the server's message instead,
                // and only a null error code is applied to the screen.
                if (response instanceof PhotoDeviceResult) {
                    PhotoDeviceResult result = (PhotoDeviceResult)response;
                    String errorCode = result.getErrorCode();
                    if (errorCode == null) {
                        parseDeviceInfo(result);
                    } else {
                        showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, 0, result.getErrorMessage());
                    }
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, Integer.valueOf(0), -1);
                }
            }

            @Override
            public void onError(final int statusCode, final InputStream errorStream) {
                // A transport error shows a dialog built from the HTTP status code.
                showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, Integer.valueOf(0), statusCode);
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox reports its own label to AceHelper.nClick. This happens for changes made
        // in code too, such as the reset in parseDeviceInfo.
        int viewId = buttonView.getId();
        if (viewId == R.id.chk_one_person) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "person", null);
        } else if (viewId == R.id.chk_multi_person) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "people", null);
        } else if (viewId == R.id.chk_baby) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "baby", null);
        } else if (viewId == R.id.chk_season_spring) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "spring", null);
        } else if (viewId == R.id.chk_season_summer) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "summer", null);
        } else if (viewId == R.id.chk_season_fall) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "autumn", null);
        } else if (viewId == R.id.chk_season_winter) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "winter", null);
        } else if (viewId == R.id.chk_smile) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "smile", null);
        } else if (viewId == R.id.chk_nature) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "nature", null);
        } else if (viewId == R.id.chk_food) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "food", null);
        } else if (viewId == R.id.chk_animal) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "animal", null);
        } else if (viewId == R.id.chk_fasion) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "fashion", null);
        } else if (viewId == R.id.chk_snow) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "snow", null);
        } else if (viewId == R.id.chk_night) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "night", null);
        } else if (viewId == R.id.chk_sunset) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "sunset", null);
        } else if (viewId == R.id.chk_typo) {
            AceHelper.nClick(PhotoSearchActivity.class.getSimpleName(), "sep", "text", null);
        }
        // Any change, ticked or cleared, schedules a new count.
        requestCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts this screen from any Context with a plain explicit intent and no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PhotoSearchActivity.class);
        context.startActivity(intent);
    }
}
