/*
 * Turns a list of GroupProp entries into non-clickable rows showing the entry's href, used, total
 * and recycled sizes. The used-size text is colored by remaining space, with thresholds of 500 MB
 * and 2 GB. The trash-clear button is shown only to master or sub-master members and is enabled
 * only when recycled space is above zero. A press on it is forwarded through
 * OnWasteClearClickListener with the row's item, which reaches the button via its view tag.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.model.folder.GroupProp;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class SettingWorksSizeAdapter extends BaseAdapter {
    /**
     * Number pattern handed to SpaceUtils for all three sizes: digit grouping with at most two
     * decimals.
     */
    private static final String SIZE_FORMAT = "###,###.##";

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * May be null; getCount then returns 0 and getItem returns null, so a null list simply renders
     * no rows.
     */
    private ArrayList<GroupProp> items;

    private final OnWasteClearClickListener listener;

    /**
     * 워크스 휴지통비우기 버튼 클릭 리스너
     */
    interface OnWasteClearClickListener {
        void onWasteClear(GroupProp item);
    }


    public SettingWorksSizeAdapter(Context context, OnWasteClearClickListener listener, ArrayList<GroupProp> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the given list reference and does not refresh the view; the caller must call
     * notifyDataSetChanged, as the activity does.
     */
    public void replace(ArrayList<GroupProp> list) {
        items = list;
    }

    @Override
    public GroupProp getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Rows themselves ignore taps, so only the trash-clear button inside a row reacts.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its ViewHolder in its tag, so the child view lookups run only once
        // per inflated view.
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.setting_works_size_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GroupProp item = getItem(position);
        if (item != null) {
            bindView(holder, item);
        }

        return view;
    }

    private void bindView(ViewHolder holder, GroupProp item) {
        holder.titleText.setText(item.getHref());

        // 사용공간 / 남은 공간(500MB 이하, 2GB 이하)에 따른 텍스트 색상 변화
        long diffSpace = item.getTotalspace() - item.getUsedspace();
        // 524288000 is 500 × 1024 × 1024 and 2147483648 is 2 × 1024³. For example, 10 GB total
        // with 9.7 GB used leaves about 0.3 GB, which falls in the first branch and gets the
        // max-space color. Every branch sets a color, so a recycled row never keeps the previous
        // item's color.
        if (diffSpace <= 524288000L) {
            holder.useSpaceText.setTextColor(context.getResources().getColor(R.color.settings_max_space_color));
        } else if (diffSpace <= 2147483648L) {
            holder.useSpaceText.setTextColor(context.getResources().getColor(R.color.settings_middle_space_color));
        } else {
            holder.useSpaceText.setTextColor(context.getResources().getColor(R.color.settings_nomal_space_color));
        }
        holder.useSpaceText.setText(SpaceUtils.getReadableFileSize(item.getUsedspace(), SIZE_FORMAT));
        /** 전체용량 */
        holder.totalSpaceText.setText(" / " + SpaceUtils.getReadableFileSize(item.getTotalspace(), SIZE_FORMAT));       //slash처리
        /** 휴지통용량 */
        holder.trashSpaceText.setText("(" + SpaceUtils.getReadableFileSize(item.getRecycledspace(), SIZE_FORMAT) + ")");

        //휴지통 완전삭제 버튼
        if (ItemProperties.MemberType.isMasterOrSubMaster(item.getMemberType())) {
            // Visibility and enabled state are both set on every bind, because a recycled button
            // could otherwise keep the previous row's state.
            holder.trashClearButton.setVisibility(View.VISIBLE);
        } else {
            holder.trashClearButton.setVisibility(View.GONE);
        }

        //휴지통 사용공간이 있으면 버튼 활성화, 없으면 비활성화
        if (item.getRecycledspace() > 0) {
            holder.trashClearButton.setEnabled(true);
        } else {
            holder.trashClearButton.setEnabled(false);
        }

        // The shared click listener has no position, so the item travels on the button's tag and
        // is read back on click.
        holder.trashClearButton.setTag(item);
        holder.trashClearButton.setOnClickListener(clickListener);
    }

    /**
     * A single listener serves all rows; it acts only when the tag is a GroupProp and the view id
     * is the trash-clear button.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int i = view.getId();
            Object tag = view.getTag();

            if (tag instanceof GroupProp) {
                GroupProp item = (GroupProp) tag;
                if (i == R.id.setting_works_size_trash_clear_button) {
                    listener.onWasteClear(item);
                }
            }
        }
    };


    /**
     * Holds the five child views of one row layout.
     */
    static final class ViewHolder {
        public TextView titleText;
        public TextView useSpaceText;
        public TextView totalSpaceText;
        public TextView trashSpaceText;
        public FrameLayout trashClearButton;

        public ViewHolder(View view) {
            this.titleText = view.findViewById(R.id.setting_works_size_works_title_txt);
            this.useSpaceText = view.findViewById(R.id.setting_works_size_use_space_text);
            this.totalSpaceText = view.findViewById(R.id.setting_works_size_total_space_text);
            this.trashSpaceText = view.findViewById(R.id.setting_works_size_trash_space_text);
            this.trashClearButton = view.findViewById(R.id.setting_works_size_trash_clear_button);
        }
    }
}
