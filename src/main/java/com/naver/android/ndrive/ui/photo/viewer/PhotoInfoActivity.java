/*
 * Shows a details screen for one photo, built from an ImageGetInfo taken from the launching
 * intent's "info" extra or, failing that, from saved instance state under the same key. onCreate
 * binds every view first, then initData fills each row or hides it when its value is empty.
 * onSaveInstanceState writes the current info back so restoreData can rebuild the screen after
 * recreation. When all eight camera rows end up hidden, a no-info title and description are shown
 * in their place.
 */
package com.naver.android.ndrive.ui.photo.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.photo.ImageGetInfo;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.util.Date;

public class PhotoInfoActivity extends NDriveBaseActivity {

    private static final String TAG = PhotoInfoActivity.class.getSimpleName();

    /**
     * The photo being shown. It is set in onCreate from the intent or in restoreData from saved
     * state, and saved again in onSaveInstanceState, possibly as null.
     */
    ImageGetInfo info;

    TextView filename;

    View resoulutionLayout;
    TextView resoulution;

    View fileSizeLayout;
    TextView fileSize;

    View uploadDateLayout;
    TextView uploadDate;

    TextView filePath;

    View takenDateLayout;
    TextView takenDate;

    View cameraLayout;
    TextView camera;

    View focalLengthLayout;
    TextView focalLength;

    View programLayout;
    TextView program;

    View meteringModeLayout;
    TextView meteringMode;

    View isoRatingLayout;
    TextView isoRating;

    View exposureTimeLayout;
    TextView exposureTime;

    View apertureLayout;
    TextView aperture;

