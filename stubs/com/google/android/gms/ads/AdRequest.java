// Stand-in for the ad service's request, which no registry serves: an empty request and its
// builder, holding nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
