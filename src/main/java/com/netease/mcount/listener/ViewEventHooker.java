/*
 * Installs proxy listeners on a view tree so clicks, item clicks and EditText focus changes reach
 * a registered handler before the app's own listeners. Handlers are registered per appKey and
 * libTag key; hookView looks one up, resolves the reflected getListenerInfo method and
 * ListenerInfo fields, then walks visible views recursively. Click and focus listeners are swapped
 * in place through reflection, item click listeners through the public setter. AdapterView and
 * RecyclerView containers also get one scroll or child-attach listener per key, so rows that
 * appear later are hooked as well. One lazily created instance serves all trackers.
 */
package com.netease.mcount.listener;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.device.PagerReflector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * View事件的监听代理者。通过反射将View原有的点击/焦点监听器替换为代理对象。
 */
public class ViewEventHooker {

    /**
     * Concurrent map, so registerHandler and hookView may run on different threads.
     */
    private Map<String, ViewEventListener> hookedHandlers = new ConcurrentHashMap<>();
    /**
     * For each container, the keys whose scroll or child-attach listener has been added; weak keys
     * let detached views be collected, and access is synchronized because WeakHashMap is not
     * thread-safe.
     */
    private final Map<View, Set<String>> hookedContainers = new WeakHashMap<>();
    /**
     * Reflection handles cached by initReflection; each stays null until its lookup succeeds.
     */
    private Method getListenerInfoMethod;
    private Field clickListenerField;
    private Field focusListenerField;

    private ViewEventHooker() {
    }

    private static class SingletonHolder {
        private static final ViewEventHooker INSTANCE = new ViewEventHooker();
    }

    public static ViewEventHooker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 注册View事件的监听器
     *
     * @param handler          View事件处理器
     */
    public void registerHandler(String appKey, String libTag, ViewEventListener handler) {
        // A second registration with the same appKey and libTag replaces the earlier handler.
        hookedHandlers.put(MCountUtils.joinWithUnderscore(appKey, libTag), handler);

        // Fills the reflection cache early; a failure here is only logged and is retried by every
        // hookView call.
        initReflection();
    }

