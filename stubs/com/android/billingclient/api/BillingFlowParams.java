/* Stand-in for Play Billing's BillingFlowParams: the product to buy and the plan it replaces. */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;
    private String oldSku;

    public String getSku() {
        return sku;
    }

    public String getOldSku() {
        return oldSku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
