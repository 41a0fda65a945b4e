/*
 * Robolectric tests for the contacts form, the help list and the about screen's images, each
 * screen reached through the app's menu. The contact test first checks that an incomplete form is
 * refused. It then checks that a complete form is sent, its reply is logged and the app returns to
 * search. The help test checks the adapter's groups, their answers and the colours for open and
 * closed groups. The about test checks that each image starts a view intent carrying its own link.
 */
package com.mobile.tickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mobile.tickit.activities.AboutActivity;
import com.mobile.tickit.activities.ContactsActivity;
import com.mobile.tickit.activities.HelpActivity;
import com.mobile.tickit.activities.SearchActivity;
import com.mobile.tickit.models.ExpandableListViewChildItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsHelpAboutTest {

    @Test
    public void contactFormNeedsEveryFieldThenReachesTheStandIn() throws Exception {
        Activity contacts = StartAndMenuTest.openFromMenu("Контакти", ContactsActivity.class);
        AccountTest.text(contacts, R.id.activity_contacts_edit_text_name, "Петя");
        AccountTest.text(contacts, R.id.activity_contacts_edit_text_email, "petya@example.com");
        AccountTest.text(contacts, R.id.activity_contacts_edit_text_phone, "0899111222");
        // The message field is still empty, so sending must be refused with the required-fields
        // toast.
        contacts.findViewById(R.id.activity_contacts_button_send).performClick();
        assertEquals(contacts.getString(R.string.required_fields), ShadowToast.getTextOfLatestToast());

        AccountTest.text(contacts, R.id.activity_contacts_edit_text_message, "Има ли места за колело?");
        contacts.findViewById(R.id.activity_contacts_button_send).performClick();
        // Idles so the sending task's result runs on the main thread before the toast, log and
        // next intent are read.
        AppDriver.idle();

        assertEquals(contacts.getString(R.string.contact_send_information), ShadowToast.getTextOfLatestToast());
        // The first log entry under that tag must contain the reply's received flag set to true.
        assertTrue(ShadowLog.getLogsForTag("TRAVELCO").get(0).msg.contains("\"received\":true"));
        // After a successful send, the app moves on to the search screen.
        assertEquals(SearchActivity.class.getName(), AppDriver.nextStartedClass());
    }

    @Test
    public void helpGroupsOpenToTheirAnswers() throws Exception {
        Activity help = StartAndMenuTest.openFromMenu("Помощ", HelpActivity.class);
        ExpandableListView list = help.findViewById(R.id.activity_help_expandable_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // There are eleven help questions, and the first child of each group must be the answer
        // string with the same number.
        assertEquals(11, adapter.getGroupCount());
        int[] answers = {R.string.help_child_1, R.string.help_child_2, R.string.help_child_3, R.string.help_child_4,
                R.string.help_child_5, R.string.help_child_6, R.string.help_child_7, R.string.help_child_8,
                R.string.help_child_9, R.string.help_child_10, R.string.help_child_11};
        for (int group = 0; group < 11; group++) {
            assertEquals(help.getString(answers[group]), ((ExpandableListViewChildItem) adapter.getChild(group, 0)).getText());
        }

        // The adapter reads the expanded state from the list itself, so the group is expanded on
        // the list before its row is bound.
        list.expandGroup(2);
        // Passing null as convertView forces a fresh inflate. The cast expects the group layout's
        // root to be the TextView itself.
        TextView open = (TextView) adapter.getGroupView(2, true, null, list);
        TextView closed = (TextView) adapter.getGroupView(3, false, null, list);
        assertEquals(help.getString(R.string.help_parent_3), open.getText().toString());
        assertEquals(help.getColor(R.color.activity_help_group_item_text_active), open.getCurrentTextColor());
        assertEquals(help.getColor(R.color.activity_help_group_item_text_inactive), closed.getCurrentTextColor());
        assertEquals(help.getString(R.string.help_child_3),
                ((TextView) adapter.getChildView(2, 0, true, null, list)).getText().toString());
    }

    @Test
    public void aboutImagesOpenTheirLinks() throws Exception {
        Activity about = StartAndMenuTest.openFromMenu("За нас", AboutActivity.class);
        int[] images = {R.id.activity_about_facebook, R.id.activity_about_twitter, R.id.activity_about_linkedin};
        String[] links = {"https://facebook.com/travelco", "https://twitter.com/travelco", "https://www.linkedin.com/company/travelco"};
        for (int i = 0; i < images.length; i++) {
            View image = about.findViewById(images[i]);
            image.performClick();
            // Reading the next started intent also takes it off the queue, so each loop step sees
            // only the intent from its own image.
            Intent browser = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(links[i], browser.getDataString());
        }
    }
}
