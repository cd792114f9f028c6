package selviria.ad;

import android.app.Application;

/**
 * Holds the host's Application, which the ad views use when they have no Activity.
 */
public final class AdViewFactory {

    /** Set by the host before the first ad is created. */
    public static Application app;

    private AdViewFactory() {
    }

    public static Application getApp() {
        return app;
    }
}
