/*
 * Lets a view's existing focus listener be wrapped, so an interceptor sees each focus change first
 * and decides whether the wrapped listener still runs.
 */
package com.netease.mcount.listener;

import android.view.View;

/**
 * View焦点变化拦截器
 */
public interface FocusInterceptor {
    /**
     * @return true拦截事件; false不拦截;
     */
    boolean onViewFocusChange(FocusListenerProxy proxy, View view, boolean hasFocus);

    /**
     * Wraps an existing focus listener; the original runs only when the interceptor returns false.
     */
    class FocusListenerProxy implements View.OnFocusChangeListener {
        /**
         * Either field may be null: a null interceptor passes every change through, and a null
         * delegate means nothing runs after the interceptor.
         */
        View.OnFocusChangeListener delegate;
        FocusInterceptor interceptor;

        public FocusListenerProxy(View.OnFocusChangeListener delegate, FocusInterceptor interceptor) {
            this.delegate = delegate;
            this.interceptor = interceptor;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (interceptor == null || !interceptor.onViewFocusChange(this, v, hasFocus)) {
                if (delegate != null) {
                    delegate.onFocusChange(v, hasFocus);
                }
            }
        }
    }
}
