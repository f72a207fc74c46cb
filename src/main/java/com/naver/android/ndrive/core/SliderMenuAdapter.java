/*
 * Supplies the rows of an animated expandable slider menu from the group list that
 * SliderMenuBuilder.build() returns when the adapter is constructed. Group and child rows are
 * inflated from the layout resource ids passed in. Each row keeps a holder of its views in its
 * tag, so a reused row is rebound without searching its views again. On every bind, the
 * highlighted row is chosen from the last group and child ids read from AppPreferences, with
 * different rules when NDriveConfig.isNaver() is true. The lookup methods translate between menu
 * ids, list positions and activity class names, and setGroupArrowType changes shared item state
 * and redraws.
 */
package com.naver.android.ndrive.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.ui.widget.AnimatedExpandableListView;
import com.naver.android.ndrive.ui.widget.CheckableLinearLayout;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class SliderMenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private static final String TAG = SliderMenuAdapter.class.getSimpleName();

    /**
     * Built once in the constructor. List order is display order and differs from group ids, so
     * every lookup by id scans the whole list.
     */
    private ArrayList<SliderMenuBuilder.GroupItem> items;

    /**
     * Views found once when a group row is inflated, then kept in the row's tag so later binds
     * reuse them.
     */
    private class GroupHolder {
        CheckableLinearLayout layout;
        ImageView iconImage;
        TextView titleText;
        ImageView newImage;
        ImageView arrowImage;
    }

    /**
     * Child-row counterpart of GroupHolder. badgeCountText carries the numeric badge.
     */
    private class ChildHolder {
        CheckableLinearLayout layout;
        ImageView iconImage;
        TextView titleText;
        TextView badgeCountText;
    }

    private final LayoutInflater inflater;
    private int groupItemResourceId;
    private int childItemResourceId;
    private Context context;
	
	/**
	 * The menu is built here from current preferences. Badge counts and user flags that change
	 * later are not seen until a new adapter is created.
	 */
	public SliderMenuAdapter(Context context, int groupItemResourceId, int childItemResourceId) {
        this.context = context;
        this.groupItemResourceId = groupItemResourceId;
        this.childItemResourceId = childItemResourceId;
        inflater = LayoutInflater.from(context);

        SliderMenuBuilder menu = new SliderMenuBuilder(context);
        items = menu.build();
	}

    /**
     * Returns the child whose group id and child id both match, or null. Both ids are needed
     * because child ids repeat across groups: MENU_CHILD_PHOTO_MY and MENU_CHILD_FOLDER_MY are
     * both 0.
     */
    public SliderMenuBuilder.ChildItem getChildById(int groupId, int childId) {
        SliderMenuBuilder.ChildItem childItem = null;
        for (SliderMenuBuilder.GroupItem groupItem : items) {
            if (groupItem.id != groupId) {
                continue;
            }
            for (SliderMenuBuilder.ChildItem child : groupItem.childItems) {
                if (child.id == childId) {
                    childItem = child;
                    break;
                }
            }

            // Stops at the first group that holds the child. If it is not found, the scan goes on
            // to any later group with the same id.
            if (childItem != null) {
                break;
            }
        }

        return childItem;
    }

	@Override
	public SliderMenuBuilder.ChildItem getChild(int groupPosition, int childPosition) {
        SliderMenuBuilder.GroupItem groupItem = items.get(groupPosition);
		return groupItem.childItems.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();

            // Inflated with attachToRoot false because the list view adds the row itself. Passing
            // parent still lets the root's layout params apply.
            convertView = inflater.inflate(childItemResourceId, parent, false);
            convertView.setTag(holder);
            holder.layout = (CheckableLinearLayout) convertView.findViewById(R.id.gnb_child_layout);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.gnb_child_icon_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.gnb_child_title_text);
            holder.badgeCountText = (TextView) convertView.findViewById(R.id.gnb_child_badge_count_text);

        } else {
            holder = (ChildHolder) convertView.getTag();
        }

		SliderMenuBuilder.ChildItem childItem = getChild(groupPosition, childPosition);
        // Only the Naver build marks a child as checked, and only when both stored ids match,
        // since a child id alone is ambiguous across groups.
        if (NDriveConfig.isNaver()) {
            int lastGroupid = AppPreferences.getInstance(context).getLastGroupId();
            int lastChildId = AppPreferences.getInstance(context).getLastChildId();
            if (lastGroupid == childItem.groupId && lastChildId == childItem.id) {
                holder.layout.setChecked(true);
            } else {
                holder.layout.setChecked(false);
            }
        }
        // The child layout may have no icon view, hence the null check.
        if (holder.iconImage != null) {
            holder.iconImage.setImageResource(childItem.icon);
        }
        holder.titleText.setText(childItem.title);

		// Zero or negative counts hide the badge. A count of 3 is shown as the text "3".
		if (childItem.badgeCount > 0) {
        	holder.badgeCountText.setText(childItem.badgeCount + "");
        	holder.badgeCountText.setVisibility(View.VISIBLE);
		} else {
			holder.badgeCountText.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		SliderMenuBuilder.GroupItem groupItem = items.get(groupPosition);
		return groupItem.childItems.size();
	}

    /**
     * Returns the first group with this id, or null when none matches.
     */
    public SliderMenuBuilder.GroupItem getGroupById(int groupId) {
        SliderMenuBuilder.GroupItem groupItem = null;
        for(SliderMenuBuilder.GroupItem item: items) {
            if (item.id == groupId) {
                groupItem = item;
                break;
            }
        }
        return groupItem;
    }

	@Override
	public SliderMenuBuilder.GroupItem getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return items.get(groupPosition).id;
	}

    /**
     * Maps an activity class name to the id of the group that opens it, either directly or through
     * one of its children. Returns -1 for null or empty input, or when nothing matches. For
     * example, in the Naver build PhotoActivity's name matches the first photo child and yields
     * MENU_GROUP_PHOTO (0).
     */
    public int getGroupId(String lastActivity) {
        int groupId = -1;
        if (StringUtils.isEmpty(lastActivity)) {
            return groupId;
        }

        for(SliderMenuBuilder.GroupItem item: items) {
            if (item.clazz != null) {
                // A match on the group itself breaks out of the outer loop, so this group's
                // children and all later groups are not checked.
                if (lastActivity.equals(item.clazz.getName())) {
                    groupId = item.id;
                    break;
                }
            }

            for (SliderMenuBuilder.ChildItem childItem : item.childItems) {
                if (childItem.clazz == null) {
                    continue;
                }

                if (lastActivity.equals(childItem.clazz.getName())) {
                    groupId = item.id;
                    return groupId;
                }
            }
        }

        return groupId;
    }

    /**
     * Position of the group with this id, or -1 if none has it. In the Naver build,
     * MENU_GROUP_VIDEO (12) is at position 1.
     */
    public int getGroupPosition(int groupId) {
        int groupPosition = -1;
        for (int i=0; i<items.size();i++) {
            if (items.get(i).id == groupId) {
                groupPosition = i;
                break;
            }
        }

        return groupPosition;
    }

    public int getGroupArrowType(int groupPosition) {
        SliderMenuBuilder.GroupItem item = items.get(groupPosition);
        return item.arrowType;
    }

    /**
     * Groups with ARROW_TYPE_NONE keep no arrow. Any other type, including RIGHT, is set to OPEN
     * or CLOSE. notifyDataSetChanged makes getGroupView draw the new arrow.
     */
    public void setGroupArrowType(int groupPosition, boolean isOpen) {
        SliderMenuBuilder.GroupItem item = items.get(groupPosition);
        if (item.arrowType == SliderMenuBuilder.ARROW_TYPE_NONE) {
            return;
        }

        if (isOpen) {
            item.arrowType = SliderMenuBuilder.ARROW_TYPE_OPEN;
        } else {
            item.arrowType = SliderMenuBuilder.ARROW_TYPE_CLOSE;
        }

        notifyDataSetChanged();
    }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();

            convertView = inflater.inflate(groupItemResourceId, parent, false);
            convertView.setTag(holder);
            holder.layout = (CheckableLinearLayout) convertView.findViewById(R.id.gnb_group_layout);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.gnb_group_icon_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.gnb_group_title_text);
            holder.newImage = (ImageView) convertView.findViewById(R.id.gnb_group_new_image);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.gnb_group_arrow_image);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

		SliderMenuBuilder.GroupItem groupItem = getGroup(groupPosition);

        // In the Naver build, only arrowless groups can be checked, so the expandable photo and
        // folder groups are never highlighted and their children carry the highlight instead.
        // Other builds check any group whose id matches the stored one.
        if (NDriveConfig.isNaver()) {
            int lastGroupid = AppPreferences.getInstance(context).getLastGroupId();
            if (lastGroupid == groupItem.id && groupItem.arrowType == SliderMenuBuilder.ARROW_TYPE_NONE) {
                holder.layout.setChecked(true);
            } else {
                holder.layout.setChecked(false);
            }
        } else {
            int lastGroupid = AppPreferences.getInstance(context).getLastGroupId();
            if (lastGroupid == groupItem.id) {
                holder.layout.setChecked(true);
            } else {
                holder.layout.setChecked(false);
            }
        }

        if (holder.iconImage != null) {
            // A negative icon, such as the -1 every Naver group uses, hides the icon view rather
            // than loading a resource.
            if (groupItem.icon < 0) {
                holder.iconImage.setVisibility(View.GONE);
            } else {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(groupItem.icon);
            }
        }
        holder.titleText.setText(groupItem.title);

        if (groupItem.isNew) {
            holder.newImage.setVisibility(View.VISIBLE);
        } else {
            holder.newImage.setVisibility(View.GONE);
        }

        int arrowUpId = R.drawable.icon_arrow_up;
        int arrowDownId = R.drawable.icon_arrow_down;
        // The Naver build uses smaller up and down arrows, while the right arrow is the same in
        // both builds.
        if (NDriveConfig.isNaver()) {
            arrowUpId = R.drawable.icon_small_arrow_up;
            arrowDownId = R.drawable.icon_small_arrow_down;
        }

        // An arrow type outside the four constants leaves the arrow view as it was.
        switch(groupItem.arrowType) {
            case SliderMenuBuilder.ARROW_TYPE_NONE:
                holder.arrowImage.setVisibility(View.GONE);
                break;
            case SliderMenuBuilder.ARROW_TYPE_RIGHT:
                holder.arrowImage.setImageResource(R.drawable.icon_arrow_right);
                holder.arrowImage.setVisibility(View.VISIBLE);
                break;
            case SliderMenuBuilder.ARROW_TYPE_OPEN:
                holder.arrowImage.setImageResource(arrowUpId);
                holder.arrowImage.setVisibility(View.VISIBLE);
                break;
            case SliderMenuBuilder.ARROW_TYPE_CLOSE:
                holder.arrowImage.setImageResource(arrowDownId);
                holder.arrowImage.setVisibility(View.VISIBLE);
                break;
        }

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
