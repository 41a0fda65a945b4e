/*
 * Feeds an ExpandableListView from a list of group items, where each group gives one question row
 * and its children give the answer rows. Group and child positions index straight into that list
 * and into each group's items. Row views are inflated only when no recycled view is offered, and
 * their text and colour are set again on every bind. A group's colour comes from the expanded
 * state of the list widget passed in, so that widget must be the one this adapter is attached to.
 */
package com.mobile.tickit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mobile.tickit.R;
import com.mobile.tickit.models.ExpandableListViewGroupItem;

import java.util.List;

/**
 * Help questions as groups, each opening to its answers. An open group's text takes the active
 * colour.
 */
public class HelpExpandableListViewAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Each group row's colour depends on this widget's expanded state when the row is bound.
	 */
	private final ExpandableListView mExpandableListView;
	/**
	 * Kept by reference, so positions the list asks for must be valid indexes into this list and
	 * into each group's items.
	 */
	private final List<ExpandableListViewGroupItem> mGroups;

	public HelpExpandableListViewAdapter(Context context,
			ExpandableListView expandableListView,
			List<ExpandableListViewGroupItem> groups) {
		mInflater = LayoutInflater.from(context);
		mExpandableListView = expandableListView;
		mGroups = groups;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only inside one group, because the first child of every group gets
		// 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row still holds the text and colour of another group, so both are set below
		// on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.help_layout_group_item, parent, false);
		}
		TextView text = (TextView) convertView
				.findViewById(R.id.activity_help_expandable_list_view_group);
		text.setText(mGroups.get(groupPosition).getText());
		// For example, after expandGroup(2) is called on the list, group 2 binds with the active
		// colour and group 3 binds with the inactive colour.
		int color = mExpandableListView.isGroupExpanded(groupPosition) ? R.color.activity_help_group_item_text_active
				: R.color.activity_help_group_item_text_inactive;
		text.setTextColor(convertView.getResources().getColor(color));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.help_layout_child_item, parent, false);
		}
		TextView text = (TextView) convertView
				.findViewById(R.id.activity_help_expandable_list_view_child);
		text.setText(mGroups.get(groupPosition).getItems().get(childPosition).getText());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answers are for display only, so child rows cannot be selected.
		return false;
	}
}
