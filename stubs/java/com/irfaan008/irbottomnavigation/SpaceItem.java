// Stand-in for the space navigation bar's item (com.irfaan008.irbottomnavigation.SpaceItem).
package com.irfaan008.irbottomnavigation;

public class SpaceItem {

    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
