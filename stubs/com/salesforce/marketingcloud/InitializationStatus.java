// Stand-in for the marketing-cloud push SDK initialization result, which cannot be had here.
package com.salesforce.marketingcloud;

/**
 * Outcome of MarketingCloudSdk.init with its status.
 */
public final class InitializationStatus {

    /**
     * Status of an initialization.
     */
    public enum Status {
        /**
         * Unlike the SDK's, no COMPLETED_WITH_DEGRADED_FUNCTIONALITY value here.
         */
        SUCCESS,
        FAILED
    }

    private final Status status;

    public InitializationStatus(final Status status) {
        this.status = status;
    }

    /** @return the status */
    public Status status() {
        return status;
    }
}
