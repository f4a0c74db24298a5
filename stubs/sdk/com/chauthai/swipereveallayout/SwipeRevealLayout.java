// Stand-in for the SwipeRevealLayout library's layout: a FrameLayout whose second child (the
// main view) lies over the first (the view revealed behind it). open() slides the main view
// aside by the width of the view behind, close() slides it back; each change is told to the
// SwipeListener. A horizontal swipe does the same unless drag is locked.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private final int touchSlop;
    private SwipeListener swipeListener;
    private boolean lockDrag;
    private boolean opened;
    private float downX;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setLockDrag(boolean lock) {
        this.lockDrag = lock;
    }

    public void open(boolean animation) {
        setOpened(true);
    }

    public void close(boolean animation) {
        setOpened(false);
    }

    private void setOpened(boolean open) {
        if (open == opened || getChildCount() < 2) {
            return;
        }
        opened = open;
        View mainView = getChildAt(1);
        mainView.setTranslationX(open ? getChildAt(0).getWidth() : 0);
        if (swipeListener != null) {
            swipeListener.onSlide(this, open ? 1f : 0f);
            if (open) {
                swipeListener.onOpened(this);
            } else {
                swipeListener.onClosed(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    setOpened(dx > 0);
                }
                return true;
            default:
                return true;
        }
    }
}
