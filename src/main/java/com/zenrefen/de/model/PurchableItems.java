/*
 * Holds a purchasable product's id, name, description and price, with the price stored as text;
 * the four-argument constructor leaves id at 0.
 */
package com.zenrefen.de.model;

public class PurchableItems {

    private static final String TAG = "PurchableItems";

    public int id;
    public String productId;
    public String name;
    public String description;
    public String price;

    public PurchableItems () {}

    public PurchableItems(String productId, String name, String description, String price) {
        this.productId = productId;
        this.name = name;
        this.description = description;
        this.price = price;
    }
}
