/*
 * Builds the home screen's announcement list. onCreateView inflates the layout and keeps its root,
 * and onResume calls initializeAnnouncements, which reads UpdateHelper's announcement stack and
 * binds one card per entry to the list. The stack is walked from its top index down, so the most
 * recently pushed entry becomes the first card, and the walk stops once MyMV.ANNOUNCEMENT_LIMIT
 * cards exist. HomeActivity also calls initializeAnnouncements directly, so the method needs
 * rootView set and an attached activity; it must not run before onCreateView.
 */
package com.gallenex.mymohid.Announcements;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gallenex.mymohid.CustomCards.AnnouncementCard;
import com.gallenex.mymohid.R;
import com.gallenex.mymohid.UpdateHelper;
import com.gallenex.mymohid.Utils.MyMV;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * One AnnouncementCard per stored announcement, newest (top of the stack) first.
 */
public class AnnouncementHomeScreenFragment extends Fragment {

    /**
     * Null until onCreateView runs; initializeAnnouncements looks up the list through it.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.announcement_home_fragment, container, false);
        return rootView;
    }

    public void initializeAnnouncements() {
        // Loaded once per rebuild and the same Typeface is given to every card.
        Typeface announcementFont = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
        Stack<AnnouncementInfo> stack = UpdateHelper.getInstance(getActivity()).getAnnouncementStack();
        ArrayList<Card> cards = new ArrayList<>();
        // i starts at the top of the stack (size - 1) and counts down; with five stored entries
        // and a limit of 3, cards come from indices 4, 3 and 2 and the two oldest are left out. An
        // empty stack skips the loop and an empty adapter is set.
        for (int i = stack.size() - 1; i >= 0 && cards.size() < MyMV.ANNOUNCEMENT_LIMIT; i--) {
            AnnouncementCard card = new AnnouncementCard(getActivity());
            card.announcement = stack.get(i).getDescription();
            card.date = stack.get(i).getDate();
            card.announcementFont = announcementFont;
            cards.add(card);
        }
        ((CardListView) rootView.findViewById(R.id.announceList)).setAdapter(new CardArrayAdapter(getActivity(), cards));
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeAnnouncements();
    }
}
