package ru.pelraro.mrgservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the MRGS SDK's billing, in memory. Products come from a catalogue that tests set.
 * A purchase answers unpaid (purchaseFail) unless a test's own call has approved that purchase;
 * approved purchases stay open until their payment is closed, and restoreTransaction replays them.
 */
public class MRGSBilling {
    private static final MRGSBilling mInstance = new MRGSBilling();

    private final Map<String, MRGSPurchaseItem> mCatalogue = new LinkedHashMap<>();
    private final List<String> mApproved = new ArrayList<>();
    private final List<MRGSPurchaseItem> mOpen = new ArrayList<>();
    private MRGSBillingDelegate mDelegate;

    public static MRGSBilling instance() {
        return mInstance;
    }

    public void setDelegate(MRGSBillingDelegate delegate) {
        mDelegate = delegate;
    }

    /** Test call: the store's catalogue. */
    public synchronized void setCatalogue(List<MRGSPurchaseItem> items) {
        mCatalogue.clear();
        mApproved.clear();
        mOpen.clear();
        for (MRGSPurchaseItem item : items) {
            mCatalogue.put(item.sku, item);
        }
    }

    /** Test call: the next purchase of this product is paid. */
    public synchronized void approvePurchase(String sku) {
        mApproved.add(sku);
    }

    /** The purchases completed and not yet closed. */
    public synchronized List<MRGSPurchaseItem> openPurchases() {
        return new ArrayList<>(mOpen);
    }

    public void getProductsInfo(ArrayList<String> skus) {
        ArrayList<MRGSPurchaseItem> found = new ArrayList<>();
        synchronized (this) {
            for (String sku : skus) {
                if (mCatalogue.containsKey(sku)) {
                    found.add(mCatalogue.get(sku));
                }
            }
        }
        if (mDelegate != null) {
            mDelegate.loadProductsDidFinished(this, found);
        }
    }

    public void buyItem(String sku) {
        MRGSPurchaseItem item;
        boolean paid;
        synchronized (this) {
            MRGSPurchaseItem product = mCatalogue.get(sku);
            item = product == null ? null : copy(product);
            paid = item != null && mApproved.remove(sku);
            if (paid) {
                item.transactionId = UUID.randomUUID().toString();
                mOpen.add(item);
            }
        }
        if (mDelegate == null) {
            return;
        }
        if (paid) {
            mDelegate.purchaseComplete(this, item, answer(item));
        } else {
            mDelegate.purchaseFail(this, item, item == null ? "Unknown product " + sku : "Payment not made");
        }
    }

    public void restoreTransaction() {
        List<MRGSPurchaseItem> open = openPurchases();
        if (mDelegate != null) {
            for (MRGSPurchaseItem item : open) {
                mDelegate.purchaseComplete(this, item, answer(item));
            }
        }
    }

    public synchronized void closePayment(MRGSPurchaseItem item) {
        for (int i = 0; i < mOpen.size(); i++) {
            MRGSPurchaseItem open = mOpen.get(i);
            if (open.sku.equals(item.sku) && open.transactionId.equals(item.transactionId)) {
                mOpen.remove(i);
                return;
            }
        }
    }

    /** The store's answer to a completed purchase, a restored one included. */
    private static String answer(MRGSPurchaseItem item) {
        return "{\"sku\":\"" + item.sku + "\",\"transactionId\":\"" + item.transactionId + "\"}";
    }

    private static MRGSPurchaseItem copy(MRGSPurchaseItem product) {
        MRGSPurchaseItem item = new MRGSPurchaseItem();
        item.sku = product.sku;
        item.price = product.price;
        item.title = product.title;
        item.type = product.type;
        item.description = product.description;
        item.dictionary = product.dictionary;
        return item;
    }
}
