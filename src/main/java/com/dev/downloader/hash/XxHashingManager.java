/*
 * Creates xxHash hashers that all share one lazily built XXHashFactory, and guards its creation
 * with a lock on the class.
 */
package com.dev.downloader.hash;

import net.jpountz.xxhash.XXHashFactory;

public class XxHashingManager {
    private static XXHashFactory factory = null;

    public static XxHashingInterface createInstance(int bits) {
        synchronized (XxHashingManager.class) {
            return createInstance(bits, 0);
        }
    }

    public static XxHashingInterface createInstance(int bits, int seed) {
        synchronized (XxHashingManager.class) {
            XxHashingImpl x;
            if (factory == null) {
                factory = XXHashFactory.fastestInstance();
            }
            // Only 1 or 64 select the 64-bit hasher; any other value, including 32 or 0, gives the
            // 32-bit one.
            if (bits == 1 || bits == 64) {
                x = new XxHash64(factory, seed);
            } else {
                x = new XxHash32(factory, seed);
            }
            return x;
        }
    }
}
