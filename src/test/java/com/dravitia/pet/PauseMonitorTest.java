/*
 * Pauses the activity, moves the main looper's clock forward and resumes it. After more than
 * fifteen minutes away, a dialog appears whose OK finishes the game. After fourteen minutes,
 * nothing appears.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PauseMonitorTest {

    /**
     * idleFor advances the clock that the looper runs on, so the time between pause and resume
     * equals background.
     */
    private pet_android backAfter(Duration background) {
        ActivityController<pet_android> controller = Game.launch(null);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(background);
        controller.resume();
        return controller.get();
    }

    @Test
    public void backAfterMoreThanFifteenMinutesTheGameSaysItSleptTooLongAndClosesOnOk() {
        // At 16 minutes the dialog shows, but the activity keeps running until OK is pressed.
        pet_android game = backAfter(Duration.ofMinutes(16));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(game.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void backWithinFifteenMinutesTheGameGoesOn() {
        pet_android game = backAfter(Duration.ofMinutes(14));
        // No dialog was created at all after 14 minutes.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(game.isFinishing());
    }
}
