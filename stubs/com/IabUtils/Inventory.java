// Stand-in for the in-app billing helper's Inventory, which can't be had here: it holds the
// product details that were asked for, and owns only the SKUs in OWNED_SKUS, which is empty
// unless a test in this package adds to it. Nothing in the app or the stand-ins writes to it.
package com.IabUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Inventory {

    /** SKUs the stand-in billing reports as bought. Empty by default: the user has paid nothing. */
    static final Set<String> OWNED_SKUS = new HashSet<String>();

    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

    Inventory() {
    }

    void addSkuDetails(SkuDetails d) {
        details.put(d.getSku(), d);
    }

    /** Null when the SKU wasn't asked for or isn't in the product file. */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return OWNED_SKUS.contains(sku);
    }
}
