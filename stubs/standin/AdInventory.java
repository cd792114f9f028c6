/*
 * Stand-in ad inventory, shared by the stand-in ad SDKs in stubs/ (GroMore, CSJ, Kuaishou, Umeng);
 * it belongs to no SDK. The host example and the tests put creatives into slots; a stand-in SDK
 * serves the creative of the slot id it is asked for and answers its error callback for an empty slot.
 */
package standin;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdInventory {

    /** One creative: what an ad network would deliver for a slot. */
    public static final class Creative {
        public String title = "";
        public String text = "";
        /** Image urls; the first is the main image. */
        public List<String> images = new ArrayList<>();
        public String iconUrl = "";
        public String actionText = "";
        public int ecpm;
        /** 1 video, 2 one image, 3 three images. */
        public int materialType = 2;
        /** 2 downloads an app; any other value opens a page. */
        public int interactionType = 1;
        /** The network a mediation SDK reports it from (1 CSJ, 3 GDT, 7 Kuaishou). */
        public int network = 1;
        public int videoSeconds;

        public String imageUrl() {
            return images.isEmpty() ? "" : images.get(0);
        }
    }

    private static final Map<String, Creative> SLOTS = new ConcurrentHashMap<>();

    private AdInventory() {
    }

    public static void put(String slotId, Creative creative) {
        SLOTS.put(slotId, creative);
    }

    public static void clear() {
        SLOTS.clear();
    }

    /** The creative of the slot, or null when the slot is empty. */
    public static Creative find(String slotId) {
        return slotId == null ? null : SLOTS.get(slotId);
    }

    /** Runs on the main thread, after what the caller is doing now. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(Runnable r, long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, millis);
    }

    /** Runs once the view is in a window: at once if it is already, else when it is attached. */
    public static void onFirstAttach(View view, Runnable r) {
        if (view.isAttachedToWindow()) {
            r.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                r.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
