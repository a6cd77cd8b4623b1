/*
 * Turns touches on the dock view into showing and hiding the dock, according to the activation and
 * launch-mode settings. onTouch first updates the dock's position, then handles down, up and move
 * events directly, and passes the rest to a gesture detector for single and double taps. The
 * timestamp downStartTime is shared: it is set on down and reset to -1 on up or when the dock
 * hides, and activation shows the dock only while it is not -1. Down events also try to collapse
 * the status bar through a method found by reflection, and hiding after release runs on a
 * short-lived thread.
 */
package com.torteren.dock;

import android.content.Context;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torteren.dock.context.AppContext;
import com.torteren.dock.model.DockActivation;
import com.torteren.dock.model.DockLaunchMode;
import com.torteren.dock.ui.DockView;

import java.lang.reflect.Method;

/**
 * Handle touches for the view
 */
public class DockTouchHandler implements View.OnTouchListener
{
    private Object statusBarManager;
    private DockView dockView;
    private Method collapseStatusBarMethod;
    /**
     * Time of the current finger-down in ms, or -1 when no touch is active. activate does nothing
     * at -1.
     */
    private long downStartTime = -1;
    private Vibrator vibrator;
    private DelayedHide delayedHide;
    private GestureDetector gestureDetector;
    /**
     * A single shared instance, so removeCallbacks can cancel a pending TOUCH activation.
     */
    private final Runnable delayedActivate = new Runnable()
    {
        @Override
        public void run()
        {
            DockTouchHandler.this.activate();
        }
    };

    public DockTouchHandler()
    {

        // Looks up a method named collapse on the status bar service by reflection. If the service
        // or the method is absent, collapseStatusBarMethod stays null and collapsing is skipped.
        // When several declared methods share that name, the last one found wins.
        try {
            statusBarManager = AppContext.getInstance().getContext().getSystemService("statusbar");
            Method[] methods = statusBarManager.getClass().getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().compareTo("collapse") == 0) {
                    collapseStatusBarMethod = m;
                }
            }
        } catch (Exception ex) {
            // ignore
        }

        gestureDetector =
                new GestureDetector(
                        AppContext.getInstance().getContext(),
                        new GestureDetector.SimpleOnGestureListener()
                        {
                            @Override
                            public boolean onDoubleTap(MotionEvent e)
                            {
                                // In DOUBLE launch mode, a double tap on the visible dock hides
                                // it.
                                if (AppContext.settings().getLaunchMode() == DockLaunchMode.DOUBLE) {
                                    hideIfRequired();
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public boolean onSingleTapUp(MotionEvent e)
                            {
                                // SINGLE mode does the same on a single tap. In other modes both
                                // tap callbacks leave the dock alone.
                                if (AppContext.settings().getLaunchMode() == DockLaunchMode.SINGLE) {
                                    hideIfRequired();
                                    return true;
                                }
                                return false;
                            }
                        });
    }

    private void vibrateIfRequired()
    {
        if (AppContext.getInstance().getSettings().isVibrate()) {
            // The vibrator service is fetched on the first vibration and reused afterwards. Each
            // pulse lasts 35 ms.
            if (vibrator == null) {
                vibrator = (Vibrator) AppContext.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(35);
        }
    }

    public void setDockView(DockView dockView)
    {
        this.dockView = dockView;
    }

    private void hideIfRequired()
    {
        // Hiding also clears downStartTime, so a pending delayed activation cannot reopen the dock
        // for the same touch.
        if (dockView.isVisible()) {
            vibrateIfRequired();
            dockView.toggleVisible();
            downStartTime = -1;
        }


    }

    private void unselectAndHideIfRequired()
    {
        // Used when the finger leaves the dock area. Unlike hideIfRequired, this gives no
        // vibration.
        if (dockView.isVisible()) {
            dockView.unselectAndHide();
            downStartTime = -1;
        }


    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        boolean handled = false;
        // The position is updated on every event, before any branch, so it is current even for
        // events that return early.
        dockView.updatePosition(event.getX(), event.getY());

        if (event.getAction() == MotionEvent.ACTION_UP) {
            downStartTime = -1;
            // In UP mode, release does not hide at once. A DelayedHide thread is started,
            // replacing any earlier one, and hides after 150 ms plus getMinDownToggle. With a 300
            // ms setting, the dock hides about 450 ms after release unless a new down interrupts
            // the thread during its 150 ms sleep.
            if (AppContext.settings().getLaunchMode() == DockLaunchMode.UP) {
                if (delayedHide != null) {
                    delayedHide.interrupt();
                }
                delayedHide = new DelayedHide();
                delayedHide.start();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (delayedHide != null) {
                delayedHide.interrupt();
            }
            downStartTime = System.currentTimeMillis();
            collapseStatusBar();

            // TOUCH activation shows the dock after getMinDownToggle ms, but only if the finger is
            // still down by then. A pending activation from an earlier touch is cancelled first.
            if (AppContext.settings().getActivation() == DockActivation.TOUCH) {
                dockView.removeCallbacks(delayedActivate);
                dockView.postDelayed(delayedActivate, AppContext.settings().getMinDownToggle());
            }
        }
        // Moving outside the dock hides it and skips the gesture detector. Inside, SLIDE
        // activation consumes the move and shows the dock once the finger has been down longer
        // than getMinDownToggle. With a down at 1000 ms and a 300 ms setting, a move at 1301 ms
        // activates. A move with no recorded down reaches activate, which ignores it.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dockView.isPositionOutside(event.getX(), event.getY())) {
                unselectAndHideIfRequired();
                return handled;
            } else {
                if (AppContext.settings().getActivation() == DockActivation.SLIDE) {
                    if (System.currentTimeMillis() > downStartTime + AppContext.settings().getMinDownToggle()) {
                        activate();
                    }
                    return true;
                }
            }
        }

        // All other events reach the gesture detector, which fires the tap callbacks. onTouch
        // returns false except for a move consumed by SLIDE.
        gestureDetector.onTouchEvent(event);

        return handled;
    }

    /**
     * Shows the dock if a touch is in progress and the dock is not visible
     */
    private void activate()
    {
        // Reached both from SLIDE moves and from the delayed TOUCH runnable.
        if (downStartTime != -1) {
            if (!dockView.isVisible()) {
                vibrateIfRequired();
                dockView.toggleVisible();
            }
        }
    }

    /**
     * Used to hide the dock when launchMode is set to 'up', but action is on
     * hold
     */
    private class DelayedHide extends Thread
    {
        @Override
        public void run()
        {
            try {
                // An interrupt during this sleep ends the thread without hiding. Once the hide is
                // posted, it runs on the view's thread after a further getMinDownToggle ms, and an
                // interrupt can no longer stop it.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                return;
            }

            dockView.postDelayed(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DockTouchHandler.this.hideIfRequired();
                        }
                    },
                    AppContext.settings().getMinDownToggle());
        }
    }

    /**
     * Collapses status bar
     */
    private void collapseStatusBar()
    {
        // Any exception from the reflective call is ignored, and the touch carries on with the
        // status bar left as it was.
        try {
            if (collapseStatusBarMethod != null) {
                collapseStatusBarMethod.invoke(statusBarManager);
            }
            return;
        } catch (Exception ex) {
        }
    }
}
