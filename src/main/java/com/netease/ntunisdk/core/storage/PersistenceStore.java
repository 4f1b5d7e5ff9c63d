/*
 * Pairs an inner store with an external file store, both built by subclass factory methods called
 * once in the constructor, external first. Saves and deletes go to both. Reads use the inner store
 * and, when it has nothing, copy a non-empty value found in the external store back into it.
 */
package com.netease.ntunisdk.core.storage;

import android.text.TextUtils;

public abstract class PersistenceStore<T extends Store> {

    private final T innerStore;
    private final ExtFileStore extStore;

    /**
     * These abstract methods run during the superclass constructor, before subclass fields are
     * initialised.
     */
    public PersistenceStore() {
        extStore = getExtFileStore();
        innerStore = getInnerStore();
    }

    protected abstract ExtFileStore getExtFileStore();

    protected abstract T getInnerStore();

    public void save(String key, String value) {
        if (null != innerStore) {
            innerStore.save(key, value);
        }
        if (null != extStore) {
            extStore.save(key, value);
        }
    }

    public String read(String key) {
        String content = null;
        if (null != innerStore) {
            content = innerStore.get(key);
            // The assignment puts the external value in content; when both are empty that value is
            // returned, and with no inner store the result is null.
            if (TextUtils.isEmpty(content) && null != extStore && !TextUtils.isEmpty(content = extStore.get(key))) {
                innerStore.save(key, content);
            }
        }
        return content;
    }

    public void delete(String key) {
        // An empty key is ignored here, though save does not check keys.
        if (!TextUtils.isEmpty(key)) {
            if (null != innerStore) {
                innerStore.delete(key);
            }
            if (null != extStore) {
                extStore.delete(key);
            }
        }
    }

}
