// Stand-in for the wrapper SDK's SKU details (the SDK is not served by any registry).
package com.buongiorno.wrapper.billing;

public class SkuDetail {

    public final String productId;
    public final String type;
    public final String title;

    public SkuDetail(String productId, String type, String title) {
        this.productId = productId;
        this.type = type;
        this.title = title;
    }

    /** The title, so that a list shows it. */
    @Override
    public String toString() {
        return title;
    }
}
