/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): one image of a native ad. */
package com.kwad.sdk.api;

public class KsImage {

    private final String url;

    KsImage(String url) {
        this.url = url;
    }

    public boolean isValid() {
        return url != null && !url.isEmpty();
    }

    public String getImageUrl() {
        return url;
    }
}
