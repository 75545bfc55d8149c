/*
 * Hosts a cocos2d-x game in an Android activity and links it to permissions, AppsFlyer tracking,
 * the GleeCore login and payment service, a web view and device queries. Startup runs in this
 * order: onCreate shows a placeholder GL view under a loading image, onResume asks for any missing
 * permissions, and InitTask unpacks data off the UI thread. Once phone state can be read, the
 * activity builds a device UUID and initializes the real game view. Public static methods reach
 * the activity through the static self field, and results go back to Lua on the GL thread. Role
 * data used by submitRoleInfo, pay and onPayVerifySuccess is kept in the static roleInfo map.
 */
package com.dravitia.pet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dravitia.core.GleeCore;
import com.dravitia.core.LoginCallback;
import com.dravitia.core.PayCallback;
import com.dravitia.pokemon2En.R;
import com.dravitia.push.NotificationHelp;
import com.dravitia.util.UnzipHelper;
import com.dravitia.webview.GleeWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.ActivityPauseMonitor;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.IActivityPauseMonitor;

public class pet_android extends Cocos2dxActivity {

    /**
     * Set by doFirstLoadOnStorePermissionGranted so that InitTask starts at most once per activity
     * instance, even when several permission paths reach that method.
     */
    private boolean mLoad = false;
    /**
     * Set on the first onResume, so the permission request or first load happens once and not on
     * every later resume.
     */
    private boolean mInited = false;

    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult uses
     * them to decide which dialog and which follow-up step apply.
     */
    public static final int CODE_FOR_PHONE = 66666;
    public static final int CODE_FOR_STORE = 23333;
    public static final int CODE_FOR_MULTIPLE = 88888;
    public static final int CODE_FOR_ACCOUNTS = 77777;


    /**
     * Written and then read inside InitTask.doInBackground to measure how long the unzip step
     * took.
     */
    private volatile long time = System.currentTimeMillis();

    /**
     * Paired calls in onResume and onPause pass the activity to this monitor.
     */
    private final IActivityPauseMonitor mPauseMonitor = new ActivityPauseMonitor();

    private FrameLayout mGameView;
    private ImageView mLauncherView;
    private Handler mLauncherLogicHandler;
    /**
     * Hides the loading image and clears the field, so a second run finds null and does nothing.
     * onGLViewLoaded posts it 2000 ms after that call.
     */
    private Runnable mOnLaunchFinish = new Runnable() {
        @Override
        public void run() {
            if (mLauncherView != null) {
                mLauncherView.setVisibility(View.GONE);
                mLauncherView = null;
            }
        }
    };

    /**
     * Set in onCreate; every static method below goes through this instance, so none of them may
     * be called before onCreate has run.
     */
    public static pet_android self;

    /**
     * Empty until generateUUID runs; the CODE_FOR_PHONE branch checks for empty to avoid a second
     * game-view initialization.
     */
    private String mUUID = "";

    private String mLogSdkUid;

    /**
     * Filled from AppsFlyer install conversion data. It stays null until that data arrives, and a
     * null here shows up as the text "null" in the login info string.
     */
    private String media_source;


    public static Application app;

    static {
        // Loads the native game library when the class is first used, before any activity code
        // runs.
        System.loadLibrary("game");
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {

        // Static fields are set before super.onCreate, so static accessors reached from that point
        // on find this instance and its Application.
        self = this;
        app = this.getApplication();
        super.onCreate(savedInstanceState);

        mLauncherLogicHandler = new Handler();

        self.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mGameView = new FrameLayout(this);
        mGameView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Placeholder surface: its renderer draws nothing, and it is added at 0 by 0 pixels.
        // InitTask.onPostExecute or the phone-permission branch removes it before init builds the
        // real view.
        GLSurfaceView gl = new GLSurfaceView(this) {

            @Override
            protected void onDetachedFromWindow() {
                Log.d("Test", "------------------onDetachedFromWindow---------------------");
                super.onDetachedFromWindow();
            }
        };

        gl.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            public void onDrawFrame(GL10 gl) {
            }
        });

