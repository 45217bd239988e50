package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the MRGS SDK's Samsung store prices: keeps each product's price in USD. */
public class MRGSSamsungPrice {
    private static final MRGSSamsungPrice mInstance = new MRGSSamsungPrice();
    private final Map<String, Double> mPrices = new HashMap<>();

    public static MRGSSamsungPrice instance() {
        return mInstance;
    }

    public synchronized void addProductPrice(String groupId, String itemId, double priceInUSD) {
        mPrices.put(groupId + "/" + itemId, priceInUSD);
    }

    public synchronized Double getProductPrice(String groupId, String itemId) {
        return mPrices.get(groupId + "/" + itemId);
    }
}
