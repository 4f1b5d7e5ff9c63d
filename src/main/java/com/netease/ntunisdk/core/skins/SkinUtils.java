/*
 * Static helpers that SkinLoader and SkinManager use to turn a skin package path into an
 * AssetManager and locale-specific SkinResources. They also load an optional Typeface and copy an
 * asset-bundled skin into a file before it is opened.
 */
package com.netease.ntunisdk.core.skins;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

final class SkinUtils {
	static AssetManager createAssetManager(Context context, String path) {
		AssetManager assets;
		if (path == null) {
			assets = context.getAssets();
		} else {
			try {
				// The skin file is added to a fresh AssetManager by reflection on addAssetPath. If
				// that fails, the host's assets are returned, so the resulting Resources read host
				// assets.
				AssetManager manager = (AssetManager)AssetManager.class.newInstance();
				Method addAssetPath = manager.getClass().getMethod("addAssetPath", new Class[]{String.class});
				addAssetPath.invoke(manager, new Object[]{path});
				return manager;
			} catch (Exception e) {
				LoggingCore.logStacktrace(e);
				assets = context.getAssets();
			}
		}

		return assets;
	}

	static Resources createResources(Resources res, AssetManager assets, String country, String language) {
		LoggingCore.d("orientation:" + res.getConfiguration().orientation);
		// The locale is set on the Configuration obtained from res before SkinResources is built
		// with it. applyLocale also changes the JVM default Locale.
		Configuration config = res.getConfiguration();
		Locale locale = applyLocale(country, language);
		if (Build.VERSION.SDK_INT > 17) {
			config.setLocale(locale);
		} else {
			config.locale = locale;
		}

		return new SkinResources(res, assets, res.getDisplayMetrics(), config);
	}

	static Typeface loadTypeface(String fontPath, AssetManager assets) {
		if (assets != null && !TextUtils.isEmpty(fontPath)) {
			LoggingCore.d("font origin path:" + fontPath);
			Typeface typeFace = null;
			if (fontPath != null) {
				try {
					if (fontPath.contains("assets")) {
						// For "x/assets/fonts/a.ttf", the part after the first "assets/"
						// ("fonts/a.ttf") is opened from assets. A path containing "assets" with
						// no slash after it throws on index 1, which is caught and yields null.
						String assetPath = fontPath.split("assets/", 2)[1];
						LoggingCore.d("font path:" + assetPath);
						typeFace = Typeface.createFromAsset(assets, assetPath);
					} else {
						typeFace = Typeface.createFromFile(fontPath);
					}
				} catch (Exception ignore) {
				}
			}

			return typeFace;
		} else {
			return null;
		}
	}

	private static Locale applyLocale(String country, String language) {
		Locale locale = createLocale(country, language);
		Locale.setDefault(locale);
		return locale;
	}

	static void copyAssetToFile(Context context, String theme_path, String skinPath) throws IOException {
		if ( theme_path == null ) {
			throw new IOException( "file path is null" );
		}

		final File file = new File(theme_path);

		// An existing copy is reused only after a background load has reported back; until then,
		// every call re-copies the asset.
		if(file.exists() && SkinManager.getInstance().hasLoaded()) {
		    return;
		}

		final InputStream in = context.getAssets().open(skinPath);
		final FileOutputStream out = new FileOutputStream(theme_path);

		int len;
		final byte[] sBuffer = new byte[1024];

		while ((len = in.read(sBuffer)) > 0) {
		    out.write(sBuffer, 0, len);
		}

		out.flush();
		in.close();
		out.close();
	}

	/**
	 * Empty inputs fall back to "en" and "US" as the first and second Locale arguments.
	 */
	private static Locale createLocale(String country, String language) {
		if ( TextUtils.isEmpty( country ) )
			country = "en";
		if ( TextUtils.isEmpty( language ) )
			language = "US";

		return new Locale( country, language );
	}
}
