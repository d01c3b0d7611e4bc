// Stand-in for the in-app billing helper's Purchase, which can't be had here. The stand-in
// billing never completes a purchase, so none is ever made; the type exists for its callers.
package com.IabUtils;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
