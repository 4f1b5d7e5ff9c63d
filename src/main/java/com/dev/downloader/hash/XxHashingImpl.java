/*
 * Base for xxHash implementations. It holds the factory and seed that subclasses hash with, and
 * leaves update and getResult to them.
 */
package com.dev.downloader.hash;

import net.jpountz.xxhash.XXHashFactory;

public abstract class XxHashingImpl implements XxHashingInterface {
    protected final XXHashFactory factory;
    protected final int seed;

    public XxHashingImpl(XXHashFactory factory, int seed) {
        this.factory = factory;
        this.seed = seed;
    }
}
