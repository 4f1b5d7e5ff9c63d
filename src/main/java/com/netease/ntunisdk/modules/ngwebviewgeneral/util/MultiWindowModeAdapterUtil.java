/*
 * Checks, for an activity in multi-window mode on API 24 or later, where its window sits on the
 * display. It compares the root view's on-screen position with a quarter of the real display size
 * along the display's long axis. isCloseBlackBorderOfMultiWindow measures immediately and returns
 * the result. isCloseBlackBorderOfMultiWindow2 runs the same test on the next pre-draw pass and
 * reports a match through the static mMultiWindowListener, which must be assigned before that
 * pass.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MultiWindowListener;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class MultiWindowModeAdapterUtil {
    private static final String TAG = "Ngwebview ModelAdapterUtil";

    /**
     * Returns false below API 24 or when the activity is not in multi-window mode. When height <
     * width the x coordinate is tested, otherwise y. isReverseOpen flips the test from past a
     * quarter to before a quarter. For example, on a 2400x1080 display with the window at x 1200
     * the threshold is 600, so the result is true normally and false when reversed. A position
     * exactly at the quarter passes neither test.
     */
    public static boolean isCloseBlackBorderOfMultiWindow(Activity activity, boolean isReverseOpen){
        boolean isCloseBlackBorder = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(activity.isInMultiWindowMode()){
                int viewX=0;
                int viewY=0;
                View decorView = activity.getWindow().getDecorView();
                int[] location = new int[2];
                View view =  decorView.getRootView();
                // The root view's screen location is the window's top-left corner in screen
                // pixels.
                view.getLocationOnScreen(location);
                viewX = location[0];
                viewY = location[1];
                NgWebviewLog.i(TAG, "viewX: "+viewX);
                NgWebviewLog.i(TAG, "viewY: "+viewY);
                DisplayMetrics dm = new DisplayMetrics();
                // Real metrics give the whole display size, including system decoration areas,
                // rather than the app window's size.
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                int height = dm.heightPixels;
                int width = dm.widthPixels;
                NgWebviewLog.i(TAG, "isReverseOpen: "+isReverseOpen);
                NgWebviewLog.i(TAG, "screenHeight: "+height);
                NgWebviewLog.i(TAG, "screenWidth: "+width);
                if(isReverseOpen){
                    if(height < width) {
                        if (viewX < width / 4) {
                            isCloseBlackBorder = true;
                        }
                    }else{
                        if (viewY < height / 4) {
                            isCloseBlackBorder = true;
                        }
                    }
                }else{
                    if(height < width) {
                        if (viewX > width / 4) {
                            isCloseBlackBorder = true;
                        }
                    }else{
                        if (viewY > height / 4) {
                            isCloseBlackBorder = true;
                        }
                    }
                }
            }
        }
        return isCloseBlackBorder;
    }

    /**
     * Static and shared by every call. If it is null when a match occurs, the pre-draw callback
     * throws NullPointerException.
     */
    public static MultiWindowListener mMultiWindowListener;

    /**
     * Returns nothing. The result arrives only as a handleMultiWindow call, made at most once per
     * registration.
     */
    public static void isCloseBlackBorderOfMultiWindow2(Activity activity, boolean isReverseOpen){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(activity.isInMultiWindowMode()){
                final View decorView = activity.getWindow().getDecorView();
                final int[] locationOnScreen = new int[2];
                // The position is read at pre-draw time, after the window has been laid out,
                // rather than at call time.
                decorView.getViewTreeObserver().addOnPreDrawListener(
                  new ViewTreeObserver.OnPreDrawListener() {
                          @Override
                          public boolean onPreDraw() {
                              int viewX=0;
                              int viewY=0;
                              View view =  decorView.getRootView();
                              view.getLocationOnScreen(locationOnScreen);
                              viewX = locationOnScreen[0];
                              viewY = locationOnScreen[1];
                              NgWebviewLog.i(TAG, "viewX: "+viewX);
                              NgWebviewLog.i(TAG, "viewY: "+viewY);
                              DisplayMetrics dm = new DisplayMetrics();
                              activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                              int height = dm.heightPixels;
                              int width = dm.widthPixels;
                              NgWebviewLog.i(TAG, "isReverseOpen: "+isReverseOpen);
                              NgWebviewLog.i(TAG, "screenHeight: "+height);
                              NgWebviewLog.i(TAG, "screenWidth: "+width);
                              // Uses the same orientation and quarter rules as
                              // isCloseBlackBorderOfMultiWindow.
                              if(isReverseOpen){
                                  if(height < width) {
                                      if (viewX < width / 4) {
                                          mMultiWindowListener.handleMultiWindow();
                                      }
                                  }else{
                                      if (viewY < height / 4) {
                                          mMultiWindowListener.handleMultiWindow();
                                      }
                                  }
                              }else{
                                  if(height < width) {
                                      if (viewX > width / 4) {
                                          mMultiWindowListener.handleMultiWindow();
                                      }
                                  }else{
                                      if (viewY > height / 4) {
                                          mMultiWindowListener.handleMultiWindow();
                                      }
                                  }
                              }
                              // The listener removes itself after one pass, so each call checks
                              // once. Returning true lets the frame draw.
                              decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                              return true;
                          }
                      });
            }
        }
    }
}
