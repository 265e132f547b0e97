// Stand-in for the card list library's expandable part: a layout bound in setupInnerViewElements.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class CardExpand extends Card {
    public CardExpand(Context context, int innerLayout) {
        super(context, innerLayout);
    }
}
