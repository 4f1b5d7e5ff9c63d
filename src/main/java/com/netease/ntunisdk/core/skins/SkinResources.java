/*
 * A Resources subclass that SkinUtils.createResources builds over a skin AssetManager. IDs whose
 * top byte is at least 127 go to the skin assets through super; every other ID goes to the host
 * Resources it wraps.
 */
package com.netease.ntunisdk.core.skins;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class SkinResources extends Resources {
	private final int skinIdPrefix;
	private final Resources originResources;

	public SkinResources(Resources origin, AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
		this.skinIdPrefix = 127;
		this.originResources = origin;
	}

	@Override
	public boolean getBoolean(int id) {
		// Booleans and strings are first remapped by entry name through SkinManager.getId;
		// drawables, integers and layouts use the ID as given.
		return (id >> 24) >= skinIdPrefix ? super.getBoolean(SkinManager.getInstance().getId(id)) : this.originResources.getBoolean(id);
	}

	@Override
	public Drawable getDrawable(int id) {
		Drawable drawable = null;
		// A skin drawable that fails to load yields null instead of an exception. Outside the skin
		// range, an ID of 0 also yields null.
		if ((id >> 24) >= skinIdPrefix) {
			try {
				drawable = super.getDrawable(id);
			} catch (Exception ignore) {
			}
		} else if (id != 0) {
			drawable = this.originResources.getDrawable(id);
		}

		return drawable;
	}

	@Override
	public Drawable getDrawable(int id, Theme theme) {
		Drawable drawable;
		if ((id >> 24) >= skinIdPrefix) {
			drawable = null;

			try {
				drawable = super.getDrawable(id, theme);
			} catch (Exception ignore) {
			}
		} else {
			drawable = this.originResources.getDrawable(id, theme);
		}

		return drawable;
	}

	@Override
	public int getInteger(int id) {
		return (id >> 24) >= skinIdPrefix ? super.getInteger(id) : this.originResources.getInteger(id);
	}

	@Override
	public XmlResourceParser getLayout(int id) {
		return (id >> 24) >= skinIdPrefix ? super.getLayout(id) : this.originResources.getLayout(id);
	}

	@Override
	public String getString(int id) {
		return (id >> 24) >= skinIdPrefix ? super.getString(SkinManager.getInstance().getId(id)) : this.originResources.getString(id);
	}
}
