/*
 * Builds Okio sinks that hash whatever is written through them and throw the bytes themselves
 * away. createImpl maps names the same way as the byte-array factory and falls back to MD5 for
 * unknown names. Callers write data into getSink() and read the hex digest from getResult() once
 * writing is done.
 */
package com.dev.downloader.hash;

import com.netease.ntunisdk.okio.CrcHashingSink;
import okio.HashingSink;
import okio.Okio;
import okio.Sink;
import com.netease.ntunisdk.okio.XxHashingSink;

public class HashSinkFactory {
    public static HashSinkInterface createImpl(String algorithm) {
        if (algorithm.equalsIgnoreCase("sha1")) {
            return new HashSinkSha1();
        }
        if (algorithm.equalsIgnoreCase("sha256")) {
            return new HashSinkSha256();
        }
        if (algorithm.equalsIgnoreCase("sha512")) {
            return new HashSinkSha512();
        }
        if (algorithm.equalsIgnoreCase("crc") || algorithm.equalsIgnoreCase("crc32")) {
            return new HashSinkCrc();
        }
        if (algorithm.equalsIgnoreCase("xxhash32") || algorithm.equalsIgnoreCase("xxhash")) {
            return new HashSinkXxHash32();
        }
        if (algorithm.equalsIgnoreCase("xxhash64")) {
            return new HashSinkXxHash64();
        }
        return new HashSinkMd5();
    }

    public static class HashSinkMd5 implements HashSinkInterface {
        protected HashingSink hashingSink;

        HashSinkMd5() {
            // Okio.blackhole() discards every write, so the sink exists only for its running hash.
            hashingSink = HashingSink.md5(Okio.blackhole());
        }

        @Override
        public String getResult() {
            // Okio renders the hash as lowercase hex, for example 32 characters for MD5.
            return hashingSink.hash().hex();
        }

        @Override
        public Sink getSink() {
            return hashingSink;
        }
    }

    /**
     * The SHA subclasses reuse the MD5 getters; the implicit super() first creates an MD5 sink,
     * which each constructor then replaces, so only the assigned algorithm is exposed.
     */
    public static class HashSinkSha1 extends HashSinkMd5 {
        HashSinkSha1() {
            hashingSink = HashingSink.sha1(Okio.blackhole());
        }
    }

    public static class HashSinkSha256 extends HashSinkMd5 {
        HashSinkSha256() {
            hashingSink = HashingSink.sha256(Okio.blackhole());
        }
    }

    public static class HashSinkSha512 extends HashSinkMd5 {
        HashSinkSha512() {
            hashingSink = HashingSink.sha512(Okio.blackhole());
        }
    }

    public static class HashSinkCrc implements HashSinkInterface {
        private final CrcHashingSink hashingSink;

        HashSinkCrc() {
            hashingSink = new CrcHashingSink(Okio.blackhole());
        }

        @Override
        public String getResult() {
            return hashingSink.hexHash();
        }

        @Override
        public Sink getSink() {
            return hashingSink;
        }
    }

    public static class HashSinkXxHash32 implements HashSinkInterface {
        protected XxHashingSink hashingSink;

        HashSinkXxHash32() {
            hashingSink = XxHashingSink.xx32(Okio.blackhole());
        }

        @Override
        public String getResult() {
            return hashingSink.hexHash();
        }

        @Override
        public Sink getSink() {
            return hashingSink;
        }
    }

    public static class HashSinkXxHash64 extends HashSinkXxHash32 {
        HashSinkXxHash64() {
            super();
            // Swaps the 32-bit sink made by super() for a 64-bit one before the instance is
            // returned.
            hashingSink = XxHashingSink.xx64(Okio.blackhole());
        }

    }
}
