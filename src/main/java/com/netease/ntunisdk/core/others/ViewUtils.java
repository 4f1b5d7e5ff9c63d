/*
 * Enlarges or resets the area in which a view's parent forwards touches to it, and converts
 * between dp and px using the system display density. The expand methods post work to the parent
 * so the view's hit rectangle is read after layout. They then install a TouchDelegate on the
 * parent and mark the view with a tag that checkExpandViewTag reads.
 */
package com.netease.ntunisdk.core.others;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class ViewUtils {

    /**
     * setTag with an int key rejects keys whose top byte is below 2; this key's top byte is 0xFF.
     */
    private static final int FLAG_EXPAND_TOUCH_AREA = -0xEDCC;       //0xFFFF1234

    /**
     * 是否经过过增加点击范围, 按照view的tag机制设置的
     */
    public static boolean checkExpandViewTag(View view) {
        return (view != null) && "1".equals(view.getTag(FLAG_EXPAND_TOUCH_AREA)) ? true : false;
    }

    public static int dp2px(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values. At density 2.75, 10
        // dp gives 27.5 + 0.5, so 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 扩大view的touch事件范围,这里执行以后是把view设置为可用的
     *
     * @param view
     * @param top    view所在的父容器上的空间以上的范围
     * @param bottom view所在的父容器上的空间以下的范围
     * @param left   view左侧的扩展范围
     * @param right  view右侧的扩展范围
     */
    public static void expandViewTouchDelegate(final View view, final int top,
                                               final int bottom, final int left, final int right) {
        if (view == null || view.getParent() == null) {
            return;
        }

        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                // The hit rect is in the parent's coordinates, so growing it by the given pixels
                // widens the touch area inside the parent. For example, (100, 200, 150, 240) grown
                // by 20 on each side becomes (80, 180, 170, 260).
                view.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                if (view.getParent() instanceof View) {
                    View parentView = (View) view.getParent();
                    // A parent holds only one TouchDelegate, so this replaces any delegate set for
                    // another child.
                    parentView.setTouchDelegate(touchDelegate);     //允许触摸代理
                    view.setTag(FLAG_EXPAND_TOUCH_AREA, "1");   //按钮的手势范围被放大了
                }
            }
        });
    }

    public static void expandViewTouchDelegateDp(View view, int touchDpArea) {
        int touchPxArea = dp2px(touchDpArea);   //view四周的间隙
        expandViewTouchDelegate(view, touchPxArea, touchPxArea, touchPxArea, touchPxArea);
    }

    /**
     * @param xTouchDpArea 左右方向的扩展空间
     * @param yTouchDpArea 上下方向的扩展空间
     */
    public static void expandViewTouchDelegateDp(View view, int xTouchDpArea, int yTouchDpArea) {
        int xTouchPxArea = dp2px(xTouchDpArea);
        int yTouchPxArea = dp2px(yTouchDpArea);
        // The x amount goes to left and right, and the y amount to top and bottom.
        expandViewTouchDelegate(view, yTouchPxArea, yTouchPxArea, xTouchPxArea, xTouchPxArea);
    }

    public static int px2dp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 不扩大范围,就是原生的自身尺寸范围触摸
     */
    public static void restoreViewTouchDelegate(final View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        ((View) view.getParent()).post(new Runnable() {

            @Override
            public void run() {
                Rect bounds = new Rect();
                bounds.setEmpty();
                // An empty rectangle matches no touch, so the parent stops forwarding touches
                // through a delegate and the view is hit only within its own bounds.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                if (view.getParent() instanceof View) {
                    View parentView = (View) view.getParent();
                    parentView.setTouchDelegate(touchDelegate);     //允许触摸代理
                }
            }
        });
    }
}
