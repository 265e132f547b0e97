/*
 * Lists the programs held by UpdateHelper as expandable cards. onCreate loads four asset typefaces
 * into fields and styles the action bar. onResume then rebuilds the whole card list each time the
 * screen returns, so the list shows the current PRInfo data. Each card has an expand section with
 * the program details and listeners that swap its arrow image as it opens and closes.
 */
package com.gallenex.mymohid.PR;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallenex.mymohid.CustomCards.ProgramCard;
import com.gallenex.mymohid.R;
import com.gallenex.mymohid.UpdateHelper;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.Iterator;

//--------------------------------------------------------
public class ProgramActivity extends AppCompatActivity {
    /**
     * These are filled in onCreate and used later when cards are built, so initializeProgramsUI
     * must not run before onCreate.
     */
    private Typeface robotoCond, robotoCondB, robotoThin, robotoMed ;
    //--------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programs_layout);
        robotoCond = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
        robotoCondB = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
        robotoThin = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        robotoMed = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");

        //initialize actionbar
        getSupportActionBar().setTitle("Programs");
        // The standard back arrow is tinted with the accent colour before being set as the up
        // indicator.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }
    //--------------------------------------------------------
    private void initializeProgramsUI() {
        ArrayList<Card> cards = new ArrayList<>();
        UpdateHelper uh = UpdateHelper.getInstance(this);
        ArrayList<PRInfo> progInfoList = uh.getPrInfoList();
        Iterator<PRInfo> itr = progInfoList.iterator();

        // With an empty list no adapter is set, so the list view keeps whatever adapter it already
        // had.
        if (!progInfoList.isEmpty()){
            while (itr.hasNext()){
                PRInfo pr = itr.next();
                String pHeader = pr.prog_title;
                // The collapsed card shows the program title in the condensed regular font. The
                // expand section carries the full PRInfo with bold condensed headings.
                ProgramCard card = new ProgramCard(this, R.layout.program_card_layout);
                card.pHeader = pHeader;
                card.progInfo = pr;
                card.headerFont = robotoCond;
                CustomExpandCard expand = new CustomExpandCard(this);
                expand.progDetails = pr;
                expand.headingsFont = robotoCondB;
                card.addCardExpand(expand);
                // A tap anywhere on the card toggles expansion, and the tapped view is not
                // highlighted.
                ViewToClickToExpand viewToClickToExpand =
                        ViewToClickToExpand.builder()
                                .highlightView(false)
                                .setupCardElement(ViewToClickToExpand.CardElementUI.CARD);
                card.setViewToClickToExpand(viewToClickToExpand);
                card.setOnExpandAnimatorStartListener(new Card.OnExpandAnimatorStartListener() {
                    @Override
                    public void onExpandStart(Card card) {
                        // The card's own arrow points down while expanded and right while collapsed.
                        ((ImageView) card.getCardView().findViewById(R.id.prgExpandBtn)).setImageResource(R.drawable.arrow_red_down);
                    }
                });
                // On collapse the arrow goes back to pointing right, matching the expand listener
                // above.
                card.setOnCollapseAnimatorStartListener(new Card.OnCollapseAnimatorStartListener() {
                    @Override
                    public void onCollapseStart(Card card) {
                        ((ImageView) card.getCardView().findViewById(R.id.prgExpandBtn)).setImageResource(R.drawable.arrow_red_right);
                    }
                });
                cards.add(card);
            }
            // A new adapter replaces the old one on every resume, so cards from an earlier pass
            // are dropped.
            CardArrayAdapter cAdapter = new CardArrayAdapter(this, cards);
            CardListView myList = (CardListView) findViewById(R.id.myList);
            // If the layout has no myList view, the cards are built but never shown.
            if (myList != null) {
                myList.setAdapter(cAdapter);
            }
        }
    }
    //--------------------------------------------------------
    private void toggleHeaderBtn(CardHeader header) {
        // Only the down arrow becomes up; any other drawable, including the right arrow, becomes
        // down.
        int prevId = header.getOtherButtonDrawable();
        if (prevId == R.drawable.arrow_red_down){
            header.setOtherButtonDrawable(R.drawable.arrow_red_up);
        } else {
            header.setOtherButtonDrawable(R.drawable.arrow_red_down);
        }
    }

    //--------------------------------------------------------
    @Override
    public void onResume(){
        super.onResume();
        // The list is rebuilt here rather than in onCreate, so returning to the screen picks up
        // data refreshed elsewhere.
        initializeProgramsUI();
    }
    //--------------------------------------------------------
}
