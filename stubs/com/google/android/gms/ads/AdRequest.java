// Stand-in for the ad service's AdRequest, which the registries here do not serve: an empty
// request, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
