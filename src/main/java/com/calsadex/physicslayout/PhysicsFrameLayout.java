package com.calsadex.physicslayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are moved by a {@link Physics} world. Children are laid out as
 * usual, then each gets a body and is placed from it on every frame.
 */
public class PhysicsFrameLayout extends FrameLayout {
    private final Physics physics;

    public PhysicsFrameLayout(Context context) {
        this(context, null);
    }

    public PhysicsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        physics = new Physics(this, attrs);
    }

    public Physics getPhysics() {
        return physics;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        physics.onLayout(changed);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        physics.onDraw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return physics.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return physics.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
