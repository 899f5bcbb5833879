/*
 * Lets querySkuDetails signal that a successful query filled the SKU cache.
 */
package app.billing;

public interface SkuCallback {
    /**
     * Called when reading sku details completed.
     */
    void onComplete();
}
