/*
 * Draws each row of a music list from a MusicItemFetcher, which supplies items, check state,
 * upload state and thumbnail URLs by position. getView reuses a MusicTotalItemHolder kept on each
 * row view. A row whose item isn't loaded yet asks the fetcher to load that position and is drawn
 * blank. A loaded row may show a group header chosen by sortType, then is drawn by drawEditView or
 * drawNormalView depending on the list mode. Normal drawing asks the MusicPlayListManager
 * singleton whether the item is in the play list, at which index, and whether it is playing now.
 */
package com.naver.android.ndrive.ui.music;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.music.MusicItemFetcher;
import com.naver.android.ndrive.data.model.music.MusicPropStat;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

/**
 * 
 * 음악 전체에 관련된 리스트 아답터
 *
 */
public class MusicListAdapter extends BaseAdapter {
	
	private static final String TAG = MusicListAdapter.class.getSimpleName();
	
	private final BaseActivity activity;
	private final LayoutInflater inflater;
	
	private MusicItemFetcher itemFetcher;
	
	private boolean isTotalSelected = false;
	
	/**
	 * One of SORT_NONE, SORT_ARTIST or SORT_ALBUM; it picks whether the group header shows an
	 * item's artist or its album.
	 */
	private int sortType = SORT_NONE;
	
	public static final int SORT_NONE = 0;
	public static final int SORT_ARTIST = 1;
	public static final int SORT_ALBUM = 2;
	
	/**
	 * Changing this through setListMode doesn't redraw; the caller must call notifyDataSetChanged
	 * afterward for rows to switch between edit and normal drawing.
	 */
	private ListMode mode = ListMode.NORMAL;
	
	public MusicListAdapter(BaseActivity activity) {
		this(activity, SORT_NONE);
	}
	
