// Stand-in for the card list library's expand trigger: a given view, or else the whole card.
package it.gmariotti.cardslib.library.internal;

import android.view.View;

public class ViewToClickToExpand {

    public enum CardElementUI { CARD }

    View view;

    public static ViewToClickToExpand builder() {
        return new ViewToClickToExpand();
    }

    public ViewToClickToExpand highlightView(boolean highlight) {
        return this;
    }

    public ViewToClickToExpand setupView(View view) {
        this.view = view;
        return this;
    }

    public ViewToClickToExpand setupCardElement(CardElementUI element) {
        view = null;
        return this;
    }
}
