/*
 * Base for one skinnable view attribute; each subclass applies attrValueRef to a view in its own
 * way.
 */
package com.netease.mobile.link;

import android.view.View;

/**
 * A view attribute that a skin may replace: name, the app's resource id and its type.
 */
public abstract class SkinAttr {
    public String attrName;
    public int attrValueRef;
    public String attrValueType;

    public abstract void apply(View view);
}