        mGameView.addView(gl, 0, 0);

        setContentView(mGameView);

        // The loading image is laid over the whole window on top of the game container and stays
        // there until mOnLaunchFinish hides it.
        mLauncherView = self.createLauncherView();
        addContentView(mLauncherView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initSDK();
        NotificationHelp.init(this);

        // Sensor landscape lets the device flip between both landscape directions. The check
        // limits this call to API levels where the constant exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Deeplinks arrive as ACTION_VIEW intents.
        testAndHandleDeeplink(getIntent());
    }

    /**
     * Reports an ACTION_VIEW launch to AppsFlyer and, when the intent carries a data URI, logs a
     * "deeplink" event with that URI under "url". Other actions are ignored. It is called from
     * both onCreate and onNewIntent, so links work on a cold start and when the activity is
     * already running.
     */
    protected void testAndHandleDeeplink(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            AppsFlyerLib.getInstance().sendDeepLinkData(this);
            String dl = intent.getDataString();
            if (dl != null) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("url", dl);
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "deeplink", eventValue);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        testAndHandleDeeplink(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // permissions and grantResults are parallel arrays; each entry not granted is collected
        // for the retry dialog.
        if (requestCode == CODE_FOR_MULTIPLE) {
            final ArrayList<String> arr = new ArrayList<String>();
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    arr.add(permissions[i]);
                }
            }
            // When nothing was denied, loading starts. Otherwise a dialog joins one tip per denied
            // permission; OK asks again for only those permissions under the same code, and Cancel
            // exits the app.
            if (arr.isEmpty()) {
                doFirstLoadOnStorePermissionGranted();
            } else {
                StringBuilder sb = new StringBuilder();
                for (String permission : arr) {
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        sb.append(getString(R.string.store_permission_tip));
                    } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        sb.append(getString(R.string.phone_permission_tip));
                    } else if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
                        sb.append(getString(R.string.account_permission_tip));
                    }
                }

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(sb.toString())
                        .setPositiveButton(R.string.ok_btn_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(pet_android.this,
                                        arr.toArray(new String[arr.size()]), CODE_FOR_MULTIPLE);
                            }
                        }).setNegativeButton(R.string.cancel_btn_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pet_android.exit();
                            }
                        }).create();
                dialog.show();
            }
        } else if (requestCode == CODE_FOR_STORE) {
            // These single-permission branches read only index 0 because each matching request
            // asks for exactly one permission.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doFirstLoadOnStorePermissionGranted();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.store_permission_tip)
                        .setPositiveButton(R.string.ok_btn_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(pet_android.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_STORE);
                            }
                        }).setNegativeButton(R.string.cancel_btn_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pet_android.exit();
                            }
                        }).create();
                dialog.show();
            }
        } else if (requestCode == CODE_FOR_PHONE) {
            if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Phone-state access is what lets generateUUID run. The empty check stops a repeat
                // grant from rebuilding a game view that is already initialized.
                if (mUUID == null || mUUID.isEmpty()) {
                    generateUUID();
                    mGameView.removeAllViews();
                    init(mGameView);
                    GleeWebView.init(this);
                }
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.phone_permission_tip)
                        .setPositiveButton(R.string.ok_btn_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(pet_android.this,
                                        new String[]{Manifest.permission.READ_PHONE_STATE}, CODE_FOR_PHONE);
                            }
                        }).setNegativeButton(R.string.cancel_btn_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pet_android.exit();
                            }
                        }).create();
                dialog.show();
            }
        } else if (requestCode == CODE_FOR_ACCOUNTS) {
            if (permissions[0].equals(Manifest.permission.GET_ACCOUNTS) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After the accounts permission is granted, the login that onGoogleLoginBtnClick
                // could not start is resumed here.
                GleeCore.getInstance().onGoogleLoginBtnClick(pet_android.self);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.account_permission_tip)
                        .setPositiveButton(R.string.ok_btn_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(pet_android.this,
                                        new String[]{Manifest.permission.GET_ACCOUNTS}, CODE_FOR_ACCOUNTS);
                            }
                        }).setNegativeButton(R.string.cancel_btn_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pet_android.exit();
                            }
                        }).create();
                dialog.show();
            }
        }
    }

    /**
     * Registers the AppsFlyer conversion listener, starts tracking, and initializes GleeCore with
     * a login callback that forwards results to Lua.
     */
    private void initSDK() {

        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Every attribute is logged; only "media_source" is kept, for the login info
                // string.
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyerTest", "attribute: " + attrName + " = " + conversionData.get(attrName));
                    if (attrName.equals("media_source")) {
                        media_source = conversionData.get(attrName);
                    }
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyerTest", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        });

        AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");

        // Every login outcome is sent to a Lua global function on the GL thread, where the
        // cocos2d-x Lua state runs.
        GleeCore.getInstance().init(this, new LoginCallback() {

            @Override
            public void onLoginSuccess(String uid, String token) {
                mLogSdkUid = uid;
                // Builds uid&token&media_source&&pushToken. For example, uid "42", token "t",
                // source "x" and push token "" give "42&t&x&&". The fourth field is always empty.
                StringBuilder sb = new StringBuilder();
                sb.append(mLogSdkUid).append("&")
                        .append(token).append("&")
                        .append(media_source).append("&")
                        .append("").append("&")
                        .append(pet_android.getPushToken());
                final String loginInfo = sb.toString();
                Log.d("Test", "LoginInfo:" + mLogSdkUid);
                self.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkLoginSuccess", loginInfo);
                    }
                });
            }

            @Override
            public void onLoginFail(String reason) {
                // A failure goes to Lua through the same onSdkLoginCancel function as a cancel,
                // and the reason is not passed on.
                self.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkLoginCancel", "");
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                self.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkLoginCancel", "");
                    }
                });
            }
        });
    }

    /**
     * Full-window loading image, stretched with FIT_XY to fill the screen whatever its aspect
     * ratio.
     */
    public ImageView createLauncherView() {

        ImageView launcherView = new ImageView(this);
        launcherView.setImageResource(R.drawable.img_loading);
        launcherView.setScaleType(ImageView.ScaleType.FIT_XY);
        launcherView.setVisibility(View.VISIBLE);
        return launcherView;
    }

    @Override
    public void onBackPressed() {
        Log.d("Test", "OnBackPressed");
        // Back closes an open web page first, and its close listener tells the game.
        if (GleeWebView.removeWebView()) {
            _closeListener.trigger();
            return;
        }
        // With no web view open, Back shows an exit confirmation. OK goes through exit(), and
        // Cancel just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(self);
        dialog.setTitle(R.string.app_name);
        dialog.setIcon(R.drawable.icon);
        dialog.setMessage(R.string.exit_dialog_title);
        dialog.setPositiveButton(R.string.ok_btn_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pet_android.exit();
            }
        });
        dialog.setNegativeButton(R.string.cancel_btn_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Starts InitTask on a new cached thread pool the first time only. Later calls, from onResume
     * or from either permission result path, do nothing because mLoad is already true.
     */
    private void doFirstLoadOnStorePermissionGranted() {
        if (!mLoad) {
            new InitTask().executeOnExecutor(Executors.newCachedThreadPool(), (Void) null);
            mLoad = true;
        }
    }

    /**
     * Returns only the permissions not yet granted, out of storage write, phone state and
     * accounts; the array is empty when all three are granted.
     */
    private String[] getRequestPermission() {
        final ArrayList<String> arr = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(getApplication(),
 				  		Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
 			arr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
 		}
 		if (ContextCompat.checkSelfPermission(getApplication(),
			Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            arr.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (ContextCompat.checkSelfPermission(getApplication(),
			Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            arr.add(Manifest.permission.GET_ACCOUNTS);
		}
		return arr.toArray(new String[arr.size()]);
    }

    protected void onResume() {
        Log.d("Test", "----------onResume---------");
        super.onResume();
        mPauseMonitor.resume(this);
        GleeCore.getInstance().onResume();

        // On first resume, missing permissions are requested together under CODE_FOR_MULTIPLE, and
        // their result leads to the first load. If nothing is missing, the load starts at once.
        if (!mInited) {
            String[] arr = getRequestPermission();
            if (arr.length > 0) {
                ActivityCompat.requestPermissions(this, arr, CODE_FOR_MULTIPLE);
            } else {
                doFirstLoadOnStorePermissionGranted();
            }
            mInited = true;
        }
    }

    protected void onStart() {
        Log.d("Test", "----------onStart---------");
        super.onStart();
    }

    protected void onStop() {
        Log.d("Test", "----------onStop---------");
        super.onStop();
    }

    protected void onPause() {
        Log.d("Test", "----------onPause---------");
        super.onPause();
        mPauseMonitor.pause(this);
        GleeCore.getInstance().onPause();
    }

    /**
     * GleeCore is shut down after the framework's onDestroy, and then the process is ended.
     */
    protected void onDestroy() {
        Log.d("Test", "----------onDestroy---------");
        super.onDestroy();
        GleeCore.getInstance().onDestroy();
        System.exit(0);
    }


    /**
     * Unpacks game data in the background, then finishes startup on the UI thread.
     */
    @SuppressLint("NewApi")
    private class InitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            time = System.currentTimeMillis();
            UnzipHelper.init(pet_android.this);
            try {
                // If the unpack took under 2000 ms, the thread sleeps a full 2000 ms more;
                // otherwise it does not sleep. For example, 500 ms of unzipping gives 2500 ms in
                // all, while 2500 ms of unzipping gives 2500 ms with no sleep.
                Thread.sleep(System.currentTimeMillis() - time < 2000 ? 2000 : 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. With phone-state access it builds the UUID, swaps the placeholder
         * for the real game view and sets up the web view; without it, it asks for the permission,
         * and the CODE_FOR_PHONE result does the same steps once granted.
         */
        protected void onPostExecute(Void result) {
            int hasPermission = ContextCompat.checkSelfPermission(getApplication(),
                    Manifest.permission.READ_PHONE_STATE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                generateUUID();
                mGameView.removeAllViews();
                init(mGameView);
                GleeWebView.init(self);
            } else {
                ActivityCompat.requestPermissions(self,
                        new String[] {Manifest.permission.READ_PHONE_STATE}, CODE_FOR_PHONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GleeCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads one value from the application's manifest meta-data; returns null if the package
     * lookup throws.
     */
    private Object getMetaData(String key){
        Object o = null;
        try {
            o = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA).metaData.get(key);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * The next four getters cast the meta-data value to Integer and unbox it to int.
     */
    public static int getPlatformID() {
        return (Integer)self.getMetaData("PlatformID");
    }

    public static int getChannelID() {
        return (Integer)self.getMetaData("ChannelID");
    }

    public static int getRkChannelID() {
        return (Integer)self.getMetaData("RkChannelID");
    }

    public static int getRkGid() {
        return (Integer)self.getMetaData("RK_GAMEID");
    }

    public static String getChannelName() {
        return (String)self.getMetaData("CHANNEL_NAME");
    }

    public static String getAppName() {
        return self.getResources().getString(R.string.app_name);
    }

    /**
     * Requires phone-state permission for the device id and SIM serial. String.valueOf turns a
     * null result into the text "null", which is then hashed like any other string.
     */
    private void generateUUID() {
        TelephonyManager tm = (TelephonyManager) app.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice = String.valueOf(tm.getDeviceId());
        final String tmSerial = String.valueOf(tm.getSimSerialNumber());
        final String androidID = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The UUID is built only from hash codes. The ANDROID_ID hash fills the high 64 bits, and
        // the device-id hash shifted left 32 and ORed with the SIM-serial hash fills the low 64.
        // The serial hash is taken as unsigned 32 bits, so a negative one keeps the device-id part.
        UUID uuid = new UUID(androidID.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        mUUID = uuid.toString();
    }

    public static String getUUID() {
        return self.mUUID;
    }

    /**
     * Has no body; calling it does nothing.
     */
    public static void sdkLogin() {

    }

    /**
     * Clears the stored login record, then tells Lua through onSdkLogout, reaching the GL thread
     * by way of the UI thread.
     */
    public static void sdkLogout() {
        GleeCore.getInstance().clearGoogleLoginRecord();

        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkLogout", "");
                    }
                });
            }
        });
    }

    /**
     * Logs a registration event the first time an account is seen for a login type. Accounts
     * already seen are stored under the type key in cocos2d-x storage, joined by "%". For example,
     * an empty store splits to [""], so "a" is new and saved as "a"; then "b" is saved as "a%b";
     * and "a" again matches and sends nothing.
     */
    public static void onAccountLogin(String type, String account) {
        String v = Cocos2dxHelper.getStringForKey(type, "");
        String[] logAccounts = v.split("%");
        boolean logged = false;
        for (String a : logAccounts) {
            if (account.equals(a)) {
                logged = true;
                break;
            }
        }
        if (!logged) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("af_registration_method", type);
            AppsFlyerLib.getInstance().trackEvent(self.getApplicationContext(), "af_complete_registration", m);

            StringBuilder sb = new StringBuilder(v);
            if (v.length() > 0) {
                sb.append("%");
            }
            sb.append(account);
            Cocos2dxHelper.setStringForKey(type, sb.toString());
        }
    }

    /**
     * Writes into the shared roleInfo map, so submitRoleInfo must have created it first.
     */
    public static void sendRoleCreateInfo(String roleName) {

        roleInfo.put("Role_Name", roleName);
    }

    public static void recordCustomEvent(String name) {
        GleeCore.getInstance().fbLoggerEvent(name);
        AppsFlyerLib.getInstance().trackEvent(self.getApplicationContext(), name, null);
    }

    /**
     * A null map or a role id different from the stored Role_Id counts as a login: the map is
     * replaced, the id becomes the AppsFlyer customer user id and af_login is sent. Only a repeat
     * call for the same role can send level events, at levels 3, 7, 10, 20 and 30. For example,
     * role 5 at level 3 first logs in with no event; role 5 at level 7 next sends "Lv.7". The
     * remaining fields are refreshed in both cases.
     */
    public static void submitRoleInfo(final int roleId, String roleName, final int roleLevel, int coin, int vip,
                                      String guildName, String serverName, int serverId) {
        boolean isLogin = false;
        if (roleInfo == null || Integer.parseInt(roleInfo.get("Role_Id")) != roleId) {
            isLogin = true;
        }

        if (isLogin) {
            roleInfo = new HashMap<String, String>();
            roleInfo.put("Role_Id", String.valueOf(roleId));
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(roleId));
            AppsFlyerLib.getInstance().trackEvent(self.getApplicationContext(), "af_login", null);
        } else {
            if (roleLevel == 20 || roleLevel == 3 || roleLevel == 7 || roleLevel == 10 || roleLevel == 30) {
                GleeCore.getInstance().fbLoggerEvent("Lv." + roleLevel);
                AppsFlyerLib.getInstance().trackEvent(self.getApplicationContext(),
                        "Lv." + roleLevel, null);
            }
        }
        roleInfo.put("Role_Name", roleName);
        roleInfo.put("Role_Grade", String.valueOf(roleLevel));
        roleInfo.put("Role_Balance", String.valueOf(coin));
        roleInfo.put("Role_Vip", String.valueOf(vip));
        roleInfo.put("Role_UserParty", guildName);
        roleInfo.put("Server_Name", serverName);
        roleInfo.put("Server_Id", String.valueOf(serverId));
    }

    /**
     * Maps the game's product index to a store product id. 1 through 7 each have one id, and any
     * other value gives an empty string.
     */
    static String getPid(int pid) {
        String s = "";
        switch(pid) {
            case 1:
                s = "com.pocketfantasy.u60";
                break;
            case 2:
                s = "com.pocketfantasy.u300";
                break;
            case 3:
                s = "com.pocketfantasy.u600";
                break;
            case 4:
                s = "com.pocketfantasy.u1200";
                break;
            case 5:
                s = "com.pocketfantasy.u3000";
                break;
            case 6:
                s = "com.pocketfantasy.u6000";
                break;
            case 7:
                s = "com.pocketfantasy.Mcard";
                break;
        }
        return s;
    }

    /**
     * Stores vip in roleInfo for onPayVerifySuccess and sends a checkout event before starting the
     * purchase. roleInfo must already exist. The purchase request runs on the UI thread with the
     * product id from getPid.
     */
    public static void pay(String productName, final String orderId, final int amount, final int pid,
                           String content, final float price, String user, int vip) {
        roleInfo.put("Role_Vip", String.valueOf(vip));
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("af_price", price);
        m.put("af_content_id", pid);
        m.put("af_quantity", 1);
        m.put("af_currency", "USD");
        AppsFlyerLib.getInstance().trackEvent(self.getApplicationContext(), "af_initiated_checkout", m);

        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GleeCore.getInstance().requestPay(getPid(pid), new PayCallback() {
                    @Override
                    public void onPaySuccess(String reqId) {
                        // Lua receives reqId&price&pid; for example, request "r1", price 0.99 and
                        // pid 1 give "r1&0.99&1". Only the success callback is handled here.
                        final StringBuilder sb = new StringBuilder(reqId);
                        sb.append("&").append(price)
                          .append("&").append(pid);
                        GleeCore.getInstance().fbLoggerPurchase(price, "USD");
                        self.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onPaySuccess", sb.toString());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The price string goes to AppsFlyer as both revenue and price. A Role_Vip of 0, taken from
     * the vip passed to the last pay call, is treated as a first purchase and also logs
     * FirstRecharge with the stored level and price to both trackers.
     */
    public static void onPayVerifySuccess(String id, String price) {
        Log.d("Test", "-------------OnPayVerifySuccess----------------");
        Log.d("Test", "id:" + id + " price:" + price);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_price", price);
        eventValue.put("af_quantity", 1);
        eventValue.put("af_content_id", id);
        eventValue.put("af_currency", "USD");

        AppsFlyerLib.getInstance().trackEvent(self.getApplicationContext(), "af_purchase", eventValue);

        int vip = Integer.parseInt(roleInfo.get("Role_Vip"));
        if (vip == 0) {
            String lv = roleInfo.get("Role_Grade");
            Bundle b = new Bundle();
            b.putString("Level", lv);
            b.putString("Price", price);
            GleeCore.getInstance().fbLoggerEvent("FirstRecharge", b);

            Map<String, Object> m = new HashMap<String, Object>();
            m.put("Level", lv);
            m.put("Price", price);
            AppsFlyerLib.getInstance().trackEvent(self.getApplicationContext(), "FirstRecharge", m);
        }

    }

    /**
     * Runs on the UI thread; onPause is called directly before finish.
     */
    public static void exit() {
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.onPause();
                self.finish();
            }
        });
    }

    public static String getDeviceUID() {
        return getUUID();
    }

    public static String getOsVersion() {
        return "android-" + android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return android.os.Build.MANUFACTURER + "-" + android.os.Build.PRODUCT;
    }

    /**
     * Returns the active network's type name, or an empty string when there is no connectivity
     * service or no active network.
     */
    public static String getNetType() {
        String typeName = "";
        ConnectivityManager manager = (ConnectivityManager) self.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ConnectivityManager may be null; this check covers that case.
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null) {
                typeName = networkinfo.getTypeName();
            }
        }
        return typeName;
    }

    /**
     * Needs phone-state permission; returns an empty string when there is no telephony service or
     * no device id.
     */
    public static String getImei() {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) self.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getDeviceId() != null) {
                imei = tm.getDeviceId();
            }
        }
        return imei;
    }

    public static String getVersionName() {
        String versionName = "";
        try {
            versionName = self.getPackageManager().getPackageInfo(self.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Posts mOnLaunchFinish with the 2000 ms delay, so the loading image stays up that long after
     * this call.
     */
    public static void onGLViewLoaded() {
        self.mLauncherLogicHandler.postDelayed(self.mOnLaunchFinish, 2000);
    }

    /**
     * Only logs its arguments.
     */
    public static void recordEvent(String topic, String name, float rmb) {
        Log.d("Test", "RecordEvent:" + topic + " " + name + " " + rmb);
    }

    public static void onFacebookLoginBtnClick() {
        GleeCore.getInstance().onFacebookLoginBtnClick();
    }

    /**
     * Switches to the UI thread to check the accounts permission. If it is missing, the login
     * resumes from the CODE_FOR_ACCOUNTS result after the user grants it.
     */
    public static void onGoogleLoginBtnClick() {
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int hasAccountsPermission = ContextCompat.checkSelfPermission(self.getApplication(),
                        Manifest.permission.GET_ACCOUNTS);
                if (hasAccountsPermission == PackageManager.PERMISSION_GRANTED) {
                    GleeCore.getInstance().onGoogleLoginBtnClick(self);
                } else {
                    ActivityCompat.requestPermissions(self,
                            new String[]{Manifest.permission.GET_ACCOUNTS}, CODE_FOR_ACCOUNTS);
                }
            }
        });
    }

    /**
     * Always an empty string, so the login info string ends in an empty field.
     */
    public static String getPushToken() {
        return "";
    }

    public static void feedback() {

    }

	/**
	 * Callback run when Back closes a web view opened through this class.
	 */
	public interface WebViewCloseListener {
		void trigger();
	}

	/**
	 * Replaced by each showBoaCompraView call and run by onBackPressed after removeWebView returns
	 * true.
	 */
	private static WebViewCloseListener _closeListener = null;

	/**
	 * Opens a web view that covers the whole display and loads the URL. When Back closes it, a
	 * toast is shown and Lua's onPayFinish is called on the GL thread.
	 */
	public static void showBoaCompraView(String url) {
        DisplayMetrics m = new DisplayMetrics();
        self.getWindowManager().getDefaultDisplay().getMetrics(m);
        int w = m.widthPixels;
        int h = m.heightPixels;
        GleeWebView.addWebView(0, 0, w, h);
        _closeListener = new WebViewCloseListener() {
            @Override
            public void trigger() {
                Toast.makeText(self, R.string.boacompra_pay_finish, Toast.LENGTH_LONG).show();
                self.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onPayFinish", "");
                    }
                });
            }
        };
        GleeWebView.updateURL(url);
    }

	public static void checkNetStatus() {
    }

    public static void addWebViewHeader(String k, String v) {
	    GleeWebView.addHeader(k, v);
    }

    /**
     * Returns 1 for Wi-Fi and 2 for mobile. It returns 0 when there is no active network or when
     * the network is of another type.
     */
    public static int GetNetStatus() {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) self.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            final int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = 2;
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            }
        }
        return netType;
    }

	public static void clearGoogleLoginRecord() {
        GleeCore.getInstance().clearGoogleLoginRecord();
    }

    public static void clearFacebookLoginRecord() {
        GleeCore.getInstance().clearFacebookLoginRecord();
    }

    /**
     * Shared role state keyed by strings such as Role_Id and Role_Vip. submitRoleInfo creates it,
     * and sendRoleCreateInfo, pay and onPayVerifySuccess read or write it.
     */
    public static Map<String, String> roleInfo;

}
