// Stand-in for the card list library, which no registry here serves: a card inflates its inner
// layout and binds it in setupInnerViewElements; with a CardExpand, a click on the card's
// ViewToClickToExpand element shows the expand layout, the next click hides it.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Card {

    public interface OnExpandAnimatorStartListener {
        void onExpandStart(Card card);
    }

    public interface OnCollapseAnimatorStartListener {
        void onCollapseStart(Card card);
    }

    private final Context context;
    private final int innerLayout;
    private CardExpand cardExpand;
    private ViewToClickToExpand viewToClickToExpand;
    private OnExpandAnimatorStartListener onExpandStartListener;
    private OnCollapseAnimatorStartListener onCollapseStartListener;
    private boolean expanded = false;
    private View cardView;

    public Card(Context context, int innerLayout) {
        this.context = context;
        this.innerLayout = innerLayout;
    }

    public Context getContext() {
        return context;
    }

    /** The view last built for this card. */
    public View getCardView() {
        return cardView;
    }

    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public void addCardExpand(CardExpand cardExpand) {
        this.cardExpand = cardExpand;
    }

    public void setViewToClickToExpand(ViewToClickToExpand viewToClickToExpand) {
        this.viewToClickToExpand = viewToClickToExpand;
    }

    public void setOnExpandAnimatorStartListener(OnExpandAnimatorStartListener listener) {
        onExpandStartListener = listener;
    }

    public void setOnCollapseAnimatorStartListener(OnCollapseAnimatorStartListener listener) {
        onCollapseStartListener = listener;
    }

    View inflateInner(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(innerLayout, parent, false);
        setupInnerViewElements(parent, view);
        return view;
    }

    /** The card's view: its inner layout and, under it, the expand layout while expanded. */
    View buildView() {
        final LinearLayout cardView = new LinearLayout(context);
        this.cardView = cardView;
        cardView.setOrientation(LinearLayout.VERTICAL);
        cardView.addView(inflateInner(cardView));
        if (cardExpand != null && viewToClickToExpand != null) {
            final View expandView = cardExpand.inflateInner(cardView);
            expandView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            cardView.addView(expandView);
            View trigger = viewToClickToExpand.view != null ? viewToClickToExpand.view : cardView;
            trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    // The expand layout appears or disappears at once here, with no animation, and
                    // the expand or collapse listener is called only after the visibility has
                    // changed; the card list library instead animates the expand and collapse and
                    // calls these listeners as that animation starts.
                    expandView.setVisibility(expanded ? View.VISIBLE : View.GONE);
                    if (expanded && onExpandStartListener != null) {
                        onExpandStartListener.onExpandStart(Card.this);
                    } else if (!expanded && onCollapseStartListener != null) {
                        onCollapseStartListener.onCollapseStart(Card.this);
                    }
                }
            });
        }
        return cardView;
    }
}
