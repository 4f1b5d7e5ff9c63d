/*
 * Takes the password first and the data second, the reverse of Encipher's argument order.
 */
package com.netease.ntunisdk.core.storage;

/**
 * How a store encrypts what it writes.
 */
public interface SecurityApi {
    byte[] encryptData(String password, byte[] data);

    byte[] decryptData(String password, byte[] data);
}
