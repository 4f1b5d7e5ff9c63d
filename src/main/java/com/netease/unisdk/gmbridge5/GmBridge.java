/*
 * Runs an in-game support panel: a floating button, a loading dialog, a DataManager and the launch
 * of one of several webview activities for a page address. A page address that does not start with
 * http is resolved through DataManager on a worker thread. If that gives no URL, a pending action
 * is recorded, the loading dialog is shown and the token request is started, and
 * setGenTokenResponse later resumes that action. The pending-action field is shared state between
 * requestMenus, openGMPage and setGenTokenResponse, and gotoGMWebviewActivity resets it to zero
 * after each launch. The global GmSettings.IS_HAS_START_UP flag lets an open proceed only while it
 * is false.
 */
package com.netease.unisdk.gmbridge5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx2;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx3;
import com.netease.unisdk.gmbridge5.aidl.IPCBridgeManager;
import com.netease.unisdk.gmbridge5.data.DataManager;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridge5.view.FloatWindow;
import com.netease.unisdk.gmbridge5.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmBridge {

    /**
     * Values for mTodoAfterSetGenTokenResponse; zero means no action is pending.
     */
    private static final int SHOW_MENUS_AFTER_SETGENTOKENRESPONSE = 1;
    private static final int OPEN_PAGE_AFTER_SETGENTOKENRESPONSE = 2;
    private static final String TAG = "gm_bridge";
    /**
     * openGMPage casts this to Activity, so it must be an Activity whenever a page is opened; it
     * is also used to start activities, bind the IPC service and build views.
     */
    private Context mContext;
    /**
     * Created only on the path where GmSettings.GM_WEBVIEW_SINGLE_PROCESS is nonzero; each such
     * launch unbinds and replaces the previous one, and destroy uses it when no local webview
     * activity is found.
     */
    private IPCBridgeManager mIPCManager;
    private DataManager mDataManager;
    /**
     * Null until setFloatBtnVisible first runs its UI task, which creates it lazily.
     */
    private FloatWindow mFloatWindow;
    /**
     * Created on demand by showLoadingDialog; hideLoadingDialog destroys it and sets it back to
     * null.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Decides what setGenTokenResponse does next; it is written from a worker thread in openGMPage
     * and cleared by gotoGMWebviewActivity.
     */
    private int mTodoAfterSetGenTokenResponse;
    
    /**
     * Last value passed to setFloatBtnVisible; sdkOnResume reshows the button only while this is
     * true.
     */
    private boolean mVisible = true;
    /**
     * Last refer passed to openGMPage, replayed by setGenTokenResponse once a token arrives.
     */
    private String mRefer;
    /**
     * Must be set through setTokenRequest before requestMenus, or before an openGMPage that needs
     * a token, because doRequest is called on it with no null check.
     */
    private ITokenRequest mTokenRequest;
    
    /**
     * Static, so every GmBridge instance shares one listener, and the last one set wins.
     */
    public static IWebCloseListener sWebCloseListener;

    public GmBridge(Context context) {
        mContext = context;
        // Sets up the worker pool behind executeTask; destroy shuts it down.
        TaskExecutor.init(2, 5, 0);
        mDataManager = new DataManager(context);
    }

    public IPCBridgeManager getIPCManager() {
        return mIPCManager;
    }

    public void setTokenRequest(ITokenRequest request) {
        mTokenRequest = request;
    }
    
    /**
     * The menus are expanded later in setGenTokenResponse, not here; this only arms that step and
     * starts the request.
     */
    public void requestMenus() {
        mTodoAfterSetGenTokenResponse = SHOW_MENUS_AFTER_SETGENTOKENRESPONSE;
        showLoadingDialog();
        mTokenRequest.doRequest();
    }
    
    /**
     * The token is stored before the pending action runs, so the retried openGMPage reads
     * DataManager after the token is in it. The pending value is not cleared here; only a
     * completed launch in gotoGMWebviewActivity resets it.
     */
    public void setGenTokenResponse(String genToken) {
        hideLoadingDialog();
        mDataManager.setGenTokenResponse(genToken);
        NgLog.d(TAG, "mTodoAfterSetGenTokenResponse: " + mTodoAfterSetGenTokenResponse);
        if (mTodoAfterSetGenTokenResponse == OPEN_PAGE_AFTER_SETGENTOKENRESPONSE) {
            NgLog.d(TAG, "mTodoAfterSetGenTokenResponse == OPEN_PAGE_AFTER_SETGENTOKENRESPONSE");
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NgLog.d(TAG, "openGMPage from setGenTokenResponse");
                    // The deferred openGMPage had already set this flag to true, so without
                    // clearing it the retry would return at once and open nothing.
                    GmSettings.IS_HAS_START_UP = false;
                    openGMPage(mRefer);
                }
            });
        } else if (mTodoAfterSetGenTokenResponse == SHOW_MENUS_AFTER_SETGENTOKENRESPONSE) {
            NgLog.d(TAG, "mTodoAfterSetGenTokenResponse == SHOW_MENUS_AFTER_SETGENTOKENRESPONSE");
            // Expansion is skipped silently if the float button was never created.
            if (mFloatWindow != null) {
                mFloatWindow.showExpandLayout();
            }
        }
    }

    public void setRoleId(String roleId) {
        mDataManager.setRoleId(roleId);
    }
    
    public void openGMPage(final String refer) {
        NgLog.d(TAG, "ntOpenGMPage : " + refer);
        final boolean hasCutout = CutoutUtil.hasCutout((Activity) mContext);
        // Index 0 of the returned array is taken as the width and index 1 as the height.
        final int cutoutWidth = CutoutUtil.getCutoutWidthHeight((Activity) mContext)[0];
        final int cutoutHeight = CutoutUtil.getCutoutWidthHeight((Activity) mContext)[1];
        NgLog.d(TAG, "hasCutout : " + hasCutout);
        
        mRefer = refer;
        
        NgLog.d(TAG, "GmSettings.IS_HAS_START_UP : " + GmSettings.IS_HAS_START_UP);
        
        // Once the flag is set, further calls do nothing until it is cleared again, for example by
        // setGenTokenResponse before its retry.
        if(!GmSettings.IS_HAS_START_UP) {
        
        	GmSettings.IS_HAS_START_UP = true;
        	
	        // A null or empty refer also takes the worker-thread branch, where DataManager decides
	        // the URL.
	        if (!TextUtils.isEmpty(refer) && refer.startsWith("http")) {
	            gotoGMWebviewActivity(refer, hasCutout, cutoutWidth, cutoutHeight);
	        } else {
	            TaskExecutor.executeTask(new Runnable() {
	                @Override
	                public void run() {
	                    final String url = mDataManager.getWholeUrl(refer);
	                    if (TextUtils.isEmpty(url)) {
	                        // The flag set above stays true on this path, which is why
	                        // setGenTokenResponse resets it before calling openGMPage again.
	                        mTodoAfterSetGenTokenResponse = OPEN_PAGE_AFTER_SETGENTOKENRESPONSE;
	                        showLoadingDialog();
	                        mTokenRequest.doRequest();
	                    } else {
	                        // The launch is moved back to the UI thread because this code runs on
	                        // a worker.
	                        TaskExecutor.runTaskOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                                gotoGMWebviewActivity(url, hasCutout, cutoutWidth, cutoutHeight);
	                            }
	                        });
	                    }
	                }
	            });
	        }
        }
    }

    /**
     * Chooses the target activity, fills the intent and starts it, then hides the loading dialog
     * and clears the pending action. The branch for a nonzero GM_WEBVIEW_SINGLE_PROCESS copies the
     * GmSettings values and NgLog.isDebug into extras and rebinds the IPC manager.
     */
    private void gotoGMWebviewActivity(String url, boolean hasCutout, int cutoutWidth, int cutoutHeight) {
        Intent intent;
		if(GmSettings.GM_WEBVIEW_SINGLE_PROCESS != 0) {
			intent = new Intent(mContext, GMWebviewActivityEx3.class);
			
			intent.putExtra("ORIENTATION", GmSettings.ORIENTATION);
			intent.putExtra("THEME_TRANSLUCENT", GmSettings.THEME_TRANSLUCENT);
			intent.putExtra("CUTOUT_MODE_SHORT_EDGES", GmSettings.CUTOUT_MODE_SHORT_EDGES);
			intent.putExtra("CUTOUT_MARGIN", GmSettings.CUTOUT_MARGIN);
			intent.putExtra("BLACK_BORDER_COLOR", GmSettings.CUTOUT_BLACK_BORDER_COLOR);
			intent.putExtra("WEBVIEW_BACKGROUND_COLOR", GmSettings.WEBVIEW_BACKGROUND_COLOR);
			intent.putExtra("BLACK_BORDER", GmSettings.CUTOUT_BLACK_BORDER);
			intent.putExtra("ENABLE_UNISDK_PERMISSION_TIPS", GmSettings.ENABLE_UNISDK_PERMISSION_TIPS);
			intent.putExtra("UNISDK_PERMISSION_TIPS", GmSettings.UNISDK_PERMISSION_TIPS);
			intent.putExtra("UNISDK_GM_PERMISSION_RECORD_TIPS", GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS);
			intent.putExtra("USERAGENT_CHANNEL", GmSettings.USERAGENT_CHANNEL);
			intent.putExtra("USERAGENT_EXTEND", GmSettings.USERAGENT_EXTEND);
			intent.putExtra("USERAGENT_UDID", GmSettings.USERAGENT_UDID);
			intent.putExtra("UNISDK_PERMISSION_TIPS2", GmSettings.UNISDK_PERMISSION_TIPS2);
			intent.putExtra("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN", GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN);
			intent.putExtra("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO", GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO);
			intent.putExtra("GM_WEBVIEW_SINGLE_PROCESS", GmSettings.GM_WEBVIEW_SINGLE_PROCESS);
			intent.putExtra("NGLOG_ISDEBUG", NgLog.isDebug);
			intent.putExtra("GM_SHOW_LOADING", GmSettings.GM_SHOW_LOADING);
			intent.putExtra("GM_USE_FONTS", GmSettings.GM_USE_FONTS);
			intent.putExtra("CAMERA_PERMISSION", GmSettings.CAMERA_PERMISSION);
			intent.putExtra("WEBVIEW_ORBIT_VERSION", GmSettings.WEBVIEW_ORBIT_VERSION);
			intent.putExtra("IS_HAS_START_UP", GmSettings.IS_HAS_START_UP);
			// GM_I18N_INFO is added only when I18nManager already holds data, for example after
			// setLanguage has finished loading.
			I18nInfo i18ninfo = I18nManager.getI18nInfo();
			if(i18ninfo != null) {
				intent.putExtra("GM_I18N_INFO", i18ninfo);
			}

			// The earlier binding is released before a new one is made, so each GmBridge keeps at
			// most one bound IPCBridgeManager.
			if(mIPCManager != null) {
				mIPCManager.unbindService(mContext);
				mIPCManager = null;
			}
			mIPCManager = new IPCBridgeManager();
			mIPCManager.bindService(mContext);
			
		} else {
			int version = mContext.getApplicationInfo().targetSdkVersion;
			// This check comes first, so on SDK 26 with targetSdkVersion 27 or higher Ex is chosen
			// even if THEME_TRANSLUCENT is set; SDK 26 with target 26 falls through to the
			// translucent check.
			if((Build.VERSION.SDK_INT == 26) && version >= 27) {
				// 只在 Android 8.0 设备上使用 GMWebviewActivityEx
				intent = new Intent(mContext, GMWebviewActivityEx.class);
			} else if(GmSettings.THEME_TRANSLUCENT != 0){
				intent = new Intent(mContext, GMWebviewActivityEx2.class);
			} else {
				intent = new Intent(mContext, GMWebviewActivity.class);
			}
		}

        // These extras are added on every branch, after the activity class has been chosen.
        intent.putExtra("GM_WEBVIEW_URL", url);
        intent.putExtra("GM_HASCUTOUT", hasCutout);
        intent.putExtra("CUTOUT_WIDTH", cutoutWidth);
        intent.putExtra("CUTOUT_HEIGHT", cutoutHeight);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HookManager.startActivity(mContext, intent);
        hideLoadingDialog();
        // Clearing the pending action means a later token response neither reopens a page nor
        // expands the menus.
        mTodoAfterSetGenTokenResponse = 0;
    }
    
    public void setWebCloseListener(IWebCloseListener listener) {
        sWebCloseListener = listener;
    }

    /**
     * Does nothing when DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN is 1. Otherwise the dialog is
     * shown on the UI thread, reusing the existing one if it has not been destroyed.
     */
    private void showLoadingDialog() {
        if(GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN == 1) { // Do not show loading dialog when wait token
            return;
        }
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(mContext);
                }
                mLoadingDialog.show();
            }
        });
    }

    private void hideLoadingDialog() {
        Log.d(TAG, "hideLoadingDialog...");
        // mLoadingDialog is checked here on the calling thread and again inside the UI task, since
        // an earlier queued hide may already have destroyed it.
        if(GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN == 1 || mLoadingDialog == null) { // Do not show loading dialog when wait token
            return;
        }
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.destroy();
                    mLoadingDialog = null;
                }
            }
        });
    }

    /**
     * Marks menus with red badges. With a "msgs" array, each object element adds its menu_id;
     * without one, the top-level menu_id is added. Example:
     * {"msgs":[{"menu_id":"a"},{"menu_id":"b"}]} adds a and b, while {"menu_id":"c"} adds c. Empty
     * input returns early, and parse errors are logged and swallowed.
     */
    public void receiveMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Besides showing the button, this requests the UI task that creates mFloatWindow; that
        // request comes before the showRed task below, which dereferences the window.
        setFloatBtnVisible(true);
        try {
            JSONObject jsonObj = new JSONObject(message);
            JSONArray jsonArr = jsonObj.optJSONArray("msgs");
            if (jsonArr != null) {
                int size = jsonArr.length();
                for (int i = 0; i < size; i++) {
                    JSONObject msg = jsonArr.optJSONObject(i);
                    if (msg != null) {
                        mDataManager.addRedIds(msg.optString("menu_id"));
                    }
                }
            } else {
                mDataManager.addRedIds(jsonObj.optString("menu_id"));
            }
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFloatWindow.showRed(mDataManager.getRedIds());
                }
            });
        } catch (Exception e) {
            NgLog.e(TAG, "ntReceiveMessage error : " + e.getMessage());
        }
    }

    /**
     * Loading runs on a worker; gotoGMWebviewActivity reads the result through
     * I18nManager.getI18nInfo.
     */
    public void setLanguage(final String language) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                I18nManager.loadData(mContext, language);
            }
        });
    }

    public void setDebug(boolean debug) {
        NgLog.isDebug = debug;
    }

    public void sdkOnPause() {
        if (mFloatWindow != null) {
            mFloatWindow.hide();
        }
    }

    public void sdkOnResume() {
        // A button hidden by setFloatBtnVisible(false) stays hidden across a resume.
        if (mFloatWindow != null && mVisible) {
            mFloatWindow.show();
        }
    }

    /**
     * Finishes the local GMWebviewActivity if getInstance returns one; otherwise it sends
     * "destroy" over IPC if a binding exists. It then shuts down the executor that the constructor
     * set up.
     */
    public void destroy() {
        NgLog.d(TAG, "destroy ##");
        hideLoadingDialog();
        Activity activity = GMWebviewActivity.getInstance();
        if(activity != null) {
            activity.finish();
        } else if(mIPCManager != null) {
            mIPCManager.send("destroy");
        }
        TaskExecutor.shutdown();
    }

    public DataManager getDataManager() {
        return mDataManager;
    }

    /**
     * mVisible is recorded at once for sdkOnResume. The window is created at bottom-left on the UI
     * thread, and shown or hidden there.
     */
    public void setFloatBtnVisible(final boolean visible) {
        mVisible = visible;
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFloatWindow == null) {
                    mFloatWindow = new FloatWindow(mContext, GmBridge.this, Gravity.BOTTOM | Gravity.LEFT);
                }
                if (visible) {
                    mFloatWindow.show();
                } else {
                    mFloatWindow.hide();
                }
            }
        });
    }

    public FloatWindow getFloatWindow() {
        return mFloatWindow;
    }
}
