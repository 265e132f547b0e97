// Stand-in for the card list library's header: keeps its other-button drawable.
package it.gmariotti.cardslib.library.internal;

public class CardHeader {
    private int otherButtonDrawable;

    public int getOtherButtonDrawable() {
        return otherButtonDrawable;
    }

    public void setOtherButtonDrawable(int drawableId) {
        otherButtonDrawable = drawableId;
    }
}
