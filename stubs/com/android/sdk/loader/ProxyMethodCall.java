/* Stand-in for the host's loader library (com.android.sdk.loader): a call the host makes into a registered owner. */
package com.android.sdk.loader;

public interface ProxyMethodCall {
    void call(Object[] objs);
}
