package ke;

/**
 * A purchase as the billing manager keeps it; purchaseState is the store's state ordinal, -1 when
 * unknown.
 */
public class PurchaseRecord {
    private String orderId;
    private String productId;
    private String purchaseId;
    private int purchaseState = -1;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }
}
