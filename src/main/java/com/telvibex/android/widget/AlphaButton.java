/*
 * Button that darkens its background while a finger is held on it and it is enabled. For each
 * touch event, onTouchEvent works out whether the button now counts as pressed. Only when that
 * differs from the remembered state does it change the background's color filter and redraw. Every
 * event is then passed on to Button, so clicks and focus still behave as usual.
 */
package com.telvibex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class AlphaButton extends Button {

    /**
     * The tint for buttons that get inactive effects (0 means transparent).
     */
    private static final int INACTIVE_TINT = 0;

    /**
     * The tint for buttons that get active effects.
     */
    private static final int ACTIVE_TINT = Color.argb(100, 0, 0, 0);

    /**
     * Copy of the enabled state, kept so that a disabled button gets the inactive tint even while
     * pressed.
     */
    private boolean enabled = true;
    /**
     * Pressed state as of the last change; each new event is compared against it, so the filter is
     * only reapplied on a change.
     */
    private boolean isPressed = false;

    public AlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        boolean setPressed = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that leaves the view's bounds releases the press, and moving back inside
                // presses it again.
                if (isTouchingInsideView(event.getX(), event.getY())) {
                    setPressed = true;

                } else {
                    setPressed = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setPressed = false;
                break;
        }

        // Actions with no case here, such as a second pointer going down, leave setPressed false
        // and so also clear the tint.
        if (isPressed != setPressed) {
            if (getBackground() != null) {
                int color = INACTIVE_TINT;

                // With SRC_ATOP, INACTIVE_TINT of 0 is fully transparent and leaves the background
                // as it is, while ACTIVE_TINT lays black at alpha 100 of 255 over it.
                if (setPressed && enabled) {
                    color = ACTIVE_TINT;
                }

                getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            invalidate();

            isPressed = setPressed;
        }

        return super.onTouchEvent(event);
    }

    private boolean isTouchingInsideView(float eventX, float eventY) {
        return (eventX >= 0 && eventX < getWidth() && eventY >= 0 && eventY < getHeight());
    }
}
