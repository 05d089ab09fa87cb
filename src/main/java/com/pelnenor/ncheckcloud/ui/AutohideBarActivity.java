package com.pelnenor.ncheckcloud.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen activity that shows and hides the system UI (i.e.
 * status bar and navigation/system bar) with user interaction.
 *
 */
public abstract class AutohideBarActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds after which the system UI is hidden again.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 5000;

    /**
     * Delay between action bar updates and a change of the status and
     * navigation bar.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    /**
     * Bound to the looper of the thread that creates the activity, which is the main thread, so
     * every hide and show runnable runs there.
     */
    private final Handler mHideHandler = new Handler();

    /**
     * Second stage of hiding: removes the status and navigation bars once the action bar has gone.
     */
    private final Runnable mHidePart2Runnable = this::hideSystemBars;

    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide() {
        // Removing the pending hide first means repeated calls push the hide back to 5000 ms after
        // the latest call instead of stacking.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, AUTO_HIDE_DELAY_MILLIS);
    }

    /**
     * Declared after delayedHide, but field initializers still run before any method can be
     * called, so it is never null when used.
     */
    private final Runnable mHideRunnable = this::hide;

    private boolean mVisible;
    private final Runnable mShowPart2Runnable = this::showActionBar;

    /**
     * IMMERSIVE_STICKY lets a swipe reveal the bars briefly, and they hide again by themselves
     * without clearing these flags.
     */
    private void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    private void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    private void hide() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Set at once, before the bars actually vanish, so toggle() sees the new state straight
        // away.
        mVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        // The bars are removed 300 ms after the action bar is hidden, giving the two changes a
        // staggered sequence.
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    @SuppressLint("InlinedApi")
    private void show() {
        // Show the system bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // The action bar reappears 300 ms later; delayedHide then hides everything again 5000 ms
        // after this call.
        mVisible = true;

        // Schedule a runnable to fully show the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
        delayedHide();
    }

    /**
     * Public entry point so subclasses and callers can force the hidden state.
     */
    public void hideNavigationBar() {
        hide();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Trigger the initial hide() shortly after the activity has been resumed.
        delayedHide();
    }

    /**
     * Switches between hidden and shown according to mVisible.
     */
    protected void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }
}
