/*
 * Keeps one process-wide pair of skins: the host's own resources (originSkin) and an optional
 * loaded skin package (loadedSkin). Resource lookups are answered from whichever applies. init
 * moves the state to loading and then either reuses an already valid skin or starts SkinLoadTask
 * on a background thread. That task's listener stores the result and posts to a main-looper
 * Handler, which runs the queued SkinInitCallbacks. Lookups use the skin only while isSkinReady
 * holds, and they map host IDs to skin IDs by entry name through getId. prepare must have run
 * first, since the fallback paths dereference originSkin.
 */
package com.netease.ntunisdk.core.skins;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.skins.audio.SoundBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkinManager {
	private static SkinManager instance;

	public static final String SUPPORT_SKIN_VERSION = "1.0.0";
	/**
	 * init loads a skin only while this is true; otherwise it finishes at once in the idle state.
	 */
	private boolean skinEnabled;
	private String skinPath;
	private String fontPath;
	private String language = "en";
	private String country = "US";
	private Skin loadedSkin;
	private Skin originSkin;
	private AtomicBoolean skinValid;
	/**
	 * Set only when a background load reports back and cleared by reset; copyAssetToFile reads it
	 * through hasLoaded to decide whether to re-copy.
	 */
	private AtomicBoolean loadFinished;
	/**
	 * Stops init from starting a second load; later callers only queue their callbacks.
	 */
	private boolean loading;
	// 皮肤加载状态:1-idle, 2-loading, 3-ready
	private int state = SkinState.STATE_IDLE;
	private final ArrayList<SkinInitCallback> callbacks;

	private SkinManager() {
		this.loading = false;
		this.skinEnabled = false;
		this.skinValid = new AtomicBoolean(false);
		this.loadFinished = new AtomicBoolean(false);
		this.callbacks = new ArrayList();
	}

	public static SkinManager getInstance() {
		synchronized (SkinManager.class) {
			if (instance == null) {
				instance = new SkinManager();
			}

			return instance;
		}
	}

	public int getId(int resId) {
		// The top byte of a resource ID is its package ID, and 127 (0x7f) is the application's.
		// For example, 0x7f050012 >> 24 is 127 and passes, while 0x01060000 gives 1 and is
		// returned unchanged.
		if (this.isSkinReady() && (resId >> 24) >= 127) {
			String name = this.resolveEntryName(null, resId);
			// Only entries whose name contains "noah_game__" are remapped, by looking up the same
			// name and type in the skin package. getIdentifier returns 0 when the skin lacks that
			// entry.
			if (name != null && name.contains("noah_game__")) {
				String type = this.originSkin.mRes.getResourceTypeName(resId);
				Resources skinRes = this.loadedSkin.mRes;
				String pkg = this.loadedSkin.mPackageName;

				return skinRes.getIdentifier(
						name,
						type,
						pkg
				);
			}
		}

		return resId;
	}

	private String resolveEntryName(Context context, int resId) {
		// With a null context, as when called from getId, nothing is prepared, and the result
		// stays null until prepare has run.
		if (this.originSkin == null && context != null) {
			this.prepare(context);
		}

		return this.originSkin == null
				? null
				: this.originSkin.mRes.getResourceEntryName(resId);
	}

	public AssetManager getAssetManager() {
		if (this.isSkinReady() && this.loadedSkin != null) {
			return this.loadedSkin.mAssetManager;
		} else {
			return this.originSkin != null ? this.originSkin.mAssetManager : null;
		}
	}

	public int getColor(int resId) {
		if (this.isSkinReady()) {
			resId = this.getId(resId);

			// A color missing from either resource set yields white rather than an exception.
			try {
				return this.loadedSkin.mRes.getColor(resId);
			} catch (Exception ignore) {
				return Color.WHITE;
			}
		} else {
			try {
				return this.originSkin.mRes.getColor(resId);
			} catch (Exception ignore) {
				return Color.WHITE;
			}
		}
	}

	public int getDimensionPixelOffset(int resId) {
		if (this.isSkinReady()) {
			resId = this.getId(resId);

			return this.loadedSkin.mRes.getDimensionPixelOffset(resId);
		} else {
			return this.originSkin.mRes.getDimensionPixelOffset(resId);
		}
	}

	public int getDimensionPixelOffset(String name) {
		// The name is resolved in whichever package is active, so the ID already belongs to the
		// Resources it is read from and needs no getId step.
		int resId = this.getResId(name, "dimen");
		return this.isSkinReady()
				? this.loadedSkin.mRes.getDimensionPixelOffset(resId)
				: this.originSkin.mRes.getDimensionPixelOffset(resId);
	}

	public int getInteger(int resId) {
		if (this.isSkinReady()) {
			resId = this.getId(resId);

			return this.loadedSkin.mRes.getInteger(resId);
		} else {
			return this.originSkin.mRes.getInteger(resId);
		}
	}

	public View getLayout(Context context, int resId, ViewGroup parent, boolean attach) {
		LayoutInflater inflate = LayoutInflater.from(context);
		String name = this.resolveEntryName(context, resId);

		// Only skinnable layouts are inflated from the skin and then given its typeface. Any
		// failure, including a mapped ID of 0, falls back to inflating the host layout.
		if (this.isSkinReady() && name != null && name.contains("noah_game__")) {
			View root;
			try {
				int id = getInstance().getId(resId);
				root = inflate.inflate(id, parent, attach);
				this.replaceFont(root, this.loadedSkin != null ? this.loadedSkin.mTypeface : null);
			} catch (Exception ignore) {
				root = inflate.inflate(resId, parent, attach);
			}

			return root;
		} else {
			return inflate.inflate(resId, parent, attach);
		}
	}

	public Skin getOrigin() {
		return this.originSkin;
	}

	public Resources getOriginResources() {
		return this.originSkin == null ? null : this.originSkin.mRes;
	}

	public int getResId(String name, String type) {
		Resources res;
		String pkg;
		if (this.isSkinReady()) {
			res = this.loadedSkin.mRes;
			pkg = this.loadedSkin.mPackageName;
		} else {
			res = this.originSkin.mRes;
			pkg = this.originSkin.mPackageName;
		}

		return res.getIdentifier(
				name,
				type,
				pkg
		);
	}

	public Skin getSkinProxy() {
		return this.loadedSkin;
	}

	public Resources getSkinResources() {
		return this.isSkinReady() ? this.loadedSkin.mRes : null;
	}

	public Typeface getTypeFace() {
		return this.isSkinReady() ? this.loadedSkin.mTypeface : null;
	}

	public boolean hasLoaded() {
		return this.loadFinished.get();
	}

	public void init(final Activity context, SkinInitCallback callback) {
		synchronized (this) {
			// A callback is queued even while a load is running, so every caller is notified when
			// that load ends.
			if (callback != null) {
				this.callbacks.add(callback);
			}

			if (this.loading) {
				return;
			}

			if (context != null) {
				this.prepare(context);
			}
			this.state = SkinState.STATE_LOADING;
			this.loading = true;
			// Without a context, or with skins disabled, the else branch reports completion
			// immediately in the idle state.
			if (context != null && this.skinEnabled) {
				// Callbacks of a background load run here on the main thread after the listener
				// posts message 1000; the message code is not inspected.
				final Handler mainHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public final void handleMessage(Message msg) {
						SkinManager.this.loading = false;
						Iterator iterator = SkinManager.this.callbacks.iterator();

						while(iterator.hasNext()) {
							SkinManager.SkinInitCallback callback = (SkinManager.SkinInitCallback)iterator.next();
							callback.onFinish();
						}

						SkinManager.this.callbacks.clear();
					}
				};
				String skinPath = this.skinPath;
				// A skin kept from an earlier load is reused. Its Resources are rebuilt over the
				// same AssetManager with the current country and language, and callbacks run
				// synchronously on the calling thread.
				this.skinValid.set(this.loadedSkin != null && this.loadedSkin.mRes != null && this.loadedSkin.mAssetManager != null && this.loadedSkin.mTheme != null);
				if (this.skinValid.get()) {
					this.loadedSkin.mRes = SkinUtils.createResources(context.getResources(), this.loadedSkin.mAssetManager, this.country, this.language);
					this.loadedSkin.mTypeface = SkinUtils.loadTypeface(this.fontPath, context.getAssets());
					this.state = SkinState.STATE_READY;
					this.loading = false;
					Iterator iterator = this.callbacks.iterator();

					while(iterator.hasNext()) {
						SkinInitCallback callback2 = (SkinInitCallback)iterator.next();
						callback2.onFinish();
					}

					this.callbacks.clear();
				} else {
					SkinLoadListener skinLoadListener = new SkinLoadListener() {

						@Override
						public final void onLoaded(Skin skinProxy, Skin hostSkin) {
							synchronized(this) {
								SkinManager.this.loadFinished.set(true);
								if (skinProxy != null && hostSkin != null) {
									SkinManager.this.skinValid.set(true);
									SkinManager.this.loadedSkin = skinProxy;
									SkinManager.this.originSkin = hostSkin;
									SkinManager.this.state = SkinState.STATE_READY;
									SoundBox.getInstance().loadSounds();
								} else {
									SkinManager.this.skinValid.set(false);
									SkinManager.this.state = SkinState.STATE_IDLE;
								}

								// The state is set before posting, so callbacks already see the
								// outcome through isSkinReady.
								mainHandler.sendEmptyMessage(1000);
								SkinManager.this.loading = false;
							}
						}
					};
					(new Thread(
					        new SkinLoadTask(context, skinPath, this.fontPath, this.country, this.language, skinLoadListener),
							"skin-loading—thread"
					)).start();
				}
			} else {
				this.state = SkinState.STATE_IDLE;
				this.loading = false;
				Iterator iterator = this.callbacks.iterator();

				while(iterator.hasNext()) {
					SkinInitCallback callback1 = (SkinInitCallback)iterator.next();
					callback1.onFinish();
				}

				this.callbacks.clear();
			}

		}
	}

	public boolean isSkinReady() {
		// Both checks are needed: reset nulls loadedSkin, and init sets LOADING before any result
		// exists.
		return this.loadedSkin != null && this.state == SkinState.STATE_READY;
	}

	/**
	 * Refreshes originSkin from the given context on every call. The package name is looked up
	 * only while it is empty, so an empty name left by a failed lookup is retried on the next
	 * call.
	 */
	public void prepare(Context context) {
		if (this.originSkin == null) {
			this.originSkin = new Skin();
		}

		this.originSkin.mRes = context.getResources();
		this.originSkin.mAssetManager = context.getAssets();
		this.originSkin.mTheme = context.getTheme();
		this.originSkin.path = "";
		if (TextUtils.isEmpty(this.originSkin.mPackageName)) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				this.originSkin.mPackageName = pi.packageName;
			} catch (Exception e) {
				this.originSkin.mPackageName = "";
			}
		}

	}

	/**
	 * Walks the view tree depth first, giving the typeface to every TextView, including subclasses
	 * such as Button. A null root or typeface does nothing.
	 */
	public void replaceFont(View root, Typeface typeface) {
		if (root != null && typeface != null) {
			if (root instanceof TextView) {
				((TextView) root).setTypeface(typeface);
			} else if (root instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) root;

				for (int i = 0; i < viewGroup.getChildCount(); ++i) {
					View child = viewGroup.getChildAt(i);
					this.replaceFont(child, typeface);
				}
			}
		}
	}

	/**
	 * Drops the loaded skin but keeps originSkin, so lookups fall back to host resources until
	 * init loads again.
	 */
	public void reset() {
		synchronized (this) {
			if (this.loadedSkin != null) {
				this.loadedSkin.reset();
			}

			this.loadedSkin = null;
			this.skinValid.set(false);
			this.loadFinished.set(false);
			this.loading = false;
			this.state = SkinState.STATE_IDLE;
			SoundBox.getInstance().loadSounds();
		}
	}

	public void setCountry(String country, String language) {
		this.language = language;
		this.country = country;
	}

	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}

	public void setSkinPath(String skinPath) {
		this.skinPath = skinPath;
	}

	/**
	 * Runs SkinLoader off the main thread and reports to the listener, if there is one. It passes
	 * the loader's skins, or two nulls if an Exception or Error is thrown. The context is cleared
	 * afterwards so the task no longer holds it.
	 */
	static final class SkinLoadTask implements Runnable {
		SkinLoadListener listener;
		Context context;
		String skinPath;
		private String fontPath;
		private String country;
		private String language;

		SkinLoadTask(final Context context, final String skinPath, final String fontPath, final String country, final String language, final SkinLoadListener listener) {
			this.listener = listener;
			this.context = context;
			this.skinPath = skinPath;
			this.fontPath = fontPath;
			this.country = country;
			this.language = language;
			LoggingCore.d("skin path:" + skinPath);
		}

		@Override
		public final void run() {
			try {
				SkinLoader loader = new SkinLoader(this.context, this.skinPath, this.fontPath, this.country, this.language);
				Skin skinPack = loader.skinPack;
				Skin hostSkin = loader.hostSkin;
				if (this.listener != null) {
					this.listener.onLoaded(skinPack, hostSkin);
				}
			} catch (Exception e) {
				if (this.listener != null) {
					this.listener.onLoaded(null, null);
				}
			} catch (Error error) {
				if (this.listener != null) {
					this.listener.onLoaded(null, null);
				}
			} finally {
				this.context = null;
			}

		}
	}

	static final class SkinState {
		public static final int STATE_IDLE = 1;
		public static final int STATE_LOADING = 2;
		public static final int STATE_READY = 3;
		private static final int[] STATES = new int[]{STATE_IDLE, STATE_LOADING, STATE_READY};

		protected SkinState() {
		}
	}

	interface SkinLoadListener {
		void onLoaded(Skin skinProxy, Skin hostSkin);
	}

	public interface SkinInitCallback {
		void onFinish();
	}
}
