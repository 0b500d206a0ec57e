// Stand-in for the space navigation bar's listener (com.irfaan008.irbottomnavigation SpaceOnClickListener, minified).
package com.irfaan008.irbottomnavigation;

public interface l {

    /** An item other than the selected one was tapped or selected. */
    void a(int itemIndex, String itemName);

    /** The centre button was tapped. */
    void b();

    /** The selected item was tapped again. */
    void c(int itemIndex, String itemName);
}
