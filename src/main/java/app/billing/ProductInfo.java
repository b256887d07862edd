/*
 * Value holder pairing the Store a product belongs to with its sku and title. All three fields are
 * final and are set once by the constructor, without null checks.
 */
package app.billing;

public class ProductInfo {

    // -----------
    // Enumerations
    // -----------

    public enum Store {
        NONE, ANDROID_MARKET, SAMSUNG_APPS, SOLROREN_CHECKOUT, IN_APP_BILLING
    }

    // -----------
    // Attributes
    // -----------

    public final Store store;

    public final String sku;

    public final String title;

    // ------------------
    // Constructor Methods
    // ------------------

    public ProductInfo(final Store store, final String sku, final String title) {
        this.store = store;
        this.sku = sku;
        this.title = title;
    }
}
