/*
 * HostnameVerifier that stores a ResolveDnsResult in a field and leaves the verify decision to a
 * native method.
 */
package com.netease.ntunisdk.core.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class ResolveDnsHostnameVerifier implements HostnameVerifier
{
    final ResolveDnsResult result;

    ResolveDnsHostnameVerifier(ResolveDnsResult r)
    {
        result = r;
    }

    @Override
    public final native boolean verify(String hostname, SSLSession session);
}
