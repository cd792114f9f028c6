package selviria.ad.data;

/**
 * One slot of the host's strategy: the network's slot id, its ad type, the data its reports carry,
 * and whether its ads are preloaded into AdCache.
 */
public class AdConfig {
    private final String posid;
    private final int adtype;
    private final String reportData;
    private final boolean preload;

    public AdConfig(String posid, int adtype, String reportData, boolean preload) {
        this.posid = posid;
        this.adtype = adtype;
        this.reportData = reportData;
        this.preload = preload;
    }

    public String getPosid() {
        return posid;
    }

    public int getAdtype() {
        return adtype;
    }

    public String getReportData() {
        return reportData;
    }

    public boolean isPreload() {
        return preload;
    }
}
