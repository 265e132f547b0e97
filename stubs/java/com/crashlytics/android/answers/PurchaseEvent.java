// Stand-in for the analytics library's purchase event: its fields, logged by Answers.
package com.crashlytics.android.answers;

/**
 * The real event also takes an item price and a currency; this stub takes neither.
 */
public class PurchaseEvent {
    private String itemId = "", itemName = "", itemType = "";
    private boolean success;

    public PurchaseEvent putItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public PurchaseEvent putItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    public PurchaseEvent putItemType(String itemType) {
        this.itemType = itemType;
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "Purchase[" + itemType + " " + itemName + " " + itemId + " success=" + success + "]";
    }
}
