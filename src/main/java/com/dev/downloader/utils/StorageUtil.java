/*
 * Returns the free bytes on the data partition, unless the model carries a positive
 * availableSpaceLeft, which is returned instead without querying the file system.
 */
package com.dev.downloader.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dev.downloader.model.BaseModel;

public class StorageUtil {

	public static long getAvailableInternalMemorySize(BaseModel base) {
		if (base.availableSpaceLeft > 0) {
			return base.availableSpaceLeft;
		}

		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

		long blockSize, availableBlocks;
		// The long getters exist from API 18 onward. Older devices use the int getters, whose
		// product is still computed as a long.
		if (Build.VERSION.SDK_INT >= 18) {
			blockSize = statFs.getBlockSizeLong();
			availableBlocks = statFs.getAvailableBlocksLong();
		} else {
			blockSize = statFs.getBlockSize();
			availableBlocks = statFs.getAvailableBlocks();
		}

		return availableBlocks * blockSize;
	}

}
