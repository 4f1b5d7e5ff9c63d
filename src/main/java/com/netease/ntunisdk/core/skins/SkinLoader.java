/*
 * Builds two Skin objects from one skin package path when constructed. hostSkin always gets the
 * calling context's resources, theme, asset manager and package name. skinPack gets resources
 * loaded from the package file, or is left null when the file is missing, fails SkinSecurity
 * verification, or any step throws. Callers such as SkinManager.SkinLoadTask then read both fields
 * directly.
 */
package com.netease.ntunisdk.core.skins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;

final class SkinLoader {
	private String skinPath;
	private String language;
	private String country;
	private String fontPath;
	/**
	 * Null means the package could not be loaded, and SkinManager's listener then keeps the skin
	 * in the idle state.
	 */
	Skin skinPack;
	Skin hostSkin;

	SkinLoader(Context context, String path, String fontPath, String country, String language) {
		try {
			this.fontPath = fontPath;
			this.country = country;
			this.language = language;
			this.skinPath = path;
			this.skinPack = new Skin();
			this.hostSkin = new Skin();
			this.skinPack.path = path;
			this.hostSkin.path = path;
			this.hostSkin.mRes = context.getResources();
			this.hostSkin.mTheme = context.getTheme();
			this.hostSkin.mAssetManager = context.getAssets();

			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				this.hostSkin.mPackageName = packageInfo.packageName;
			} catch (Exception e) {
				this.hostSkin.mPackageName = "";
			}

			File skinFile = new File(path);
			String filename = skinFile.getName();
			File cacheDir = context.getDir("skin", 0);
			String theme_path = cacheDir.getPath() + File.separator + filename;

			// A bare name such as "theme.skin" has no parent, so it is read from assets and copied
			// to a file of that name in the directory returned by getDir("skin", 0). That copy is
			// what gets verified and loaded.
			try {
				// 没有父目录时视为assets中的皮肤包，先拷贝到私有目录再加载
				if ( skinFile.getParent() == null ) {
					SkinUtils.copyAssetToFile( context, theme_path, path );
					path = theme_path;
				} else {
					if ( !skinFile.exists() ) {
						throw new IOException( "file not exist!!" );
					}
				}

				SkinSecurity security = new SkinSecurity(context, path);
				boolean suc = security.verifySkin(path);
				if (!suc) {
					this.skinPack = null;
				} else {
					AssetManager assets = SkinUtils.createAssetManager(context, path);
					Resources res = SkinUtils.createResources(this.hostSkin.mRes, assets, this.country, this.language);
					this.skinPack.mRes = res;
					this.skinPack.mPackageName = security.getPackageName();
					this.skinPack.mAssetManager = assets;
					this.skinPack.mTypeface = SkinUtils.loadTypeface(this.fontPath, this.hostSkin.mAssetManager);
					Resources.Theme theme = res.newTheme();
					// The new theme belongs to the skin Resources but starts with the styles the
					// host theme already applied.
					theme.setTo(this.hostSkin.mTheme);
					this.skinPack.mTheme = theme;
				}
			} catch (IOException e) {
				this.skinPack = null;
			} catch (Exception e) {
				this.skinPack = null;
			}

		} catch (Exception e) {
			this.skinPack = null;
		}
	}
}
