/*
 * Subclasses supply the rest of FileStore; the constructor fixes the fourth FileStore argument to
 * false for every external store.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;

/**
 * A FileStore in the shared external folder (noah/game/preference), so that its values outlive a
 * reinstall; the second copy a PersistenceStore keeps.
 */
public abstract class ExtFileStore extends FileStore {
    public ExtFileStore(Context context, String gameId, String fileName) {
        super(context, gameId, fileName, false);
    }
}
