/*
 * Each test launches a fresh activity, then reads what reached Lua from the bridge's log
 * (Game.lua) and what reached the SDKs from GleeCore's log tag and AppsFlyer's debug log. GleeCore
 * answers a login with the account that setAccount stored and a payment with the id that
 * setPurchase stored. Because getInstance keeps one GleeCore in a static field, @After clears both
 * so that no test inherits them.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dravitia.core.GleeCore;
import com.dravitia.pokemon2En.R;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The jobs that the game's Lua code calls through pet_android's statics, once it has started. */
@RunWith(RobolectricTestRunner.class)
public class LuaJobsTest {
    /**
     * This is the activity launched before each test; tests that need the engine running replace
     * it with Game.start().
     */
    private pet_android game;

    /**
     * roleInfo is static. If it were left set, the first role submitted here would be compared
     * with a role from an earlier test.
     */
    @Before
    public void launch() {
        // A new process: onDestroy ends it, so no role survives into a new activity.
        pet_android.roleInfo = null;
        game = Game.launch(null).get();
    }

    @After
    public void dropTestAccountAndPurchase() {
        GleeCore.getInstance().setAccount(null, null);
        GleeCore.getInstance().setPurchase(null);
    }

    @Test
    public void deeplinksAtLaunchAndAsNewIntentsAreTracked() throws Exception {
        // The deeplink arrives in the launch intent; newIntent then delivers a second one to the
        // running activity.
        ActivityController<pet_android> linked = Game.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("pet://open?item=7")));
        linked.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pet://open?item=8")));

        // A set is used because AppsFlyer sends in the background in no fixed order, and
        // Game.appsFlyerEvents already drops repeated requests.
        HashSet<String> urls = new HashSet<String>();
        for (JSONObject event : Game.appsFlyerEvents("deeplink", 2)) {
            // eventValue holds JSON as a string, so it is parsed again to reach the url.
            urls.add(new JSONObject(event.getString("eventValue")).getString("url"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("pet://open?item=7", "pet://open?item=8")), urls);
    }

    @Test
    public void facebookSignInGivesLuaTheAccountAndLogoutDropsIt() {
        GleeCore.getInstance().setAccount("u1", "t1");
        // With an account set, Lua gets onSdkLoginSuccess with the uid and token joined by &.
        pet_android.onFacebookLoginBtnClick();
        pet_android.sdkLogout();
        // sdkLogout dropped the account, so GleeCore calls onLoginFail, which reaches Lua as
        // onSdkLoginCancel.
        pet_android.onFacebookLoginBtnClick();

        assertEquals(Arrays.asList("onSdkLoginSuccess(u1&t1&null&&)", "onSdkLogout()", "onSdkLoginCancel()"),
                Game.lua());
    }

    @Test
    public void googleSignInAsksForTheAccountsPermissionFirst() throws Exception {
        // The engine must be running, with the three launch permissions granted, before
        // GET_ACCOUNTS is denied on its own.
        game = Game.start();
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        GleeCore.getInstance().setAccount("u2", "t2");
        // With GET_ACCOUNTS missing, the click asks for it under CODE_FOR_ACCOUNTS instead of
        // signing in, so nothing reaches Lua.
        pet_android.onGoogleLoginBtnClick();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(pet_android.CODE_FOR_ACCOUNTS, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.GET_ACCOUNTS), Arrays.asList(request.requestedPermissions));
        assertTrue(Game.lua().isEmpty());

        // Granting the permission completes the waiting sign-in, which gives the u2 success. The
        // account is then cleared, so the next click is answered as a cancel.
        Game.answerPermissions(game, Game.GRANTED);
        pet_android.clearGoogleLoginRecord();
        pet_android.onGoogleLoginBtnClick();
        assertEquals(Arrays.asList("onSdkLoginSuccess(u2&t2&null&&)", "onSdkLoginCancel()"), Game.lua());
    }

    @Test
    public void eachNewAccountOfATypeIsTrackedAndStoredOnce() throws Exception {
        // Ids are stored per account type and joined with %. The repeated google "a" is neither
        // stored nor tracked again, but "a" under facebook is new. That makes 3 registrations in
        // all.
        pet_android.onAccountLogin("google", "a");
        pet_android.onAccountLogin("google", "b");
        pet_android.onAccountLogin("google", "a");
        pet_android.onAccountLogin("facebook", "a");

        assertEquals("a%b", Cocos2dxHelper.getStringForKey("google", ""));
        assertEquals("a", Cocos2dxHelper.getStringForKey("facebook", ""));
        assertEquals(3, Game.appsFlyerEvents("af_complete_registration", 3).size());
    }

    @Test
    public void levelEventsFireForTheSameRoleOnlyAndANewRoleIsALogin() throws Exception {
        // Over levels 1 to 30 for one role, only levels 3, 7, 10, 20 and 30 are logged as level
        // events.
        for (int level = 1; level <= 30; level++) {
            pet_android.submitRoleInfo(101, "Ann", level, 0, 0, "", "S1", 1);
        }
        // A different role id counts as a login, not a level-up, so Bob's level 7 adds no level
        // event. With the first role (101 replacing null), this makes the two af_login events.
        pet_android.submitRoleInfo(102, "Bob", 7, 0, 0, "", "S1", 1);
        // The new name replaces Role_Name on the current role, 102.
        pet_android.sendRoleCreateInfo("Bobby");

        assertEquals(Arrays.asList("event Lv.3", "event Lv.7", "event Lv.10", "event Lv.20", "event Lv.30"),
                Game.log(GleeCore.TAG));
        assertEquals("102", pet_android.roleInfo.get("Role_Id"));
        assertEquals("Bobby", pet_android.roleInfo.get("Role_Name"));
        assertEquals(2, Game.appsFlyerEvents("af_login", 2).size());
    }

    @Test
    public void aPaidPurchaseReachesLuaAndTheFirstRechargeIsLoggedAtVipZeroOnly() {
        pet_android.submitRoleInfo(201, "Cy", 12, 0, 0, "", "S1", 1);
        // No purchase id is set, so requestPay never calls back and Lua gets nothing. Only the
        // product request is logged.
        pet_android.pay("300 gems", "order-1", 300, 2, "gems", 4.99f, "u1", 0);
        assertTrue(Game.lua().isEmpty());
        assertTrue(Game.log(GleeCore.TAG).contains("requestPay com.pocketfantasy.u300"));

        GleeCore.getInstance().setPurchase("req-9");
        pet_android.pay("300 gems", "order-2", 300, 2, "gems", 4.99f, "u1", 0);
        // Lua gets the purchase id, the price and 2, the fourth pay argument, joined by &.
        assertEquals(Arrays.asList("onPaySuccess(req-9&4.99&2)"), Game.lua());
        // The last pay argument was 0 here, so this verification logs FirstRecharge. The monthly
        // card below has 3 and logs none.
        pet_android.onPayVerifySuccess("com.pocketfantasy.u300", "4.99");
        pet_android.pay("Monthly card", "order-3", 1, 7, "card", 0.99f, "u1", 3);
        pet_android.onPayVerifySuccess("com.pocketfantasy.Mcard", "0.99");

        List<String> firstRecharges = new ArrayList<String>();
        for (String line : Game.log(GleeCore.TAG)) {
            if (line.startsWith("event FirstRecharge")) {
                firstRecharges.add(line);
            }
        }
        assertEquals(1, firstRecharges.size());
        assertTrue(firstRecharges.get(0).contains("Price=4.99"));
        assertTrue(Game.log(GleeCore.TAG).contains("requestPay com.pocketfantasy.Mcard"));
    }

    @Test
    public void deviceAndAppFactsComeFromTheManifestAndTheNetwork() {
        // These values come from the test build's manifest and package info.
        assertEquals(1, pet_android.getPlatformID());
        assertEquals(2, pet_android.getChannelID());
        assertEquals(3, pet_android.getRkChannelID());
        assertEquals(4, pet_android.getRkGid());
        assertEquals("google", pet_android.getChannelName());
        assertEquals("Pet", pet_android.getAppName());
        assertEquals("1.0", pet_android.getVersionName());

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        // An active Wi-Fi network gives 1, mobile gives 2, and no active network gives 0 with an
        // empty net type.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, pet_android.GetNetStatus());
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, pet_android.GetNetStatus());
        network.setActiveNetworkInfo(null);
        assertEquals(0, pet_android.GetNetStatus());
        assertEquals("", pet_android.getNetType());
    }

    @Test
    public void theLauncherImageGoesTwoSecondsAfterTheEngineViewLoaded() {
        View launcher = Game.content(game).getChildAt(1);
        // The hide is posted 2000 ms later on the main looper: at 1999 ms the image is still
        // shown, and 1 ms more hides it.
        pet_android.onGLViewLoaded();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(View.VISIBLE, launcher.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, launcher.getVisibility());
    }

    @Test
    public void backAsksBeforeExitingCancelStaysOkExits() {
        // Each Back press opens a new dialog. Cancel keeps the game running and OK finishes it.
        Game.pressBack(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.exit_dialog_title), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertFalse(game.isFinishing());

        Game.pressBack(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aPushMessageIsReceivedAndIgnored() {
        // A message shaped like a GCM delivery, with sender and text extras, is handed to the
        // listener service.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890").putExtra("message", "hello");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);

        assertEquals(Collections.emptyList(), Game.lua());
        assertTrue(shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        assertFalse(game.isFinishing());
    }
}
