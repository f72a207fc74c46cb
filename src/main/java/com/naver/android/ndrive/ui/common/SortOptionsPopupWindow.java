/*
 * Builds a fresh popup of sort choices on each call and shows it near the top right of the screen,
 * aligned with the action bar's custom view. The row for the current sort type is marked
 * activated, and each row's click handler checks that activated state. Choosing a different sort
 * calls the listener, while choosing the current one only dismisses. The type row can be hidden,
 * and nothing is shown when the activity or listener is null. No state is kept between calls.
 */
package com.naver.android.ndrive.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.naver.android.ndrive.data.fetcher.FetchConstants;
import com.naver.android.ndrive.data.fetcher.FetchConstants.SortType;
import com.nhn.android.works.drive.R;

public class SortOptionsPopupWindow {

    /**
     * Receives the chosen sort, but never the type that was current when the popup opened; each
     * row click also dismisses the popup.
     */
    public interface OnSortSelected {
        void onSortTypeSelected(SortType sortType);
    }

    public void showPopup(final Activity activity, final SortType currentSortType, final OnSortSelected listener, boolean includeType) {

        if (activity == null || listener == null) {
            return;
        }
        // Inflate the sort options layout
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View customView = layoutInflater.inflate(R.layout.sort_options_popup_layout, null);

        // Creating the PopupWindow
        final PopupWindow sortPopupWindow = new PopupWindow(customView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        customView.measure(0, 0);
        sortPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        final View byNameFromACheck = customView.findViewById(R.id.sort_option_by_name_from_a_check);
        final View byNameFromZCheck = customView.findViewById(R.id.sort_option_by_name_from_z_check);
        final View byTypeCheck = customView.findViewById(R.id.sort_option_by_type_check);
        final View bySizeFromBigCheck = customView.findViewById(R.id.sort_option_by_size_from_big_check);
        final View bySizeFromLittleCheck = customView.findViewById(R.id.sort_option_by_size_from_little_check);
        final View byDateFromRecentCheck = customView.findViewById(R.id.sort_option_by_date_from_recent_check);
        final View byDateFromOldestCheck = customView.findViewById(R.id.sort_option_by_date_from_oldest_check);

        // Every check is cleared first so that one, or none, ends up activated; a sort type not in
        // the switch below leaves all of them cleared, so every row then calls the listener.
        byNameFromACheck.setActivated(false);
        byNameFromZCheck.setActivated(false);
        byTypeCheck.setActivated(false);
        bySizeFromBigCheck.setActivated(false);
        bySizeFromLittleCheck.setActivated(false);
        byDateFromRecentCheck.setActivated(false);
        byDateFromOldestCheck.setActivated(false);

        // Switching on a null currentSortType throws NullPointerException, so callers must pass a
        // value.
        switch (currentSortType) {
            case NameAsc:
                byNameFromACheck.setActivated(true);
                break;
            case NameDesc:
                byNameFromZCheck.setActivated(true);
                break;
            case TypeAsc:
                byTypeCheck.setActivated(true);
                break;
            case SizeDesc:
                bySizeFromBigCheck.setActivated(true);
                break;
            case SizeAsc:
                bySizeFromLittleCheck.setActivated(true);
                break;
            case DateDesc:
                byDateFromRecentCheck.setActivated(true);
                break;
            case DateAsc:
                byDateFromOldestCheck.setActivated(true);
                break;
        }

        View byNameFromALayout = customView.findViewById(R.id.sort_option_by_name_from_a_layout);
        View byNameFromZLayout = customView.findViewById(R.id.sort_option_by_name_from_z_layout);
        View byTypeLayout = customView.findViewById(R.id.sort_option_by_type_layout);
        View bySizeFromBigLayout = customView.findViewById(R.id.sort_option_by_size_from_big_layout);
        View bySizeFromLittleLayout = customView.findViewById(R.id.sort_option_by_size_from_little_layout);
        View byDateFromRecentLayout = customView.findViewById(R.id.sort_option_by_date_from_recent_layout);
        View byDateFromOldestLayout = customView.findViewById(R.id.sort_option_by_date_from_oldest_layout);

        byNameFromALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activated check marks the current sort, so tapping that row again only
                // dismisses; the six handlers below follow the same pattern with their own type.
                if (byNameFromACheck.isActivated() == false) {
                    listener.onSortTypeSelected(SortType.NameAsc);
                }
                sortPopupWindow.dismiss();
            }
        });

        byNameFromZLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (byNameFromZCheck.isActivated() == false) {
                    listener.onSortTypeSelected(SortType.NameDesc);
                }
                sortPopupWindow.dismiss();
            }
        });

        byTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (byTypeCheck.isActivated() == false) {
                    listener.onSortTypeSelected(SortType.TypeAsc);
                }
                sortPopupWindow.dismiss();
            }
        });

        bySizeFromBigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bySizeFromBigCheck.isActivated() == false) {
                    listener.onSortTypeSelected(SortType.SizeDesc);
                }
                sortPopupWindow.dismiss();
            }
        });

        bySizeFromLittleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bySizeFromLittleCheck.isActivated() == false) {
                    listener.onSortTypeSelected(SortType.SizeAsc);
                }
                sortPopupWindow.dismiss();
            }
        });

        byDateFromRecentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (byDateFromRecentCheck.isActivated() == false) {
                    listener.onSortTypeSelected(SortType.DateDesc);
                }
                sortPopupWindow.dismiss();
            }
        });

        byDateFromOldestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (byDateFromOldestCheck.isActivated() == false) {
                    listener.onSortTypeSelected(SortType.DateAsc);
                }
                sortPopupWindow.dismiss();
            }
        });

        // GONE removes the type row from layout, so the popup shrinks rather than leaving a gap;
        // its listener stays attached, but the row cannot be tapped.
        if(!includeType){
            byTypeLayout.setVisibility(View.GONE);
        }

        // location receives x in [0] and y in [1]; only the y value is used below.
        int[] location = new int[2];
        // Get the screen position of the action bar's custom view
        activity.getActionBar().getCustomView().getLocationOnScreen(location);

        // Using location, the PopupWindow will be displayed
        int positionX = 0;
        int positionY = 0;

        // Converts an 8 dp margin to pixels with rounding: at density 2.0 it is 8 × 2 + 0.5 =
        // 16.5, cast to 16 px; at 2.625 it is 21.5, cast to 21 px.
        float pixel = 8;
        float density = activity.getResources().getDisplayMetrics().density;
        int margin = (int)(pixel * density + 0.5f);
        // With RIGHT gravity this x offset is measured from the right edge, so the popup sits
        // margin pixels in from the right.
        positionX += margin;

        positionY += margin;
        // The popup's top sits margin pixels below the top of the action bar's custom view; for
        // example, a view top at 50 px with density 2.0 gives y = 16 + 50 = 66.
        positionY += location[1];

        sortPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The anchor view only supplies the window token; placement comes from the gravity and the
        // offsets computed above.
        sortPopupWindow.showAtLocation(activity.getActionBar().getCustomView(), Gravity.TOP | Gravity.RIGHT, positionX, positionY);
    }


}
