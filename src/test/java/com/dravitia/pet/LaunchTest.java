/*
 * Checks what pet_android does at launch. Before any permission answer, the launcher image sits
 * over a GLSurfaceView, the screen is sensor landscape and three permissions are requested.
 * Granting all three unpacks the asset data and puts the engine's view in place. A denied
 * permission brings a tip whose OK asks again and whose Cancel finishes the activity.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.dravitia.pokemon2En.R;
import com.dravitia.push.NotificationHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheLauncherImageInLandscapeAndAsksForPermissions() {
        // The permission request is left unanswered, so this is the state before any answer.
        pet_android game = Game.launch(null).get();

        // Content child 0 is the game's FrameLayout (Game.gameView), and child 1 is the view laid
        // over it.
        View top = Game.content(game).getChildAt(1);
        assertTrue(top instanceof ImageView);
        assertEquals(View.VISIBLE, top.getVisibility());
        // getCreatedFromResId tells which drawable resource the image was built from.
        assertEquals(R.drawable.img_loading, shadowOf(((ImageView) top).getDrawable()).getCreatedFromResId());
        assertTrue(Game.gameView(game).getChildAt(0) instanceof GLSurfaceView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(pet_android.CODE_FOR_MULTIPLE, request.requestCode);
        // Results are matched to these permissions by position, so answerPermissions in the other
        // tests passes exactly three results in the same order.
        assertEquals(3, request.requestedPermissions.length);
        assertSame(game, NotificationHelp.mContext);
    }

    @Test
    public void firstLoadUnzipsTheGameDataAndStartsTheEngine() throws Exception {
        // Game.start grants all three permissions and waits, for at most 10 s, until the first
        // child of the game view is no longer the GLSurfaceView.
        pet_android game = Game.start();

        assertEquals(1, Game.gameView(game).getChildCount());
        assertFalse(Game.gameView(game).getChildAt(0) instanceof GLSurfaceView);
        assertFalse(pet_android.getUUID().isEmpty());
        // The UUID rests on the ANDROID_ID that Game.launch sets, so it is the same on every run.
        assertEquals(pet_android.getUUID(), pet_android.getDeviceUID());
        // UnzipHelper extracts each asset zip into the external files folder and keeps the
        // archive's folders, so this file comes from an asset archive.
        File data = new File(game.getExternalFilesDir(null), "res/readme.txt");
        assertEquals("placeholder game data\n", new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aDeniedPermissionShowsItsTipOkAsksAgainCancelExits() {
        pet_android game = Game.launch(null).get();
        // Only the second permission is denied; the tip and the re-request below show it is
        // READ_PHONE_STATE.
        Game.answerPermissions(game, Game.GRANTED, Game.DENIED, Game.GRANTED);

        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.phone_permission_tip), shadowOf(tip).getMessage().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the posted work lets the new request be recorded before it is read.
        Game.idle();
        ShadowActivity.PermissionsRequest again = shadowOf(game).getLastRequestedPermission();
        assertEquals(pet_android.CODE_FOR_MULTIPLE, again.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, again.requestedPermissions[0]);
        // The two granted permissions are not asked for again.
        assertEquals(1, again.requestedPermissions.length);
        assertFalse(game.isFinishing());

        // This is one result, because the re-request named one permission. It brings up a second
        // tip.
        Game.answerPermissions(game, Game.DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertTrue(game.isFinishing());
    }
}
