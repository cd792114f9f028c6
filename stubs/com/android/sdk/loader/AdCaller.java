/* Stand-in for the host's loader library (com.android.sdk.loader): the host's trigger to play a video ad in a container. */
package com.android.sdk.loader;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class AdCaller {

    private static final Map<Object, ProxyMethodCall> VIDEO_CALLS = new WeakHashMap<>();

    private AdCaller() {
    }

    /** One call per owner: a later registration of the same owner replaces the earlier one. */
    public static synchronized void registerForVideo(Object owner, ProxyMethodCall call) {
        VIDEO_CALLS.put(owner, call);
    }

    /** The host's trigger: every registered call gets (owner, container) and picks out its own owner. */
    public static void playVideo(Object owner, ViewGroup container) {
        ArrayList<ProxyMethodCall> calls;
        synchronized (AdCaller.class) {
            calls = new ArrayList<>(VIDEO_CALLS.values());
        }
        for (ProxyMethodCall call : calls) {
            call.call(new Object[]{owner, container});
        }
    }
}
