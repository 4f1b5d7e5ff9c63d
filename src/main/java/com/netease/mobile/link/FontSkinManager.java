/*
 * Keeps one process-wide holder for an external font skin and serves colours and drawables from
 * it. loadFont records whether the default skin is wanted, stores an application context, and
 * submits a FontLoadTask to the default thread pool when the requested name is not what is loaded.
 * The task builds a FontState through SkinLoader and hands it back through FontLoadCallback, which
 * replaces fontState on the pool thread. The getters use the skin only once isFontReady holds,
 * match a resource by its entry name, and return null when the skin lacks it, so applyTextColor
 * can fall back.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public final class FontSkinManager {
    /** singleton instance */
    public static FontSkinManager instance;

    public Context context;

    public boolean initialized = false;

    /** font data structure */
    public FontState fontState = null;

    /** get singleton instance */
    public static FontSkinManager getInstance() {
        synchronized (FontSkinManager.class) {
            if (instance == null) {
                instance = new FontSkinManager();
            }
            return instance;
        }
    }

    /** set application context to singleton instance */
    public static FontSkinManager initInstance(final Context context) {
        synchronized (FontSkinManager.class) {
            instance = getInstance();
            if (instance.context == null && context != null) {
                Context applicationContext = context.getApplicationContext();
                instance.context = applicationContext != null ? applicationContext : context;
            }

            return instance;
        }
    }

    /** check: did singleton instance complete essential initialization? */
    public final boolean isFontReady() {
        // A FontState counts as ready only when its skinInfo has both resources and a package
        // name, and a context must also be set. An empty state from a trimmed-memory load is not
        // ready, and neither is one whose SkinLoader left skinInfo null.
        boolean ready = (context != null) && (fontState != null) && (fontState.skinInfo != null) && (fontState.skinInfo.resources != null) && (fontState.skinInfo.packageName != null);
        return ready;
    }

    /** loads the given font skin in the background unless it is already loaded */
    public final void loadFont(final Context context, final String fontName) {
        // This flag is set on every call, before any load starts: a null, empty or "default" name
        // marks the default skin. A later SkinLoader run may overwrite the flag.
        LinkSettings.useDefaultSkin = TextUtils.isEmpty(fontName) || TextUtils.equals(fontName, "default");
        if (this.context == null && context != null) {
            Context applicationContext = context.getApplicationContext();
            this.context = applicationContext != null ? applicationContext : context;
        }
        // A null name never starts a load. If "A" is loaded and ready, another call for "A" does
        // nothing. A call for "B", or a call for "A" before it is ready, submits a new task.
        if (fontName != null && (!isFontReady() || !TextUtils.equals(fontName, fontState.fontName))) {
            ThreadPool pool = ThreadPools.getDefault();
            FontLoadTask task = new FontLoadTask(this.context, fontName, new FontLoadCallback() {
                @Override
                public void onFontLoad(final FontState data) {
                    // This runs on the pool thread and replaces fontState with whatever the task
                    // produced, even an empty state.
                    fontState = data;
                }
            });
            pool.executor.submit(task);
        }
    }

    /**
     * 字体加载完成的回调
     */
    public interface FontLoadCallback {
        void onFontLoad(final FontState data);
    }

    /**
     * 字体加载任务
     */
    public static final class FontLoadTask implements Runnable {
        public String fontName;
        public Context context;
        public FontLoadCallback callback;

        public FontLoadTask(final Context context, final String fontName, final FontLoadCallback callback) {
            this.context = context;
            this.fontName = fontName;
            this.callback = callback;
        }

        @Override
        public final void run() {
            final FontState state = new FontState();
            // Under memory trim level 1 the skin is not loaded, yet the callback still gets the
            // empty state, so the manager stays not ready.
            if (UiUtils.isMemoryTrimmed(1)) {
                if (callback != null) {
                    callback.onFontLoad(state);
                }
                return;
            }
            // A failure keeps the fields already set. For example, a null skinInfo from SkinLoader
            // makes getAssets throw, so the delivered state has a name but no typeface.
            try {
                state.fontName = fontName;
                state.skinInfo = new SkinLoader(context, fontName).skinInfo;
                state.typeface = Typeface.createFromAsset(state.skinInfo.resources.getAssets(),"fonts/font.ttf");
            } catch (Exception e) {
                Logger2.printException(e);
            }

            if (callback != null) {
                callback.onFontLoad(state);
            }
        }
    }

    /**
     * 外置字体数据状态
     */
    public static final class FontState {
        public String fontName;
        /** skin information structure */
        public SkinLoader.SkinInfo skinInfo;
        public Typeface typeface;
    }

    /**
     * 设置文字颜色
     * @param view 根view
     * @param id text所使用字体的id
     */
    public final void applyTextColor(View view, int id) {
        // A colour state list wins over a single colour. Once a list is found the method returns,
        // even if view is not a TextView, so the plain colour is never tried.
        ColorStateList colorStateList = getColorStateList(id);
        if (colorStateList != null) {
            if (view instanceof TextView) {
                ((TextView)view).setTextColor(colorStateList);
            }
            return;
        }

        Integer color = getColorInt(id);
        if (color != null) {
            int colorVal = color;
            if (view instanceof TextView) {
                ((TextView)view).setTextColor(colorVal);
            }
        }
    }

    public final ColorStateList getColorStateList(int id) {
        ColorStateList colorStateList = null;
        if (isFontReady() ) {
            // The app id is turned into its entry name, and that name is looked up as a colour in
            // the skin package. getIdentifier yields 0 when the skin has no such name.
            final String newName = context.getResources().getResourceEntryName(id);
            int newFontId = fontState.skinInfo.resources.getIdentifier(newName, "color", fontState.skinInfo.packageName);
            try {
                colorStateList = ResourceUtil.getColorStateList(fontState.skinInfo.resources, newFontId);
            } catch (Resources.NotFoundException e) {
                // missing in the skin; callers handle null
            }
        }
        return colorStateList;
    }

    public final Integer getColorInt(final int id) {
        Integer color = null;
        if (isFontReady()) {
            String newName = context.getResources().getResourceEntryName(id);
            int newFontId = fontState.skinInfo.resources.getIdentifier(newName, "color", fontState.skinInfo.packageName);
            try {
                color = ResourceUtil.getColor(fontState.skinInfo.resources, newFontId);
            } catch (Resources.NotFoundException e) {
                // missing in the skin; callers handle null
            }
        }
        return color;
    }

    public final Drawable getDrawable(int id) {
        Drawable drawable = null;
        if (isFontReady()) {
            String newName = context.getResources().getResourceEntryName(id);
            // This uses the same name-based lookup as the colour getters, but for the drawable
            // type.
            int newFontId = fontState.skinInfo.resources.getIdentifier(newName, "drawable", fontState.skinInfo.packageName);
            try {
                drawable = ResourceUtil.getDrawable(fontState.skinInfo.resources, newFontId);
            } catch (Resources.NotFoundException e) {
                // missing in the skin; callers handle null
            }
        }
        return drawable;
    }
}
