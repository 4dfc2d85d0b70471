/*
 * A serializable product bean for the order list that travels in intents. Prices are doubles, and
 * the chosen quantity is a plain int that the screens read and write through its accessors.
 */
package com.drarera.app.tce.cartrouteapp.other;

import java.io.Serializable;

/**
 * A product of the order list; purchaseunits is the quantity the salesperson has chosen.
 */
public class Product implements Serializable {
    /**
     * purchaseunits starts at 0, so a product not yet picked counts as none; the setter stores
     * whatever value it is given.
     */
    private int id, purchaseunits = 0;
    private String name, shortname, unit, image;
    private double mrp, price;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPurchaseunits() { return purchaseunits; }
    public void setPurchaseunits(int purchaseunits) { this.purchaseunits = purchaseunits; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getShortname() { return shortname; }
    public void setShortname(String shortname) { this.shortname = shortname; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public double getMrp() { return mrp; }
    public void setMrp(double mrp) { this.mrp = mrp; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
}