    /**
     * 静默监听指定View控件的点击事件和焦点变化事件
     *
     * @param rootView  需要被监听的根控件
     */
    public void hookView(final String appKey, final String libTag, final View rootView) {
        // The same joined key as in registerHandler, so hooking before registration does nothing.
        final ViewEventListener handler = hookedHandlers.get(MCountUtils.joinWithUnderscore(appKey, libTag));
        if (handler == null) {
            MCountUtils.logDebug(appKey, libTag, "ViewEventsTriggeredHooker尚未进行初始化");
            return;
        }

        // Every hook below uses the cached Method and Fields, so nothing is hooked when they could
        // not be resolved.
        if (!initReflection()) {
            MCountUtils.logDebug(appKey, libTag, "mHookMethod或mHookField初始化失败");
            return;
        }

        // INVISIBLE and GONE views are skipped together with their whole subtree; they can be
        // hooked on a later call once visible.
        int visible = rootView.getVisibility();
        // 当View控件为显示状态时
        if (visible == View.VISIBLE) {
            // 如果是ViewGroup控件，递归为其子控件进行绑定
            if (rootView instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup) rootView;
                // 如果是ListView或GridView两种AdapterView子类控件
                if (viewGroup instanceof AdapterView) {
                    AdapterView adapterView = (AdapterView) rootView;
                    // Wraps only an existing item listener, so an AdapterView without one reports
                    // no item clicks.
                    hookItemClickListener(adapterView, handler);

                    // hookView runs on every layout pass, so this check keeps a single scroll
                    // listener per container and key; rows that scroll into view are then hooked
                    // from onScrollChanged.
                    if (markContainerHooked(viewGroup, MCountUtils.joinWithUnderscore(appKey, libTag))) {
                        viewGroup.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                hookChildViews(appKey, libTag, viewGroup);
                            }
                        });
                    }
                } else if (PagerReflector.isRecyclerView(viewGroup)) {
                    // 如果是RecyclerView控件就直接监听其子view的添加
                    RecyclerView recyclerView = (RecyclerView) viewGroup;
                    // Children attached later, such as newly bound rows, are hooked one by one as
                    // they attach; the check again adds the listener only once per key.
                    if (markContainerHooked(recyclerView, MCountUtils.joinWithUnderscore(appKey, libTag))) {
                        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                            @Override
                            public void onChildViewAttachedToWindow(View view) {
                                hookView(appKey, libTag, view);
                            }

                            @Override
                            public void onChildViewDetachedFromWindow(View view) {

                            }
                        });
                    }
                } else {
                    // A plain ViewGroup may itself be clickable; AdapterView and RecyclerView
                    // containers are not hooked for their own clicks.
                    hookClickListener(rootView, handler);
                }
                // Runs for all three container kinds, recursing once per level of the view tree.
                hookChildViews(appKey, libTag, viewGroup);
            } else {
                hookClickListener(rootView, handler);
                // EditText also gets a focus hook, so gaining focus is reported even when the
                // field has no click listener.
                if (rootView instanceof EditText) {
                    hookFocusListener(rootView, handler);
                }
            }
        }
    }

    /**
     * Returns true only the first time a key is added for a view; two calls with the same
     * container and key give true then false, while a different key gives true again.
     */
    private boolean markContainerHooked(View view, String key) {
        synchronized (hookedContainers) {
            Set<String> keys = hookedContainers.get(view);
            if (keys == null) {
                keys = new HashSet<>();
                hookedContainers.put(view, keys);
            }
            return keys.add(key);
        }
    }

    /**
     * 初始化操作方法及其字段
     */
    private boolean initReflection() {
        // 初始化反射操作“View.getListenerInfo”方法
        if (getListenerInfoMethod == null) {
            // setAccessible lets invoke reach the method whatever its access modifier.
            try {
                Class<?> viewClz = Class.forName("android.view.View");
                getListenerInfoMethod = viewClz.getDeclaredMethod("getListenerInfo");
                getListenerInfoMethod.setAccessible(true);
            } catch (Exception e) {
                MCountUtils.logException(e);
                return false;
            }
        }

        // 初始化反射操作“ListenerInfo”的两个字段
        if (clickListenerField == null || focusListenerField == null) {
            try {
                // Both fields belong to the nested ListenerInfo class; a field already resolved is
                // not looked up again.
                Class<?> listenerInfoClz = Class.forName("android.view.View$ListenerInfo");
                if (clickListenerField == null) {
                    clickListenerField = listenerInfoClz.getDeclaredField("mOnClickListener");
                    clickListenerField.setAccessible(true);
                }
                if (focusListenerField == null) {
                    focusListenerField = listenerInfoClz.getDeclaredField("mOnFocusChangeListener");
                    focusListenerField.setAccessible(true);
                }
            } catch (Exception e) {
                MCountUtils.logException(e);
                // Any lookup failure returns false and leaves the unresolved handles null, so the
                // next call tries again.
                return false;
            }
        }
        return true;
    }

    /**
     * 为View设置OnClickListener监听器处理View点击事件
     *
     * @param view    View控件对象
     * @param handler View事件监听器
     */
    private void hookClickListener(View view, ViewEventListener handler) {
        // 如果当前范围下的View对象是可点击的
        if (view.isClickable()) {
            // Only clickable views are hooked for clicks.
            try {
                // A view that never had a listener may have no ListenerInfo yet; that case is
                // treated like having no click listener.
                Object listenerInfo = getListenerInfoMethod.invoke(view);
                // Get the original View.OnClickListener mListener
                View.OnClickListener listener = listenerInfo == null ? null : (View.OnClickListener) clickListenerField.get(listenerInfo);
                // Non-EditText views without a listener are left alone; checking for an existing
                // proxy stops repeated layout passes from nesting proxies, and a proxy installed
                // under any key is kept whichever handler it carries.
                if (listener == null) {
                    // 若View为EditText类型，那么我们在View没有设置OnClickListener监听器的情况下
                    // 主动为其设置一个代理的ClickListenerProxy
                    if (view instanceof EditText) {
                        // The public setter is used here because there may be no ListenerInfo to
                        // write into; the delegate is null, so the proxy only reports.
                        view.setOnClickListener(new ClickInterceptor.ClickListenerProxy(listener, handler));
                    }
                } else if (!(listener instanceof ClickInterceptor.ClickListenerProxy)) {
                    // 如果原本的点击监听器不是ClickListenerProxy类型,替换成包裹原监听器的ClickListenerProxy对象
                    clickListenerField.set(listenerInfo, new ClickInterceptor.ClickListenerProxy(listener, handler));
                }
            } catch (Exception e) {
                // On a reflection error the view keeps its original listener and the error is
                // logged.
                MCountUtils.logException(e);
            }
        }
    }


    /**
     * 为View设置OnFocusChangeListener监听器处理View焦点变化事件
     *
     * @param view    View控件对象
     * @param handler View事件监听器
     */
    private void hookFocusListener(View view, ViewEventListener handler) {
        // Unlike clicks, a missing focus listener still gets a proxy, installed through the public
        // setter with a null delegate; an existing non-proxy listener is wrapped in place through
        // the field.
        try {
            Object listenerInfo = getListenerInfoMethod.invoke(view);
            View.OnFocusChangeListener listener = listenerInfo == null ? null :
                    (View.OnFocusChangeListener) focusListenerField.get(listenerInfo);
            if (listener == null) {
                // 若原本的焦点变化监听器为空的情况下先设置为代理的FocusChangeListenerProxy
                view.setOnFocusChangeListener(new FocusInterceptor.FocusListenerProxy(null, handler));
            } else if (!(listener instanceof FocusInterceptor.FocusListenerProxy)) {
                // 若原本的焦点变化监听器不是代理的FocusChangeListenerProxy
                // 则替换为代理的FocusChangeListenerProxy
                focusListenerField.set(listenerInfo, new FocusInterceptor.FocusListenerProxy(listener, handler));
            }
        } catch (Exception e) {
            // On failure the focus listener stays unchanged.
            MCountUtils.logException(e);
        }
    }

    /**
     * 为ViewGroup的各个子控件进行监听绑定
     *
     * @param viewGroup ViewGroup控件对象
     */
    private void hookChildViews(final String appKey, final String libTag, final ViewGroup viewGroup) {
        // childCount is read once; each child then passes through the full hookView checks.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            hookView(appKey, libTag, childView);
        }
    }

    /**
     * 为AdapterView设置代理的OnItemClickListener监听器处理Item控件点击事件
     *
     * @param adapterView AdapterView控件对象
     * @param handler     View事件监听器
     */
    private void hookItemClickListener(android.widget.AdapterView adapterView, ViewEventListener handler) {
        // getOnItemClickListener is public, so no reflection is needed; an existing proxy is not
        // wrapped again.
        android.widget.AdapterView.OnItemClickListener originListener = adapterView.getOnItemClickListener();
        // 原本的事件监听器存在的情况
        if (originListener != null && !(originListener instanceof ClickInterceptor.ItemClickListenerProxy)) {
            adapterView.setOnItemClickListener(new ClickInterceptor.ItemClickListenerProxy(originListener, handler));
        }
    }

}