	public MusicListAdapter(BaseActivity activity, int sortType) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.sortType = sortType;
	}

	/**
	 * Notifies so the list re-reads getCount from the new fetcher.
	 */
	public void setFetcher(MusicItemFetcher fetcher) {
		this.itemFetcher = fetcher;
		notifyDataSetChanged();
	}

	public boolean isTotalSelected() {
		return isTotalSelected;
	}

	public void setTotalSelected(boolean isTotalSelected) {
		this.isTotalSelected = isTotalSelected;
	}

	/**
	 * With no fetcher the list is empty, so getView never runs and never reaches its fetcher
	 * calls, which assume a fetcher is set.
	 */
	@Override
	public int getCount() {
		return (itemFetcher == null) ? 0 : itemFetcher.getItemCount();
	}

	@Override
	public MusicPropStat getItem(int position) {
		return (itemFetcher == null) ? null : itemFetcher.getItem(position);
	}

	/**
	 * The row position doubles as the id, so ids change when items shift.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public ListMode getListMode() {
		return mode;
	}

	public void setListMode(ListMode mode) {
		this.mode = mode;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		MusicTotalItemHolder holder;
		
		// Child views are looked up once per inflated row view; recycled views reuse the holder
		// kept in their tag.
		if(view == null) {
			view = inflater.inflate(R.layout.music_list_item, parent, false);
			holder = new MusicTotalItemHolder(view);
			view.setTag(holder);
		} else {
			holder = (MusicTotalItemHolder) view.getTag();
		}
		
		final MusicPropStat item = getItem(position);
		
		// A null item means the fetcher hasn't loaded this position yet, so a fetch is requested
		// for it and every part of the row is reset, keeping a recycled view from showing an
		// earlier item's data.
		if(item == null) {
			itemFetcher.fetch(activity, position);
			
			holder.view.setSelected(false);
			holder.view.setBackgroundResource(com.nhn.android.welogin.R.color.white);
			holder.thumbnailImage.setImageResource(R.drawable.img_music_thumbnail_no_img);
			holder.playImage.setImageResource(R.drawable.icon_play_normal);
			holder.playIndexText.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);
			
			holder.titleText.setText(null);
			holder.artistText.setText(null);
			
		} else {
			
			// Only items with a positive item count carry a group header; its text is the artist
			// or album for the matching sort type, with a "no info" string when that field is
			// empty.
			if(item.getItemCnt() > 0) {
				holder.titleLayout.setVisibility(View.VISIBLE);

				String keyName = null;
				if(sortType == SORT_ARTIST) {
					keyName = item.getArtist();
				} else if(sortType == SORT_ALBUM) {
					keyName = item.getAlbum();
				}
				
				if(StringUtils.isEmpty(keyName)) {
					if(sortType == SORT_ARTIST) {
						holder.groupTitleText.setText(activity.getString(R.string.music_no_info_artist));
					} else if(sortType == SORT_ALBUM) {
						holder.groupTitleText.setText(activity.getString(R.string.music_no_info_album));
					}

				} else {
					holder.groupTitleText.setText(keyName);
				}
				// The count string resource holds HTML, so it is parsed before display.
				holder.groupCountText.setText(Html.fromHtml(activity.getString(R.string.music_group_count, item.getItemCnt())));
				
			} else {
				holder.titleLayout.setVisibility(View.GONE);
			}
			
			if(mode == ListMode.EDIT) {
				drawEditView(holder, item, position);
			} else {
				drawNormalView(holder, item);
			}
			
			// 준비중 이미지 없음.
			if(ItemProperties.UploadStatus.isUploading(itemFetcher.getUploadStatus(position))) {
			}
			
			// Glide loads the thumbnail at the given size key and shows the no-image placeholder
			// until it arrives.
			if(ItemProperties.ThumbnailYN.hasThumbnail(itemFetcher.getThumbnail(position))) {
				Glide.with(activity)
					 .load(itemFetcher.getThumbnailUrl(activity, position, "m1280_1280_2"))
					 .centerCrop()
					 .placeholder(R.drawable.img_music_thumbnail_no_img)
					 .into(holder.thumbnailImage);

			} else {
				// Clearing cancels any load still pending for this recycled ImageView, so a late
				// result can't replace the placeholder with another item's image.
				Glide.clear(holder.thumbnailImage);
				holder.thumbnailImage.setImageResource(R.drawable.img_music_thumbnail_no_img);
			}
			
			// Without a title the last path segment of href is shown, e.g. "/music/song.mp3" gives
			// "song.mp3".
			if(StringUtils.isNotEmpty(item.getTitle())) {
				holder.titleText.setText(item.getTitle());
			} else {
				holder.titleText.setText(FilenameUtils.getName(item.getHref()));
			}
			holder.artistText.setText(item.getArtist());
		}

		return view;
	}
	
	/**
	 * Edit rows always show the check icon and hide the play index; text colors are reset to
	 * normal in both branches because a recycled view may still carry the play color set by
	 * drawNormalView.
	 */
	private void drawEditView(MusicTotalItemHolder holder, MusicPropStat item, int position) {
		holder.playImage.setVisibility(View.VISIBLE);
		holder.playIndexText.setVisibility(View.GONE);
		
		if(itemFetcher.isChecked(position)) {
			holder.view.setSelected(true);
			holder.view.setBackgroundResource(R.color.music_item_selected);
			holder.playImage.setImageResource(R.drawable.icon_pop_check_on);
			holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_normal));
			holder.artistText.setTextColor(activity.getResources().getColor(R.color.music_artist_item_normal));
		} else {
			holder.view.setSelected(false);
			holder.view.setBackgroundResource(com.nhn.android.welogin.R.color.white);
			holder.playImage.setImageResource(R.drawable.btn_edit_check_default);
			holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_normal));
			holder.artistText.setTextColor(activity.getResources().getColor(R.color.music_artist_item_normal));
		}
		
	}
	
	/**
	 * Rows of items in the current play list get the selected background and their play-list index
	 * in place of the play icon; all other rows get the default look.
	 */
	private void drawNormalView(MusicTotalItemHolder holder, MusicPropStat item) {
		boolean containMusicList = MusicPlayListManager.getInstance(activity).containMusicList(item);
		if(containMusicList) {
			
			holder.view.setSelected(true);
			holder.view.setBackgroundResource(R.color.music_item_selected);
			holder.playImage.setVisibility(View.GONE);
			holder.playIndexText.setVisibility(View.VISIBLE);

			int index = MusicPlayListManager.getInstance(activity).getMusicIndex(item);
			// The index text is capped: an index of 120 shows "99+", an index of 42 shows "42".
			if(index > 99) {
				holder.playIndexText.setText("99+");
			} else {
				holder.playIndexText.setText(Integer.toString(index));
			}
			
			boolean isPlayMusic = MusicPlayListManager.getInstance(activity).isPlayMusic(item);
			// The play color applies only when this item is the current one and the player is
			// playing; a paused current item keeps the normal colors.
			if(isPlayMusic && MusicPlayListManager.getInstance(activity).isPlaying()) {
				holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_play));
				holder.artistText.setTextColor(activity.getResources().getColor(R.color.music_item_play));
			} else {
				holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_normal));
				holder.artistText.setTextColor(activity.getResources().getColor(R.color.music_artist_item_normal));
			}
		} else {
			holder.view.setSelected(false);
			holder.view.setBackgroundResource(com.nhn.android.welogin.R.color.white);
			holder.playImage.setImageResource(R.drawable.icon_play_normal);
			holder.playImage.setVisibility(View.VISIBLE);
			holder.playIndexText.setVisibility(View.GONE);
			holder.titleText.setTextColor(activity.getResources().getColor(R.color.music_item_normal));
			holder.artistText.setTextColor(activity.getResources().getColor(R.color.music_artist_item_normal));
		}
	}

	/**
	 * Holds a row's child views so getView skips repeated findViewById lookups.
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

			frontView = (RelativeLayout) view.findViewById(R.id.music_collections_front_view);
			thumbnailImage = (ImageView) view.findViewById(R.id.music_collections_thumbnail_image);
			playImage = (ImageView) view.findViewById(R.id.music_collections_play_image);
			playIndexText = (TextView) view.findViewById(R.id.music_play_index_text);
			titleText = (TextView) view.findViewById(R.id.music_collections_title_text);
			artistText = (TextView) view.findViewById(R.id.music_collections_artist_text);

			titleLayout = (RelativeLayout) view.findViewById(R.id.music_collection_title);
			groupTitleText = (TextView) view.findViewById(R.id.music_title_text);
			groupCountText = (TextView) view.findViewById(R.id.music_count_text);
		}
	}
	
	/**
	 * Callback that receives the clicked row position.
	 */
	public interface OnMusicListItemClickListener {
		public void onClickMusicItem(int position);
	}
}
