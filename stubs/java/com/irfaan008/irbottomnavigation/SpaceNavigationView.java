// Stand-in for the space navigation bar (com.irfaan008.irbottomnavigation.SpaceNavigationView): items around a centre button.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {

    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ArrayList<TextView> itemViews = new ArrayList<>();
    private final Button centreButton;
    private SpaceOnClickListener listener;
    private int selected = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        centreButton = new Button(context);
        centreButton.setText("+");
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCentreButtonClick();
                }
            }
        });
        addView(centreButton);
    }

    /** Starts with the first item selected. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        selected = 0;
    }

    /** Adds an item; the centre button stays in the middle. */
    public void addSpaceItem(SpaceItem item) {
        final int index = items.size();
        items.add(item);
        TextView view = new TextView(getContext());
        view.setText(item.name);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == selected) {
                    if (listener != null) {
                        listener.onItemReselected(index, items.get(index).name);
                    }
                } else {
                    selectItem(index);
                }
            }
        });
        itemViews.add(view);

        removeAllViews();
        for (int i = 0; i < itemViews.size(); i++) {
            if (i == itemViews.size() / 2) {
                addView(centreButton);
            }
            addView(itemViews.get(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelection();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /** Selects item i and reports it to the listener. */
    public void selectItem(int i) {
        selected = i;
        showSelection();
        if (listener != null) {
            listener.onItemClick(i, items.get(i).name);
        }
    }

    private void showSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setTextColor(i == selected ? Color.parseColor("#E91E63") : Color.DKGRAY);
        }
    }
}
