/*
 * Detects whether the screen has a display cutout (notch or hole) and estimates its height in
 * pixels, using a separate check for each of Xiaomi, vivo, OPPO, Huawei and Samsung, plus the
 * platform DisplayCutout API on API 28 and later. Most vendor checks combine Build.MANUFACTURER
 * with reflection on hidden system classes, a system feature or a framework resource.
 * getDisplayCutoutHeight tries OPPO, vivo, Huawei and Xiaomi in that order and takes the height of
 * the first that matches. getDisplayCutoutHeightWithOfficial adds the Samsung and official API
 * steps only while the result is still 0. Most failures are caught and turned into false or 0, so
 * a result of 0 means either no cutout or no way to tell.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DisplayCutoutUtils {
    /**
     * Flag passed to FtFeature.isFeatureSupport by isHasVivoDisplayCutout.
     */
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有刘海
    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角
    /**
     * Fixed vivo height of 27dp, converted once by ScreenUtil.dip2px when the class is
     * initialised.
     */
    public static final int VIVO_CUT_OUT_HEIGHT = ScreenUtil.dip2px(27.0F);
    /**
     * Fixed OPPO height, used as a raw pixel count with no dp conversion.
     */
    public static final int OPPO_CUT_OUT_HEIGHT = 80;

    /**
     * Calls the hidden SystemProperties.getInt through reflection with a default of 0. Any failure
     * prints the trace and also yields 0, so 0 covers both an unset property and one that could
     * not be read.
     */
    public static int getInt(String key, Context context) {
        int b = 0;
        Class SystemProperties = null;
        try {
            SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method m = SystemProperties.getMethod("getInt", new Class[]{String.class, int.class});
            b = (Integer) m.invoke(SystemProperties, new Object[]{new String(key), new Integer(0)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 是否有刘海
     */
    public static boolean isHasXiaomiDisplayCutout(Context ctx) {
        boolean ret = false;
        try {
            String manufacturer = "";
            try {
                manufacturer = android.os.Build.MANUFACTURER;
            }catch(Exception e) {
                e.printStackTrace();
            }
            // True only for a Xiaomi manufacturer whose ro.miui.notch property equals 1; the &&
            // short-circuit keeps the property from being read on other brands.
            ret = (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("Xiaomi"))
                    && (1 == getInt( "ro.miui.notch",ctx));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 是否有刘海
     */
    public static boolean isHasVivoDisplayCutout(Context ctx) {
        boolean ret = false;
        boolean ft = false;
        try {
            String manufacturer = "";
            try {
                manufacturer = android.os.Build.MANUFACTURER;
            }catch(Exception e) {
                e.printStackTrace();
            }
            // The manufacturer result is kept separately, and the FtFeature query below runs
            // whatever the brand; both must be true.
            ret = !TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo");

            try {
                Class CLASS = ctx.getClassLoader().loadClass("android.util.FtFeature");
                Method method = CLASS.getMethod("isFeatureSupport", int.class);
                // The Class object is passed as the receiver of a static call. On devices without
                // FtFeature the lookup throws and ft stays false.
                boolean hasVivoNotch = (boolean) method.invoke(CLASS, NOTCH_IN_SCREEN_VIVO);
                ft = hasVivoNotch;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret && ft;
    }

    /**
     * OPPO 刘海屏判断
     */
    public static boolean isHasOppoDisplayCutout(Context ctx) {
        String manufacturer="";
        try {
            manufacturer = android.os.Build.MANUFACTURER;
        }catch(Exception e) {
            e.printStackTrace();
        }
        boolean ret = !TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("OPPO");
        // This query sits outside any try block, so an exception here reaches the caller;
        // getDisplayCutoutHeight catches it and returns 0.
        boolean support_screen_hole = ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        return ret && support_screen_hole;
    }

    /**
     * 华为刘海屏判断
     */
    public static boolean isHasHuaweiDisplayCutout(Context context) {
        boolean ret = false;
        try {
            // No manufacturer check: the answer rests only on HwNotchSizeUtil being loadable and
            // its hasNotchInScreen result. Any failure leaves false.
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 华为刘海屏尺寸
     */
    public static  int[] getHuaweiDisplayCutoutSize(Context context) {
        // {0, 0} is returned when reflection fails; getHuweiDisplayCutoutHeight reads index 1 of
        // the result as the height.
        int[] ret = new int[]{0, 0};
        try {
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return ret;
    }


    /**
     * 三星刘海屏判断
     */
    public static boolean isHasSamsungDisplayCutout(Context ctx) {
        boolean ret = false;
        try {
            // getIdentifier returns 0 when the framework has no such string, and then spec stays
            // null. No manufacturer check is made, so any device whose framework declares a
            // non-empty cutout spec counts as having one.
            final int resourceId = ctx.getResources().getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = ctx.getResources().getString(resourceId);
            }
            //如果是挖孔或者刘海屏 返回true
            ret = (spec != null && !TextUtils.isEmpty(spec));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取三星刘海屏高度，horizontal:刘海在水平方向， 竖屏模式，刘海在顶部
     */
    public static int getSamsungDisplayCutoutHeight(View view) {
        int ret = 0;
        try {
            // getRootWindowInsets exists only from API 23, so older releases and views without
            // root insets return 0 at once.
            if (Build.VERSION.SDK_INT < 23 || view == null || view.getRootWindowInsets() == null) {
                return ret;
            }
            int horizontal = 0;
            WindowInsets windowInsets = view.getRootWindowInsets();

            // getDisplayCutout is reached through reflection. Where the method is missing, or it
            // returns null and cutout.getClass() throws, the catch below leaves 0.
            Class WindowInsets = Class.forName("android.view.WindowInsets");
            Method getPlaceAbleCutout = WindowInsets.getDeclaredMethod("getDisplayCutout");
            Object cutout = getPlaceAbleCutout.invoke(windowInsets);
            Rect mLeft = new Rect();
            List mBounds = new ArrayList();
            Class cutoutClass = cutout.getClass();
            int top = (int) cutoutClass.getDeclaredMethod("getSafeInsetTop").invoke(cutout);
            int bottom = (int) cutoutClass.getDeclaredMethod("getSafeInsetBottom").invoke(cutout);
            int left = (int) cutoutClass.getDeclaredMethod("getSafeInsetLeft").invoke(cutout);
            int right = (int) cutoutClass.getDeclaredMethod("getSafeInsetRight").invoke(cutout);
            // Rect.set takes (left, top, right, bottom), so each safe inset lands in the matching
            // field of mLeft.
            mLeft.set(left, top, right, bottom);
            mBounds.addAll((List) cutoutClass.getDeclaredMethod("getBoundingRects").invoke(cutout));
            // The first non-zero inset in the order top, bottom, left, right becomes the height.
            // For example, insets top=0, bottom=0, left=90, right=0 give 90, which covers a
            // landscape side cutout.
            if ((mLeft.top != 0) || (mLeft.bottom != 0) || (mLeft.left != 0) || (mLeft.right != 0)) {
                if (mLeft.top != 0) {
                    horizontal = mLeft.top;
                } else if (mLeft.bottom != 0) {
                    horizontal = mLeft.bottom;
                } else if (mLeft.left != 0) {
                    horizontal = mLeft.left;
                } else if (mLeft.right != 0) {
                    horizontal = mLeft.right;
                }
                ret = horizontal;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getXiaomiDisplayCutoutHeight(Context context) {
        int ret = 0;
        try {
            // Uses the framework notch_height dimen in pixels. If it is absent or 0, the
            // status_bar_height dimen is used instead, so the value can be the status bar height
            // rather than the notch size.
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                ret = context.getResources().getDimensionPixelSize(resourceId);
            }
            if (ret == 0) {
                resourceId = context.getResources().getIdentifier("status_bar_height",
                        "dimen", "android");
                if (resourceId > 0) {
                    final int displayCutoutHight = context.getResources().getDimensionPixelSize(resourceId);
                    ret = displayCutoutHight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getHuweiDisplayCutoutHeight(Context context) {
        int ret = 0;
        try {
            // Only a two-element array is trusted; any other shape leaves 0.
            int[] huaweiDisplayCutoutSize = getHuaweiDisplayCutoutSize(context);
            if (huaweiDisplayCutoutSize != null && huaweiDisplayCutoutSize.length == 2) {
                ret = huaweiDisplayCutoutSize[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same vendor order as getDisplayCutoutHeight but without the Xiaomi branch, so a Xiaomi
     * device gets 0 here.
     */
    public static int getDisplayCutoutHeightForEditWebtoon(Context context) {
        int ret = 0;
        try {
            if (DisplayCutoutUtils.isHasOppoDisplayCutout(context)) {
                ret = OPPO_CUT_OUT_HEIGHT;
            } else if(DisplayCutoutUtils.isHasVivoDisplayCutout(context)) {
                ret = VIVO_CUT_OUT_HEIGHT;
            } else if (DisplayCutoutUtils.isHasHuaweiDisplayCutout(context)) {
                ret = DisplayCutoutUtils.getHuweiDisplayCutoutHeight(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * vivo oppo 返回自定义高度
     */
    public static int getDisplayCutoutHeight(Context context) {
        int ret = 0;
        try {
            // The first check that passes decides the height even if the later vendors would also
            // match. The OPPO check runs first and can throw, which the catch turns into 0 without
            // trying the others.
            if (DisplayCutoutUtils.isHasOppoDisplayCutout(context)) {
                ret = OPPO_CUT_OUT_HEIGHT;
            } else if(DisplayCutoutUtils.isHasVivoDisplayCutout(context)) {
                ret = VIVO_CUT_OUT_HEIGHT;
            } else if (DisplayCutoutUtils.isHasHuaweiDisplayCutout(context)) {
                ret = DisplayCutoutUtils.getHuweiDisplayCutoutHeight(context);
            } else if (DisplayCutoutUtils.isHasXiaomiDisplayCutout(context)) {
                ret = DisplayCutoutUtils.getXiaomiDisplayCutoutHeight(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 刘海屏兼容方案
     */
    public static int getDisplayCutoutHeightWithOfficial(Context context, View rootView) {
        int ret = 0;
        try {
            // The Samsung reflection runs only when the vendor chain gave 0. The official API then
            // serves as a last resort on API 28 and later.
            ret = getDisplayCutoutHeight(context);
            if(ret == 0 && isHasSamsungDisplayCutout(context)) {
                ret = getSamsungDisplayCutoutHeight(rootView);
            }
            if(Build.VERSION.SDK_INT >= 28 && ret == 0 && rootView != null && rootView.getRootWindowInsets() != null && rootView.getRootWindowInsets().getDisplayCutout() != null) {
                // Only the top safe inset is taken here, so a cutout on a side in landscape yields
                // 0 from this step, unlike the Samsung path.
                ret = rootView.getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
            }
        }catch(Exception e) {
            // Any exception discards a value already found by an earlier step and returns 0.
            ret = 0;
        }
        return ret;
    }
}
