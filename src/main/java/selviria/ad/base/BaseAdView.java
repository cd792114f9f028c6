/*
 * Holds the state each ad view shares and the steps that move it between requests. create stores
 * the slot (posId, sspName, sspIndex), draws a fresh request id and marks the view loading. The
 * on… methods then set adStatus, ready and loading together. loadAD and loadNewAd keep the
 * container, and destroy unbinds it from AdTracker. The preload path asks AdConfigManager whether
 * the strategy entry at sspIndex, under the same sspName, preloads, and only then reads AdCache:
 * get leaves the ad there and take removes it. Host callbacks start as a shared no-op.
 */
package selviria.ad.base;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ad.AdView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import selviria.ad.cache.AdCache;
import selviria.ad.data.AdConfig;
import selviria.ad.repository.AdConfigManager;
import selviria.ad.track.AdTracker;

/**
 * The state every ad view shares: its slot, the request in flight, the ad's state, the container it
 * shows in, and the callbacks the host sets.
 * adStatus: 1 requesting, 2 ready from the cache, 3 preload missed, 4 render failed, 5 rendered; the
 * views set their own codes from 6 on.
 */
public abstract class BaseAdView implements AdView {

    /**
     * Every callback field starts as this shared no-op, so calling a callback the host never set
     * does nothing.
     */
    private static final Function0<Unit> NONE = () -> Unit.INSTANCE;

    private String sspName;
    private int sspIndex;
    private String posId;
    /**
     * Replaced on each create, so track info and reports from one request carry a different id
     * from the next.
     */
    private String requestId;
    private float adWidth;
    private float adHeight;
    private int errorCode;
    private String errorMessage;
    private boolean loading;
    private boolean ready;
    private int adStatus;
    private ViewGroup container;
    private int ecpm;

    private Function0<Unit> onLoadSuccess = NONE;
    private Function0<Unit> onFailure = NONE;
    private Function0<Unit> onClick = NONE;
    private Function0<Unit> onExposed = NONE;
    private Function0<Unit> onDismiss = NONE;
    private Function0<Unit> onVideoBarClickCallback = NONE;
    private Function0<Unit> onVideoCompleteCallback = NONE;
    private Function0<Unit> onRewardVerifyCallback = NONE;

    /** Starts a request: a new request id, loading and not ready. */
    @Override
    public AdView create(String posId, String sspName, int sspIndex) {
        this.posId = posId;
        this.sspName = sspName;
        this.sspIndex = sspIndex;
        // A new UUID on every create, including the one loadNewAd makes when it requests the slot
        // again.
        requestId = UUID.randomUUID().toString();
        loading = true;
        ready = false;
        adStatus = 1;
        return this;
    }

    @Override
    public void loadAD(ViewGroup container, boolean autoShow) {
        this.container = container;
    }

    @Override
    public void destroy() {
        // Unbinds before the field is cleared, because AdTracker stores the binding under the
        // container object and the view no longer holds it afterwards.
        AdTracker.INSTANCE.unbindContainer(container);
        container = null;
    }

    @Override
    public boolean isCached(String posId, String sspName, int sspIndex) {
        // Object.class accepts any cached ad; isInstance is false for null, so an empty cache
        // entry reads as not cached.
        return findCachedAd(posId, sspName, sspIndex, Object.class);
    }

    /** Whether the slot preloads and AdCache holds an ad of the given class for it. */
    public boolean findCachedAd(String posId, String sspName, int sspIndex, Class<?> type) {
        // The preload check comes first, so AdCache is read only when the script at sspIndex has
        // this sspName and its config preloads. Example: a strategy of [gromore] and a call with
        // ("9001", "csj", 0) gives false without touching the cache.
        return AdConfigManager.INSTANCE.checkIsPreload(sspName, sspIndex)
                && type.isInstance(AdCache.INSTANCE.get(posId));
    }

    /** Takes this slot's ad from AdCache when the strategy preloads it, else null. */
    public Object getCachedAd() {
        // Same gate as findCachedAd, but take removes the entry, so one cached ad reaches only one
        // view and a second call gets null.
        if (!AdConfigManager.INSTANCE.checkIsPreload(sspName, sspIndex)) {
            return null;
        }
        return AdCache.INSTANCE.take(posId);
    }

    /** A cached ad is in hand: ready, with no request in flight. */
    public void onCachedAdUsed() {
        // No request is needed once a cached ad is in hand, so loading is cleared along with
        // setting ready.
        adStatus = 2;
        ready = true;
        loading = false;
    }

