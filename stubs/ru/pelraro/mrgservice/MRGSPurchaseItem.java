package ru.pelraro.mrgservice;

/** Stand-in for the MRGS SDK's purchase item: a product as the store describes it. */
public class MRGSPurchaseItem {
    public String sku;
    public String price;
    public String title;
    public String type;
    public String description;
    /** The store's own fields, e.g. price_amount_micros and price_currency_code. */
    public MRGSMap dictionary;
    public String transactionId;
    public int resultCode;
}
