/*
 * Watches touches on a RecyclerView without consuming them. When the gesture detector sees a
 * single tap over a child row, it passes that row's view and adapter position to the callback,
 * unless the adapter reports the position as its footer. The list's adapter must be a RowAdapter,
 * because it is cast to one.
 */
package com.calvenix.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RowAdapter;

/**
 * Reports a single tap on a RecyclerView row with the row's view and adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes GestureDetector.onTouchEvent return true on the
                // ACTION_UP that ends a tap, which is the signal checked below.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(childView);
            // the loading row of a paged grid is no item
            if (!((RowAdapter<?>) view.getAdapter()).isFooter(position)) {
                listener.onItemClick(childView, position);
            }
        }
        // Returning false leaves every event to the RecyclerView, so scrolling still works and the
        // rows still get their touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
