/*
 * Shows one flashback moment as a page: a cover thumbnail, the formatted start date, a title
 * counting the years since the moment, and a button that opens the moment's images. The moment,
 * list mode and position can arrive three ways: from the adapter through initValues, from the
 * saved instance state, or from the arguments bundle. onCreateView takes whichever is present
 * before filling the views in initUI. onStart reads the arguments again and repeats initUI, so
 * initUI has to work when it runs more than once on the same views. Without a moment, the page
 * keeps a loading placeholder and a disabled button.
 */
package com.naver.android.ndrive.ui.photo.moment.flashback;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.photo.moment.MomentImageActivity;
import com.naver.android.ndrive.ui.thumbnail.CenterInsideOnLoadFailedImageViewTarget;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FlashbackPagerFragment extends Fragment {
    private static final String TAG = FlashbackPagerFragment.class.getSimpleName();

    private PhotoMomentInfo info;
    /**
     * Stays NORMAL until initValues supplies a mode.
     */
    private ListMode mode = ListMode.NORMAL;
    private int position;

    private ImageView titleImage;
    private TextView date;
    private TextView title;
    private Button moreButton;

    /**
     * A null info is ignored and leaves all three fields unchanged, so a call with missing data
     * cannot wipe out a moment that was already set.
     */
    public void initValues(PhotoMomentInfo info, ListMode mode, int position) {
        if (info != null) {
            this.info = info;
            this.mode = mode;
            this.position = position;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when the moment is missing; onCreateView then falls back to the
        // arguments.
        if (info != null) {
            outState.putSerializable("flashback_mode", mode);
            outState.putParcelable("flashback_photo_info", info);
            outState.putInt("flashback_position", position);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null) {
            // onStart runs after onCreateView, so the views that initUI fills are already inflated
            // here.
            getArgumentsData(args);
        }
    }

    private void getArgumentsData(Bundle args) {
        if (args != null) {
            PhotoMomentInfo info = args.getParcelable("flashback_photo_info");
            ListMode mode = (ListMode) args.getSerializable("flashback_mode");
            int position = args.getInt("flashback_position");
            // initUI dereferences info, so it runs only when a moment was found.
            if (info != null) {
                initValues(info, mode, position);
                initUI();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After info is cleared, the more button's click handler does nothing if it fires later.
        info = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.flashback_item, container, false);

        titleImage = (ImageView) rootView.findViewById(R.id.special_moment_image);
        date = (TextView) rootView.findViewById(R.id.special_moment_day);
        title = (TextView) rootView.findViewById(R.id.special_moment_title);
        moreButton = (Button) rootView.findViewById(R.id.special_moment_more);

        // Saved state is applied first and overwrites any values already given through initValues.
        if (savedInstanceState != null) {
            if (savedInstanceState.getParcelable("flashback_photo_info") != null) {
                initValues((PhotoMomentInfo) savedInstanceState.getParcelable("flashback_photo_info"),
                        (ListMode) savedInstanceState.getSerializable("flashback_mode"),
                        savedInstanceState.getInt("flashback_position"));
            }
        }

        if (info == null) {
            Bundle args = getArguments();
            if (args != null && args.getParcelable("flashback_photo_info") != null) {
                getArgumentsData(args);
            } else {
                // No moment came from any source, so the placeholder is shown centred without
                // cropping and the button stays disabled.
                titleImage.setImageResource(R.drawable.img_loading_photo_thum);
                titleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                moreButton.setEnabled(false);
            }
        } else {
            initUI();
        }

        return rootView;
    }

    private void initUI() {

        // The listener is attached only in normal mode; in other modes the button is disabled
        // instead. The click handler tests the mode again because setMode can change it after the
        // listener is attached.
        if (mode.isNormalMode()) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info != null && mode.isNormalMode()) {
                        AceHelper.nClick(TAG, "spe", "flashback", null);
                        MomentImageActivity.startActivity((BaseActivity) getActivity(), info);
                    }
                }
            });
        } else {
            moreButton.setEnabled(false);
        }

        // Expects info to be non-null and its start date to be in yyyyMMdd form.
        date.setText(getDateText(info.getAlbumStartDate()));
        String titleText = getFlashbackTitle(info.getAlbumStartDate());

        // A missing or empty album name is replaced, on the info object itself, by the formatted
        // start date.
        if (info.getAlbumName() == null || info.getAlbumName().length() <= 0) {
            info.setAlbumName(getDateText(info.getAlbumStartDate()));
        }
        title.setText(titleText);

        // The first image in the list is the cover. The placeholder and the error image are both
        // the loading drawable, and the result goes into a target that wraps titleImage.
        if (info.getImageList() != null && info.getImageList().size() > 0) {
            Uri uri = DriveURLs.getNPhotoThumbnailUrl(getActivity(),
                    ModelConverter.toPropStat(((PhotoMomentImage) info.getImageList().get(0))),
                    Thumbnail.getNphotoResizedThumbnailType(getActivity(), true));

            Glide.with(getActivity())
                    .load(uri)
                    .placeholder(R.drawable.img_loading_photo_thum)
                    .centerCrop()
                    .error(R.drawable.img_loading_photo_thum)
                    .into(CenterInsideOnLoadFailedImageViewTarget.get(titleImage));
        } else {
            // Same fallback as the no-moment case, used here for a moment that has no images.
            titleImage.setImageResource(R.drawable.img_loading_photo_thum);
            titleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Parses the yyyyMMdd string with a Korean locale, then reformats it with the pattern held in
     * the photo_moment_flashback_date string resource, so the display format comes from resources.
     */
    private String getDateText(String startDate) {
        Date albumStartDate = DateConverter.parseDate(startDate, Locale.KOREA, "yyyyMMdd");

        SimpleDateFormat dateformat = new SimpleDateFormat(
                getResources().getString(R.string.photo_moment_flashback_date));

        return dateformat.format(albumStartDate);
    }

    /**
     * Builds the title from the number of years between the start date and today. Example: start
     * date 20150612 on 12 June 2018 gives nDiffYear 3 with zero month and day differences, so the
     * same-day string is formatted with 3. On 13 June 2018 the general title is used, still with
     * 3. Parts that are not numbers count as 0, and a string shorter than six characters makes
     * substring throw.
     */
    private String getFlashbackTitle(String startDate) {
        String year = startDate.substring(0, 4);
        String month = startDate.substring(4, 6);
        String day = startDate.substring(6);

        Date d = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int nDiffYear = c.get(Calendar.YEAR) - NumberUtils.toInt(year, 0);
        // Calendar months start at 0, so 1 is added before comparing with the 1-based month in the
        // string.
        int nDiffMonth = (c.get(Calendar.MONTH) + 1) - NumberUtils.toInt(month, 0);
        int nDiffDay = c.get(Calendar.DAY_OF_MONTH) - NumberUtils.toInt(day, 0);

        if (nDiffMonth == 0 && nDiffDay == 0) {
            return String.format(getResources().getString(R.string.photo_moment_flashback_title_sameday), nDiffYear);
        } else {
            return String.format(getResources().getString(R.string.photo_moment_flashback_title), nDiffYear);
        }
    }

    public ListMode getMode() {
        return mode;
    }

    public void setMode(ListMode mode) {
        this.mode = mode;
    }

}
