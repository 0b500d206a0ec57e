// Stand-in for the space navigation bar's item (com.irfaan008.irbottomnavigation SpaceItem, minified).
package com.irfaan008.irbottomnavigation;

public class k {

    final String name;
    final int icon;

    public k(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