    /**
     * These two are shown together only when every camera row is hidden; otherwise both are set to
     * GONE.
     */
    View noInfoTitle, noInfoDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_info_activity);
        // Views must be bound before initData runs, because initData writes straight into these
        // fields.
        initViews();

        Intent intent = getIntent();
        // Without an intent there is nothing to read, so the screen closes before any data is
        // touched.
        if (intent == null) {
            finish();
        } else {
            info = intent.getParcelableExtra("info");
            initData(info);
            // Runs after initData, so saved state is only consulted when the intent supplied no
            // info.
            restoreData(savedInstanceState);
        }
    }

    /**
     * This screen starts no base work, so both base callbacks are left empty.
     */
    @Override
    public void onBaseWorkDone() {
    }

    @Override
    public void onBaseWorkFailed() {
    }

    private void initViews() {

        // close
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        filename = (TextView) findViewById(R.id.title);

        resoulutionLayout = findViewById(R.id.resolution_layout);
        resoulution = (TextView) findViewById(R.id.resolution);

        fileSizeLayout = findViewById(R.id.file_size_layout);
        fileSize = (TextView) findViewById(R.id.file_size);

        uploadDateLayout = findViewById(R.id.upload_date_layout);
        uploadDate = (TextView) findViewById(R.id.upload_date);

        filePath = (TextView) findViewById(R.id.file_path);

        takenDateLayout = findViewById(R.id.taken_date_layout);
        takenDate = (TextView) findViewById(R.id.taken_date);

        cameraLayout = findViewById(R.id.camera_layout);
        camera = (TextView) findViewById(R.id.camera);

        focalLengthLayout = findViewById(R.id.focal_length_layout);
        focalLength = (TextView) findViewById(R.id.focal_length);

        programLayout = findViewById(R.id.program_layout);
        program = (TextView) findViewById(R.id.program);

        meteringModeLayout = findViewById(R.id.metering_mode_layout);
        meteringMode = (TextView) findViewById(R.id.metering_mode);

        isoRatingLayout = findViewById(R.id.iso_layout);
        isoRating = (TextView) findViewById(R.id.iso);

        exposureTimeLayout = findViewById(R.id.exposure_time_layout);
        exposureTime = (TextView) findViewById(R.id.exposure_time);

        apertureLayout = findViewById(R.id.aperture_layout);
        aperture = (TextView) findViewById(R.id.aperture);

        // no info.
        noInfoTitle = findViewById(R.id.no_info);
        noInfoDescription = findViewById(R.id.no_info_description);
    }

    /**
     * Fills each row from info, hiding the row's layout when its string is empty, or closes the
     * screen when info is null. Rows are only ever hidden here, never made visible again, so it
     * relies on the layout's default visibility.
     */
    private void initData(ImageGetInfo info) {

        if (info == null) {
            finish();
        } else {
            filename.setText(info.getFileName());
            // Both dimensions are needed. With width "4032" and height "3024" the row reads "4032
            // x 3024".
            if (StringUtils.isEmpty(info.getImageWidth()) || StringUtils.isEmpty(info.getImageHeight())) {
                resoulutionLayout.setVisibility(View.GONE);
            } else {
                resoulution.setText(info.getImageWidth() + " x " + info.getImageHeight());
            }
            if (StringUtils.isEmpty(info.getFileSize())) {
                fileSizeLayout.setVisibility(View.GONE);
            } else {
                // A size string that isn't a number parses to 0 rather than throwing, and
                // SpaceUtils formats the byte count in a readable unit.
                long size = NumberUtils.toLong(info.getFileSize());
                fileSize.setText(SpaceUtils.getReadableFileSize(size));
            }
            if (StringUtils.isEmpty(info.getUploadDate())) {
                uploadDateLayout.setVisibility(View.GONE);
            } else {
                uploadDate.setText(DateConverter.getDefaultDateTimeFromNPhoto(info.getUploadDate()));
            }
            // The path has no wrapping layout, so its title and value are hidden separately.
            if (StringUtils.isEmpty(info.getFilePath())) {
                findViewById(R.id.file_path_title).setVisibility(View.GONE);
                filePath.setVisibility(View.GONE);
            } else {
                filePath.setText(info.getFilePath());
            }

            // Counts hidden camera rows. There are eight of them below, so a count of 8 means none
            // of them has a value.
            int noInfoCount = 0;

            if (StringUtils.isEmpty(info.getDateTimeOriginal())) {
                takenDateLayout.setVisibility(View.GONE);
                ++noInfoCount;
            } else {
                Date date = DateConverter.getDateFromNPhoto(info.getDateTimeOriginal());
                // If the taken date can't be parsed, the raw string is shown rather than dropping
                // the row.
                if (date == null) {
                    takenDate.setText(info.getDateTimeOriginal());
                } else {
                    takenDate.setText(DateConverter.getDefaultDateTimeFromNPhoto(info.getDateTimeOriginal()));
                }
            }
            // The row is hidden only when both make and model are empty; a make with no model
            // is shown alone.
            if (StringUtils.isEmpty(info.getMake()) && StringUtils.isEmpty(info.getModel())) {
                cameraLayout.setVisibility(View.GONE);
                ++noInfoCount;
            } else if (StringUtils.isEmpty(info.getMake())) {
                camera.setText(info.getModel());
            } else if (StringUtils.isEmpty(info.getModel())) {
                camera.setText(info.getMake());
            } else {
                camera.setText(info.getMake() + " " + info.getModel());
            }
            if (StringUtils.isEmpty(info.getFocalLength())) {
                focalLengthLayout.setVisibility(View.GONE);
                ++noInfoCount;
            } else {
                focalLength.setText(info.getFocalLength());
            }
            if (StringUtils.isEmpty(info.getExposureProg())) {
                programLayout.setVisibility(View.GONE);
                ++noInfoCount;
            } else {
                program.setText(info.getExposureProg());
            }
            if (StringUtils.isEmpty(info.getMeteringMode())) {
                meteringModeLayout.setVisibility(View.GONE);
                ++noInfoCount;
            } else {
                meteringMode.setText(info.getMeteringMode());
            }
            if (StringUtils.isEmpty(info.getIsoSpeed())) {
                isoRatingLayout.setVisibility(View.GONE);
                ++noInfoCount;
            } else {
                isoRating.setText(info.getIsoSpeed());
            }
            if (StringUtils.isEmpty(info.getExposureTime())) {
                exposureTimeLayout.setVisibility(View.GONE);
                ++noInfoCount;
            } else {
                exposureTime.setText(info.getExposureTime());
            }
            if (StringUtils.isEmpty(info.getFNumber())) {
                apertureLayout.setVisibility(View.GONE);
                ++noInfoCount;
            } else {
                aperture.setText(info.getFNumber());
            }

            // Example: a photo with no camera data hides all eight rows, the count becomes 8, and
            // the no-info texts appear. One present value, say ISO "100", leaves the count at 7
            // and keeps them hidden.
            if (noInfoCount >= 8) {
                noInfoTitle.setVisibility(View.VISIBLE);
                noInfoDescription.setVisibility(View.VISIBLE);
            } else {
                noInfoTitle.setVisibility(View.GONE);
                noInfoDescription.setVisibility(View.GONE);
            }
        }
    }

    private void restoreData(Bundle savedInstanceState) {
        // Only restores when the intent gave no info, so an intent value always takes precedence
        // over saved state.
        if ((savedInstanceState != null) && (info == null)) {
            if (savedInstanceState.containsKey("info")) {
                info = savedInstanceState.getParcelable("info");
                initData(info);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the intent uses, so restoreData can read it back after the
        // activity is recreated.
        outState.putParcelable("info", info);
    }
}
