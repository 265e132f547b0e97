/*
 * Checks the announcement screen and stack using the data loaded by firstStart: cards show newest
 * first with their dates, and the stack keeps only the newest ten. card asks the list's adapter
 * for the view at a position and reads one TextView from it.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallenex.mymohid.Announcements.AnnouncementActivity;
import com.gallenex.mymohid.Announcements.AnnouncementInfo;

import java.util.Stack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AnnouncementTest extends AppTestBase {

    private static String card(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh view for that position.
        View card = list.getAdapter().getView(position, null, list);
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void announcementsShowNewestFirst() throws Exception {
        firstStart();
        AnnouncementActivity screen = open(AnnouncementActivity.class, new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class));
        ListView list = screen.findViewById(R.id.announceList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Parking lot closed Saturday for repairs", card(list, 0, R.id.announceTxt));
        // The first card is expected to show the date stored with the newest announcement.
        assertEquals("12/15/2026", card(list, 0, R.id.announceDateTxt));
        assertEquals("Food drive this weekend : bring canned goods", card(list, 1, R.id.announceTxt));
        // After turn(screen), announce_container is expected to hold exactly one child view.
        assertEquals(1, ((ViewGroup) turn(screen).findViewById(R.id.announce_container)).getChildCount());
    }

    @Test
    public void stackKeepsTheNewestTen() throws Exception {
        firstStart();
        UpdateHelper uh = UpdateHelper.getInstance(RuntimeEnvironment.getApplication());
        // Twelve pushes on top of the three synced entries: the cap of ten keeps "News 3" to "News
        // 12" and drops every older entry, with "News 12" on top.
        for (int i = 1; i <= 12; i++) uh.pushAnnouncement(new AnnouncementInfo("News " + i, "12/17/2026"));
        Stack<AnnouncementInfo> stack = uh.getAnnouncementStack();
        assertEquals(10, stack.size());
        assertEquals("News 12", stack.peek().getDescription());
        assertEquals("News 3", stack.get(0).getDescription());
        AnnouncementActivity screen = open(AnnouncementActivity.class, new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class));
        ListView list = screen.findViewById(R.id.announceList);
        // All ten stored announcements appear as cards, with the last one pushed shown first.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("News 12", card(list, 0, R.id.announceTxt));
    }
}
