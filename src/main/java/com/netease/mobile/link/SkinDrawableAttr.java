/*
 * Applies a skin-provided color or drawable to a view: apply resolves the attribute's reference
 * through FontSkinManager, and applyDrawable places the result on the view according to the
 * trimmed attribute name. Names it does not recognise, empty names and views of the wrong type are
 * left untouched.
 */
package com.netease.mobile.link;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class SkinDrawableAttr extends SkinAttr {

	public final void applyDrawable(View view, Drawable drawable, String name) {
		if (!TextUtils.isEmpty(name)) {
			if (name.trim().equals("popupBackground"))
				ViewBackgrounds.setPopupBackground(view, drawable);
			else if (name.trim().equals("src")) {
				if (view instanceof ImageView)
					((ImageView) view).setImageDrawable(drawable);
			} else if (name.trim().equals("drawableBottom")) {
				if (view instanceof TextView) {
					TextView textView = (TextView) view;
					// Compound drawable indices are 0 left, 1 top, 2 right and 3 bottom; the new
					// drawable takes the bounds of the one already on that side, which must be
					// present, and setCompoundDrawables clears the other three sides.
					drawable.setBounds(textView.getCompoundDrawables()[3].getBounds());
					textView.setCompoundDrawables(null, null, null, drawable);
				}
			} else if (name.trim().equals("drawableTop")) {
				if (view instanceof TextView) {
					TextView textView = (TextView) view;
					drawable.setBounds(textView.getCompoundDrawables()[1].getBounds());
					textView.setCompoundDrawables(null, drawable, null, null);
				}
			} else if (name.trim().equals("background"))
				ViewBackgrounds.setBackground(view, drawable);
			else if (name.trim().equals("drawableLeft")) {
				if (view instanceof TextView) {
					TextView textView = (TextView) view;
					drawable.setBounds(textView.getCompoundDrawables()[0].getBounds());
					textView.setCompoundDrawables(drawable, null, null, null);
				}
			} else if (name.trim().equals("drawableRight")) {
				if (view instanceof TextView) {
					TextView textView = (TextView) view;
					drawable.setBounds(textView.getCompoundDrawables()[2].getBounds());
					textView.setCompoundDrawables(null, null, drawable, null);
				}
			}
		}
	}

	@Override
	public final void apply(View view) {
		// A color reference is wrapped in a ColorDrawable, so a background attribute of color type
		// paints the view in that color; a missing color or a null view is skipped.
		if ("color".equals(attrValueType)) {
			Integer color = FontSkinManager.getInstance().getColorInt(attrValueRef);
			if (color != null && view != null)
				applyDrawable(view,
						new ColorDrawable(color.intValue()), attrName);
		} else if ("drawable".equals(attrValueType)) {
			Drawable drawable = FontSkinManager.getInstance()
					.getDrawable(attrValueRef);
			if (drawable != null) {
				if (view != null) {
					// Padding is saved and restored around applyDrawable because setting a
					// background drawable can replace the view's padding with the drawable's own.
					int paddingLeft = view.getPaddingLeft();
					int paddingTop = view.getPaddingTop();
					int paddingRight = view.getPaddingRight();
					int paddingBottom = view.getPaddingBottom();
					applyDrawable(view, drawable, attrName);
					view.setPadding(paddingLeft, paddingTop, paddingRight,
							paddingBottom);
				}
			}
		}
	}
}
