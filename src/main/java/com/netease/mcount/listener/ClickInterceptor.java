/*
 * Defines the interception callbacks and two proxy listeners that wrap an app's own click or
 * item-click listener. Each proxy asks the interceptor first and calls the wrapped listener only
 * when there is no interceptor or it returns false. ViewEventHooker installs these proxies with a
 * ViewEventListener as the interceptor.
 */
package com.netease.mcount.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * View点击事件拦截器
 */
public interface ClickInterceptor {
    /**
     * 当View控件被点击时触发
     *
     * @param proxy    代理OnClickListener
     * @param clickedView 被点击的View控件
     * @return true拦截事件; false不拦截;
     */
    boolean interceptClick(ClickListenerProxy proxy, View clickedView);

    /**
     * 当AdapterView的item控件被点击时触发
     *
     * @param proxy    代理OnItemClickListener
     * @param parent   父容器
     * @param view     被点击的View控件
     * @param position item控件的索引
     * @return true拦截事件; false不拦截;
     */
    boolean interceptItemClick(ItemClickListenerProxy proxy, AdapterView<?> parent, final View view, int position);

    class ClickListenerProxy implements View.OnClickListener {
        View.OnClickListener delegate;
        ClickInterceptor interceptor;

        public ClickListenerProxy(View.OnClickListener delegate, ClickInterceptor interceptor) {
            this.delegate = delegate;
            this.interceptor = interceptor;
        }

        @Override
        public void onClick(View v) {
            // Returning true suppresses the wrapped listener; a null delegate, as installed on an
            // EditText that had no click listener, makes the proxy only report the click.
            if (interceptor == null || !interceptor.interceptClick(this, v)) {
                if (delegate != null) {
                    delegate.onClick(v);
                }
            }
        }
    }

    class ItemClickListenerProxy implements AdapterView.OnItemClickListener {
        AdapterView.OnItemClickListener delegate;
        ClickInterceptor interceptor;

        public ItemClickListenerProxy(AdapterView.OnItemClickListener delegate, ClickInterceptor interceptor) {
            this.delegate = delegate;
            this.interceptor = interceptor;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same rule for item clicks: the original listener runs unless the interceptor returns
            // true, and a null delegate is skipped.
            if (interceptor == null || !interceptor.interceptItemClick(this, parent, view, position)) {
                if (delegate != null) {
                    delegate.onItemClick(parent, view, position, id);
                }
            }
        }
    }
}
