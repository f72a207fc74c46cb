/*
 * Supplies list rows for the members an album is shared with: each row shows the member's profile
 * image, loaded through Glide with a center crop and a loading placeholder, a marker image for a
 * member flagged as master, and the nickname. The list is held by reference and replaced through
 * setItems. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.naver.android.ndrive.ui.photo.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumShareMember;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class AlbumMemberAdapter extends BaseAdapter {
    private static final String TAG = AlbumMemberAdapter.class.getSimpleName();

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Null is treated as an empty list by getCount and getItem.
     */
    private ArrayList<PhotoAlbumShareMember> items;

    public AlbumMemberAdapter(Context context, ArrayList<PhotoAlbumShareMember> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }


    /**
     * Swaps the whole list and notifies observers, so the list view asks again for the count and
     * every row.
     */
    public void setItems(ArrayList<PhotoAlbumShareMember> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PhotoAlbumShareMember getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_album_member_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.photo_album_member_thumbnail_image);
            holder.masterImage = (ImageView) convertView.findViewById(R.id.photo_album_member_master_image);
            holder.nickNameText = (TextView) convertView.findViewById(R.id.photo_album_member_nickname_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoAlbumShareMember item = getItem(position);

        if (item != null) {
            Glide.with(context).load(item.getProfileImageUrl())
                    .centerCrop().placeholder(R.drawable.img_loading_photo_thum).into(holder.thumbnailImage);

            // Only the exact string "Y" shows the master marker; any other value, null included,
            // sets GONE, so a recycled row never keeps a stale marker.
            if ("Y".equals(item.getMasterYN())) {
                holder.masterImage.setVisibility(View.VISIBLE);
            } else {
                holder.masterImage.setVisibility(View.GONE);
            }

            holder.nickNameText.setText(item.getNickName());
        }

        return  convertView;
    }

    private class ViewHolder {
        ImageView thumbnailImage;
        ImageView masterImage;
        TextView nickNameText;
    }
}
