// Stand-in for the Kuaishou ad SDK's image of an ad (com.kwad.sdk.api.KsImage, not served).
package com.kwad.sdk.api;

public interface KsImage {
    String getImageUrl();
}
