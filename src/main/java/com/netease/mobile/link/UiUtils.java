/*
 * Static Android helpers for the link screens: system-bar and window setup, soft-keyboard hiding,
 * activity, memory and class checks, string helpers, and two listener bases for clicks and editor
 * actions. The helpers share no state, and most catch failures and return a fixed fallback instead
 * of throwing. DebouncedClickListener keeps its own last-click time per instance, and
 * EditorActionListener forwards accepted editor actions to a click listener.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.lang.reflect.Method;

public final class UiUtils {

   /**
    * Looks up the framework status_bar_height dimension by name; returns 0 when the resource is
    * missing or any error occurs.
    */
   public static int getStatusBarHeight(Context context) {
      int height = 0;
      try {
         Resources resources = context.getResources();
         int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
         if(identifier > 0) {
            height = resources.getDimensionPixelSize(identifier);
         }
      } catch (Throwable e) {
         ;
      }
      return height;
   }

   /**
    * Returns the localized server-error text from the session context, or an empty string if that
    * lookup fails.
    */
   public static String getServerErrorMessage() {
      String message = "";
      try {
         message = LinkSession.getInstance().context.getString(R.string.mobile_link__error_server);
      } catch (Exception e) {
         ;
      }
      return message;
   }

   // Returns the text between start and end; an empty start or end stands for the text's own bounds.
   public static String substringBetween(String text, String start, String end) {
      if(text != null) {
         int begin;
         if(TextUtils.isEmpty(start)) {
            begin = 0;
         } else if(text.contains(start)) {
            begin = text.indexOf(start) + start.length();
         } else {
            // A non-empty start that is absent leaves begin at -1, which makes the result empty.
            begin = text.indexOf(start);
         }

         int finish;
         if(TextUtils.isEmpty(end)) {
            finish = text.length();
         } else {
            finish = text.indexOf(end, begin);
         }

         // Example: text "a[b]c" with start "[" and end "]" gives begin 2 and finish 3, so "b";
         // with an absent end "#" finish is -1 and the result is "b]c". A null text is returned as
         // null.
         if(begin < 0) {
            text = "";
         } else if(finish < 0) {
            try {
               text = text.substring(begin);
            } catch (StringIndexOutOfBoundsException e) {
               ;
            }
         } else if(finish <= begin) {
            text = "";
         } else {
            try {
               text = text.substring(begin, finish);
            } catch (StringIndexOutOfBoundsException e) {
               ;
            }
         }
      }
      return text;
   }

   public static String toHexString(byte[] bytes) {
      String hex;
      if(bytes == null) {
         hex = null;
      } else {
         StringBuffer buffer = new StringBuffer();
         for(int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns negative bytes into 0..255, and single digits get a leading
            // zero, so {0x0A, (byte)0xFF} becomes "0aff".
            String digits = Integer.toHexString(bytes[i] & 0xff);
            if(digits.length() == 1) {
               buffer.append("0");
            }
            buffer.append(digits);
         }
         hex = buffer.toString();
      }
      return hex;
   }

   public static void hideSoftInput(Activity activity) {
      try {
         InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
         // Hides the keyboard through the decor view's window token only while the input method is
         // active; any failure is ignored.
         if(inputManager != null && inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(activity.getWindow().peekDecorView().getWindowToken(), 0);
         }
      } catch (Exception e) {
         ;
      }
   }

   public static void hideNavigationBar(Context context, Window window) {
      // Acts only when isLandscape is true, which includes a failed config lookup; API 12 to 18
      // get one visibility value and other levels another, each replacing the existing flags.
      if(isLandscape(context)) {
         if(window != null) {
            try {
               View decorView = window.getDecorView();
               int sdk = Build.VERSION.SDK_INT;
               if(sdk > 11 && sdk < 19) {
                  decorView.setSystemUiVisibility(8);
               } else {
                  decorView.setSystemUiVisibility(5894);
               }
            } catch (Throwable e) {
               Logger2.printException(e);
            }
         }
      } else if(isLandscape(context)) {
         try {
            View decorView = window.getDecorView();
            if(Build.VERSION.SDK_INT >= 19) {
               decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x100 | 4 | 0x400);
            }
         } catch (Throwable e) {
            Logger2.printException(e);
         }
      }
   }

   public static void enterImmersiveMode(Window window) {
      if(window != null) {
         int sdk = Build.VERSION.SDK_INT;
         if(sdk >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            window.setAttributes(attributes);
         }
         try {
            View decorView = window.getDecorView();
            int visibility;
            // API 12 to 18 set a single flag; below 12 the method returns after the cutout step;
            // from 19 up the flags are ORed onto the current visibility, so flags already set
            // stay.
            if(sdk > 11 && sdk < 19) {
               visibility = 8;
            } else {
               if(sdk < 19) {
                  return;
               }
               visibility = decorView.getSystemUiVisibility() | 0x200 | 0x100 | 0x400 | 2 | 0x1000 | 4;
            }
            decorView.setSystemUiVisibility(visibility);
         } catch (Throwable e) {
            ;
         }
      }
   }

   // Tells whether the free heap is too small for the given trim level (only checked below API 26).
   public static boolean isMemoryTrimmed(int level) {
      boolean lowMemory = false;
      // On API 26 and higher no check runs and false is returned.
      if(Build.VERSION.SDK_INT < 26) {
         try {
            Runtime runtime = Runtime.getRuntime();
            // Available memory is the heap limit minus the part in use (totalMemory minus
            // freeMemory).
            long available = runtime.maxMemory() + runtime.freeMemory() - runtime.totalMemory();
            Logger2.debug("MobileLink",
                    "TrimLevel @" + level + ", availableMemory = " + available + ", maxMemory = " + runtime.maxMemory());
            // Level 1 is low when the heap limit is under 94371840 bytes or under 41943040 bytes
            // remain; levels 2, 4 and 8 use smaller limits, and any other level gives false.
            // Example: limit 256 MiB, total 100 MiB, free 10 MiB leaves 166 MiB, low at no level.
            if(1 == level) {
               if(runtime.maxMemory() < 94371840L || available < 41943040L) {
                  lowMemory = true;
               }
            } else if(2 == level) {
               lowMemory = available < 20971520L;
            } else if(4 == level) {
               lowMemory = available < 15728640L;
            } else if(8 == level) {
               lowMemory = available < 10485760L;
            }
         } catch (Throwable e) {
            Logger2.printException(e);
         }
      }
      return lowMemory;
   }

   // Reads the MIUI "ro.miui.notch" system property through reflection.
   public static int getMiuiNotch() {
      try {
         Class<?> systemProperties = Class.forName("android.os.SystemProperties");
         Method method = systemProperties.getMethod("getInt", String.class, int.class);
         // Returns 0 both when the property is unset and when the class, method or call fails.
         return (Integer) method.invoke(null, "ro.miui.notch", 0);
      } catch (Throwable e) {
         Logger2.printException(e);
         return 0;
      }
   }

   public static boolean isActivityInvalid(Activity activity) {
      // True for a null or finishing activity; otherwise, on API 17 and higher, true only if it is
      // destroyed, and false below API 17.
      return activity != null && !activity.isFinishing()
              ? 17 <= Build.VERSION.SDK_INT ? activity.isDestroyed() : false : true;
   }

   public static boolean isLandscape(Context context) {
      boolean landscape;
      try {
         landscape = context.getResources().getBoolean(R.bool.mobile_link__config_landscape);
      } catch (Exception e) {
         Logger2.printException(e);
         landscape = true;
      }
      return landscape;
   }

   public static boolean hasQuickLogin() {
      try {
         // Tests only whether the class can be loaded; a missing class is logged and yields false.
         Class.forName("com.netease.nis.quicklogin.QuickLogin");
         return true;
      } catch (Throwable e) {
         Logger2.printException(e);
      }
      return false;
   }

   public interface Callback2 {
      void onComplete();
   }

   public abstract static class DebouncedClickListener implements View.OnClickListener {

      public long lastClickTime = 0L;

      public abstract void onValidClick(View view);

      @Override
      public final void onClick(final View view) {
         final long currentTime = SystemClock.elapsedRealtime();
         // Clicks less than 1000 ms after the last accepted click are dropped silently; e.g. after
         // one accepted at 5000 ms, a click at 5600 is ignored and one at 6000 goes through.
         if(currentTime - this.lastClickTime >= 1000L) {
            boolean invalid = true;
            // A null view, or one whose context is a finishing Activity, is rejected with a debug
            // log and does not update lastClickTime.
            if(view != null) {
               Context context = view.getContext();
               if(!(context instanceof Activity) || !((Activity)context).isFinishing()) {
                  invalid = false;
               }
            }

            if(invalid) {
               Logger2.debug("MobileLink", "invalid click, it\'s finishing");
            } else {
               this.lastClickTime = SystemClock.elapsedRealtime();
               this.onValidClick(view);
            }
         }

      }
   }

   public static final class EditorActionListener implements TextView.OnEditorActionListener {

      public View.OnClickListener clickListener;

      public EditorActionListener(View.OnClickListener onClickListener) {
         this.clickListener = onClickListener;
      }

      @Override
      public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
         boolean handled;
         // Only these four action ids count as submits: they call the click listener with the text
         // view and report the action handled, while any other id returns false so default
         // handling runs.
         if(actionId != 6 && actionId != 4 && actionId != 2 && actionId != 5) {
            handled = false;
         } else {
            View.OnClickListener listener = this.clickListener;
            if(listener != null) {
               listener.onClick(view);
            }

            handled = true;
         }

         return handled;
      }
   }
}
