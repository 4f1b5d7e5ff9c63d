/*
 * Chooses a SkinAttr subclass from the attribute name first and the resource type second, then
 * fills in the shared fields.
 */
package com.netease.mobile.link;

import android.view.View;

/**
 * Builds the skin attribute for a view attribute: text colours from the skin's colours, images and
 * backgrounds from its colours or drawables; other attributes are not skinned.
 */
public final class SkinAttrFactory {
    public static SkinAttr create(String attrName, int resId, String entryName, String typeName) {
        SkinAttr attr;
        // The name is checked first, so textColor with type drawable still gives TextColorAttr.
        if ("textColor".equals(attrName) || "textColorHint".equals(attrName) || "textColorLink".equals(attrName)) {
            attr = new TextColorAttr();
        } else if ("color".equals(typeName) || "drawable".equals(typeName)) {
            attr = new SkinDrawableAttr();
        } else {
            // Null means the attribute is not skinned, and callers must check for it.
            return null;
        }
        attr.attrName = attrName;
        attr.attrValueRef = resId;
        attr.attrValueType = typeName;
        return attr;
    }

    public static final class TextColorAttr extends SkinAttr {
        @Override
        public void apply(View view) {
            // Of the three text-colour names, only textColor reaches FontSkinManager.
            if ("textColor".equals(attrName)) {
                FontSkinManager.getInstance().applyTextColor(view, attrValueRef);
            }
        }
    }
}