    /** The preload cache had nothing for this slot; create goes on to the network. */
    public void onLoadFailed() {
        adStatus = 3;
        ready = false;
        loading = false;
    }

    /**
     * Leaves loading as it is; only readiness and status change.
     */
    public void onRenderError() {
        adStatus = 4;
        ready = false;
    }

    public void onExpressRendered() {
        adStatus = 5;
        ready = true;
    }

    /** Clears the last error. */
    public void clearState() {
        // Only the error fields are reset; adStatus, ready and loading keep their values.
        errorCode = 0;
        errorMessage = null;
    }

    /** Keeps the container and, when no request is in flight, requests this slot again. */
    public void loadNewAd(ViewGroup container) {
        this.container = container;
        // A request still in flight is not restarted, and a null posId means create never ran, so
        // there is no slot to repeat. Example: after onLoadFailed, loading is false, so this calls
        // create and adStatus goes back to 1.
        if (!loading && posId != null) {
            create(posId, sspName, sspIndex);
        }
    }

    public AdConfigManager.Script getScript() {
        // Null when the strategy has no entry at sspIndex or that entry belongs to another ssp
        // name.
        return AdConfigManager.INSTANCE.getScript(sspName, sspIndex);
    }

    /** The values AdTracker reports for this view. */
    public Map<String, Object> createTrackInfo(AdConfig config) {
        // config must not be null, since its getters are called. ecpm is whatever setEcpm stored
        // last, and 0 until then.
        Map<String, Object> info = new HashMap<>();
        info.put("posId", posId);
        info.put("sspName", sspName);
        info.put("sspIndex", sspIndex);
        info.put("requestId", requestId);
        info.put("ecpm", ecpm);
        info.put("adtype", config.getAdtype());
        info.put("reportData", config.getReportData());
        return info;
    }

    /** The Activity the container is in, or null. */
    public Activity getActivity() {
        // Null when no container is held or the container's context is not an Activity.
        return container != null && container.getContext() instanceof Activity
                ? (Activity) container.getContext() : null;
    }

    public String getSspName() {
        return sspName;
    }

    public void setSspName(String sspName) {
        this.sspName = sspName;
    }

    public int getSspIndex() {
        return sspIndex;
    }

    public void setSspIndex(int sspIndex) {
        this.sspIndex = sspIndex;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getRequestId() {
        return requestId;
    }

    public float getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(float adWidth) {
        this.adWidth = adWidth;
    }

    public float getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(float adHeight) {
        this.adHeight = adHeight;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public int getEcpm() {
        return ecpm;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public Function0<Unit> getOnLoadSuccess() {
        return onLoadSuccess;
    }

    public void setOnLoadSuccess(Function0<Unit> onLoadSuccess) {
        this.onLoadSuccess = onLoadSuccess;
    }

    public Function0<Unit> getOnFailure() {
        return onFailure;
    }

    public void setOnFailure(Function0<Unit> onFailure) {
        this.onFailure = onFailure;
    }

    public Function0<Unit> getOnClick() {
        return onClick;
    }

    public void setOnClick(Function0<Unit> onClick) {
        this.onClick = onClick;
    }

    public Function0<Unit> getOnExposed() {
        return onExposed;
    }

    public void setOnExposed(Function0<Unit> onExposed) {
        this.onExposed = onExposed;
    }

    public Function0<Unit> getOnDismiss() {
        return onDismiss;
    }

    public void setOnDismiss(Function0<Unit> onDismiss) {
        this.onDismiss = onDismiss;
    }

    public Function0<Unit> getOnVideoBarClickCallback() {
        return onVideoBarClickCallback;
    }

    public void setOnVideoBarClickCallback(Function0<Unit> onVideoBarClickCallback) {
        this.onVideoBarClickCallback = onVideoBarClickCallback;
    }

    public Function0<Unit> getOnVideoCompleteCallback() {
        return onVideoCompleteCallback;
    }

    public void setOnVideoCompleteCallback(Function0<Unit> onVideoCompleteCallback) {
        this.onVideoCompleteCallback = onVideoCompleteCallback;
    }

    public Function0<Unit> getOnRewardVerifyCallback() {
        return onRewardVerifyCallback;
    }

    public void setOnRewardVerifyCallback(Function0<Unit> onRewardVerifyCallback) {
        this.onRewardVerifyCallback = onRewardVerifyCallback;
    }
}
