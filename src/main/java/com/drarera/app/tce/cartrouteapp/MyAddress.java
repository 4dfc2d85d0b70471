package com.drarera.app.tce.cartrouteapp;

import java.io.Serializable;

/**
 * The area the salesperson is in: the registered area from the server, or the geocoded one before
 * it is registered (then id and km stay 0).
 */
public class MyAddress implements Serializable {
    /**
     * Serializable so it can go as an Intent extra; the empty constructor and setters let it be
     * filled field by field. An unregistered area keeps id and km at 0.
     */
    private String area, country, state, region;
    private double latitude, longitude;
    private float km;
    private int id;

    public MyAddress() {
    }

    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getKm() { return km; }
    public void setKm(float km) { this.km = km; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
}
