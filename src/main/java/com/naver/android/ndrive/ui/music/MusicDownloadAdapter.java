/*
 * List adapter for music on the device, held as MediaData rows. Each item's checked flag and a
 * separate checkedCount are kept in step by toggleItemChecked and allItemChecked, and
 * getCheckedItem collects the flagged items. Each row is drawn either as an edit-mode check row or
 * as a normal row whose highlight, number and text colour come from the shared
 * MusicPlayListManager play list. Thumbnails load through Glide from a content URI for the item's
 * data path. setItems must be called before getItem, allItemChecked, isAllChecked or
 * getCheckedItem, because those read the list without a null check.
 */
package com.naver.android.ndrive.ui.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MusicDownloadAdapter extends BaseAdapter {

    private static final String TAG = MusicDownloadAdapter.class.getSimpleName();

    /**
     * Held by reference as passed to setItems; null until then.
     */
    private ArrayList<MediaData> musicItems;
    /**
     * Changed step by step, never recounted from the flags; e.g. toggling two of five items gives
     * 2, and allItemChecked(true) then sets 5.
     */
    private int checkedCount = 0;
    private final BaseActivity activity;
    private ListMode mode = ListMode.NORMAL;

    public MusicDownloadAdapter(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Replaces the list and redraws; checkedCount is not recounted from the new items' flags.
     */
    public void setItems(ArrayList<MediaData> items) {
        musicItems = items;
        notifyDataSetChanged();
    }

    public ArrayList<MediaData> getItems() {
        return musicItems;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    /**
     * Adjusts the count from the old flag before flipping it, then redraws; does nothing while
     * there is no list, and an out-of-range position throws from ArrayList.get.
     */
    public void toggleItemChecked(int pos) {
        if (musicItems != null) {
            MediaData item = musicItems.get(pos);
            if (item.isChecked()) {
                checkedCount--;
            } else {
                checkedCount++;
            }
            item.setChecked(!item.isChecked());
            notifyDataSetChanged();
        }
    }

    /**
     * Sets every flag, then sets the count to the list size or 0; no redraw is triggered here, so
     * the caller refreshes the list.
     */
    public void allItemChecked(boolean isChecked) {
        Iterator<MediaData> iter = musicItems.iterator();
        while (iter.hasNext()) {
            MediaData item = (MediaData) iter.next();
            item.setChecked(isChecked);
        }
        if(isChecked) {
            checkedCount = musicItems.size();
        } else {
            checkedCount = 0;
        }
    }

    /**
     * Compares the list size with the stored count; an empty list with count 0 counts as all
     * checked.
     */
    public boolean isAllChecked() {
        if (musicItems.size() == getCheckedCount()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a new list of the checked items in list order.
     */
    public ArrayList<MediaData> getCheckedItem() {
        ArrayList<MediaData> musics = new ArrayList<MediaData>();
        Iterator<MediaData> it = musicItems.iterator();
        while (it.hasNext()) {
            MediaData item = (MediaData)it.next();
            if (item.isChecked()) {
                musics.add(item);
            }
        }
        return musics;
    }

    @Override
    public int getCount() {
        return musicItems == null ? 0 : musicItems.size();
    }

    @Override
    public MediaData getItem(int position) {
        return musicItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ListMode getListMode() {
        return mode;
    }

    /**
     * Doesn't redraw; the new mode shows on the next getView.
     */
    public void setListMode(ListMode mode) {
        this.mode = mode;
    }

    /**
     * Reuses a recycled row and its holder when given one; EDIT mode draws check rows, any other
     * mode draws play-list rows, and the thumbnail, title and artist are set in both cases.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicTotalItemHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.music_list_item, null);
            holder = new MusicTotalItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicTotalItemHolder)convertView.getTag();
        }

        final MediaData data = getItem(position);

        if (data != null) {
            if (mode == ListMode.EDIT) {
                drawEditView(holder, data);
            } else {
                drawNormalView(holder, data);
            }

            // The placeholder shows while the image loads or when none can be loaded.
            Glide.with(activity).load(Thumbnail.getContentUri(activity,data.getData())).centerCrop().placeholder(R.drawable.img_music_thumbnail_no_img).into(holder.thumbnailImage);
            holder.titleText.setText(data.getTitle());
            holder.artistText.setText(data.getArtist());

        }

        return convertView;
    }

    /**
     * Shows the check icon and hides the play-list number; only the background, selected state and
     * icon depend on the checked flag, and the text colours are the same both ways.
     */
    private void drawEditView(MusicTotalItemHolder holder, final MediaData data) {

        holder.playImage.setVisibility(View.VISIBLE);
        holder.playIndexText.setVisibility(View.GONE);
        if (data.isChecked()) {
            holder.view.setSelected(true);
            holder.view.setBackgroundResource(R.color.music_item_selected);
            holder.playImage.setImageResource(R.drawable.icon_pop_check_on);
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_normal));
            holder.artistText.setTextColor(activity.getResources().getColor(R.color
                    .music_artist_item_normal));

        } else {
            holder.view.setSelected(false);
            holder.view.setBackgroundResource(com.nhn.android.welogin.R.color.white);
            holder.playImage.setImageResource(R.drawable.btn_edit_check_default);
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_normal));
            holder.artistText.setTextColor(activity.getResources().getColor(R.color
                    .music_artist_item_normal));
        }
    }

    /**
     * Rows already in the play list show their number, capped as "99+" above 99 (e.g. 42 shows
     * "42", 100 shows "99+"), and use the play colour only when this is the current song and the
     * player is playing.
     */
    private void drawNormalView(MusicTotalItemHolder holder, final MediaData data) {

        boolean isPlayMusic;
        boolean containMusicList = MusicPlayListManager.getInstance(activity).containMusicList(data);
        if (containMusicList) {
            holder.view.setSelected(true);
            holder.view.setBackgroundResource(R.color.music_item_selected);
            holder.playImage.setVisibility(View.GONE);
            holder.playIndexText.setVisibility(View.VISIBLE);
            int index = MusicPlayListManager.getInstance(activity).getMusicIndex(data);
            if (index > 99) {
                holder.playIndexText.setText("99+");
            } else {
                holder.playIndexText.setText(Integer.toString(index));
            }

            isPlayMusic = MusicPlayListManager.getInstance(activity).isPlayMusic(data);
            if (isPlayMusic && MusicPlayListManager.getInstance(activity).isPlaying()) {
                holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_play));
                holder.artistText.setTextColor(activity.getResources().getColor(R.color.music_item_play));
            } else {
                holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_normal));
                holder.artistText.setTextColor(activity.getResources().getColor(R.color
                        .music_artist_item_normal));
            }
        } else {
            // Rows not in the play list go back to a white background with the play icon, since a
            // recycled row may still carry a number or highlight.
            holder.view.setSelected(false);
            holder.view.setBackgroundResource(com.nhn.android.welogin.R.color.white);
            holder.playImage.setImageResource(R.drawable.icon_play_normal);
            holder.playImage.setVisibility(View.VISIBLE);
            holder.playIndexText.setVisibility(View.GONE);
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_normal));
            holder.artistText.setTextColor(activity.getResources().getColor(R.color
                    .music_artist_item_normal));
        }
    }

    public interface OnMusicListItemClickListener {
        void onClickMusicItem(int position);
    }

    /**
     * Caches the view lookups from music_list_item so a recycled row doesn't call findViewById
     * again.
     */
    class MusicTotalItemHolder {

        public View view;
        public RelativeLayout frontView;
        public ImageView thumbnailImage;
        public ImageView playImage;
        public TextView playIndexText;
        public TextView titleText;
        public TextView artistText;
        public RelativeLayout titleLayout;
        public TextView groupTitleText;
        public TextView groupCountText;

        public MusicTotalItemHolder(View view) {
            this.view = view;
            this.frontView = (RelativeLayout)view.findViewById(R.id.music_collections_front_view);
            this.thumbnailImage = (ImageView)view.findViewById(R.id.music_collections_thumbnail_image);
            this.playImage = (ImageView)view.findViewById(R.id.music_collections_play_image);
            this.playIndexText = (TextView)view.findViewById(R.id.music_play_index_text);
            this.titleText = (TextView)view.findViewById(R.id.music_collections_title_text);
            this.artistText = (TextView)view.findViewById(R.id.music_collections_artist_text);
            this.titleLayout = (RelativeLayout)view.findViewById(R.id.music_collection_title);
            this.groupTitleText = (TextView)view.findViewById(R.id.music_title_text);
            this.groupCountText = (TextView)view.findViewById(R.id.music_count_text);
        }
    }
}
