/*
 * Immutable card data: image is a drawable resource id that MyPagerAdapter passes to
 * setImageResource, and the texts are fixed when the card is built.
 */
package com.drarera.app.tce.cartrouteapp.other;

/**
 * One card of the home pager.
 */
public class PagerModel {
    private final int image;
    private final String title, desc;

    public PagerModel(int image, String title, String desc) {
        this.image = image;
        this.title = title;
        this.desc = desc;
    }

    public int getImage() { return image; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
}
