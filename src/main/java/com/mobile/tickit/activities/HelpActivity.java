/*
 * Builds a fixed help screen of collapsible entries from string resources and shows it in an
 * expandable list. Eleven groups are created, each holding exactly one child item. They are added
 * to the list in numeric order, which is the order they appear on screen. The adapter receives
 * both the list view and the data.
 */
package com.mobile.tickit.activities;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.mobile.tickit.R;
import com.mobile.tickit.adapters.HelpExpandableListViewAdapter;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.models.ExpandableListViewChildItem;
import com.mobile.tickit.models.ExpandableListViewGroupItem;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
    /**
     * Looked up in onCreate and handed to the adapter along with the data.
     */
    private ExpandableListView mHelpExpandableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();

        mHelpExpandableListView = (ExpandableListView) findViewById(R.id.activity_help_expandable_list_view);

        // Group order in this list is the display order; each itemN pairs help_parent_N with
        // help_child_N, for example item3 holds help_parent_3 as its group text and help_child_3
        // as its only child.
        List<ExpandableListViewGroupItem> itemList = new ArrayList<>();
        ExpandableListViewGroupItem item1 = new ExpandableListViewGroupItem(getString(R.string.help_parent_1));
        // The child is added through getItems(), which relies on that method returning the group's
        // own list rather than a copy.
        item1.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_1)));
        ExpandableListViewGroupItem item2 = new ExpandableListViewGroupItem(getString(R.string.help_parent_2));
        item2.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_2)));
        ExpandableListViewGroupItem item3 = new ExpandableListViewGroupItem(getString(R.string.help_parent_3));
        item3.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_3)));
        ExpandableListViewGroupItem item4 = new ExpandableListViewGroupItem(getString(R.string.help_parent_4));
        item4.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_4)));
        ExpandableListViewGroupItem item5 = new ExpandableListViewGroupItem(getString(R.string.help_parent_5));
        item5.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_5)));
        ExpandableListViewGroupItem item6 = new ExpandableListViewGroupItem(getString(R.string.help_parent_6));
        item6.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_6)));
        ExpandableListViewGroupItem item7 = new ExpandableListViewGroupItem(getString(R.string.help_parent_7));
        item7.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_7)));
        ExpandableListViewGroupItem item8 = new ExpandableListViewGroupItem(getString(R.string.help_parent_8));
        item8.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_8)));
        ExpandableListViewGroupItem item9 = new ExpandableListViewGroupItem(getString(R.string.help_parent_9));
        item9.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_9)));
        ExpandableListViewGroupItem item10 = new ExpandableListViewGroupItem(getString(R.string.help_parent_10));
        item10.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_10)));
        ExpandableListViewGroupItem item11 = new ExpandableListViewGroupItem(getString(R.string.help_parent_11));
        item11.getItems().add(new ExpandableListViewChildItem(getString(R.string.help_child_11)));

        // Adding a new help entry means a new string pair, a new group and a new add call here in
        // the wanted position.
        itemList.add(item1);
        itemList.add(item2);
        itemList.add(item3);
        itemList.add(item4);
        itemList.add(item5);
        itemList.add(item6);
        itemList.add(item7);
        itemList.add(item8);
        itemList.add(item9);
        itemList.add(item10);
        itemList.add(item11);

        // The adapter gets this activity as context and the list view itself, in addition to the
        // eleven groups.
        mHelpExpandableListView.setAdapter(new HelpExpandableListViewAdapter(this, mHelpExpandableListView, itemList));
    }

    /**
     * Supplies this screen's layout for the base class hook.
     */
    @Override
    public void initializeContentView() {
        setContentView(R.layout.help_activity_layout);
    }
}
