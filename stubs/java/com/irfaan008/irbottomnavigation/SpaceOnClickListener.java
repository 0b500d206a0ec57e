// Stand-in for the space navigation bar's listener (com.irfaan008.irbottomnavigation.SpaceOnClickListener).
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    /** An item other than the selected one was tapped or selected. */
    void onItemClick(int itemIndex, String itemName);

    /** The centre button was tapped. */
    void onCentreButtonClick();

    /** The selected item was tapped again. */
    void onItemReselected(int itemIndex, String itemName);
}
