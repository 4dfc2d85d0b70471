/*
 * Serves as one record type for several kinds of rows. Serializable lets it travel in intents, and
 * every field is 0, 0.0 or null until set. As a Comparator, any instance can sort a list: later
 * visit dates come first, then later time strings in state. Because compare swaps its arguments,
 * the helper's null rule is reversed as well.
 */
package com.drarera.app.tce.cartrouteapp.other;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * An outlet, stockist, distributor or visit as the lists and maps show it. As a Comparator it puts
 * the newest visit first: by visit date, then by the visit time that today's activity keeps in
 * state ("HH:mm:ss").
 */
public class OutletList implements Serializable, Comparator<OutletList> {
    /**
     * Ids that are never set stay 0.
     */
    private int id, routeid, userid, distributorid, salesmanagerid, rsmid, areaid;
    private String name, address, lastvisitpic, contactperson, contact, pincode, gstno, outlettype,
            street, locality, city, state, competitor_presense;
    /**
     * Coordinates that are never set stay at 0.0, 0.0.
     */
    private double latitude, longitude;
    private Date visitdate, creationdate;

    public OutletList() {
    }

    @Override
    public int compare(OutletList a, OutletList b) {
        // b goes first, which reverses the order. With a dated 10 March and b dated 12 March the
        // result is positive, so b sorts first. The swap also reverses the null rule, so an entry
        // with no visit date sorts ahead of dated ones.
        int byDate = compareNullsLast(b.visitdate, a.visitdate);
        // On equal dates state is compared as text. For fixed-width "HH:mm:ss" this matches clock
        // order, so "14:30:00" sorts before "09:05:00".
        return byDate != 0 ? byDate : compareNullsLast(b.state, a.state);
    }

    /**
     * A null x ranks after a non-null y, two nulls tie, and two values use their natural order.
     */
    private static <T extends Comparable<T>> int compareNullsLast(T x, T y) {
        if (x == null || y == null) {
            return x == y ? 0 : x == null ? 1 : -1;
        }
        return x.compareTo(y);
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getRouteid() { return routeid; }
    public void setRouteid(int routeid) { this.routeid = routeid; }
    public int getUserid() { return userid; }
    public void setUserid(int userid) { this.userid = userid; }
    public int getDistributorid() { return distributorid; }
    public void setDistributorid(int distributorid) { this.distributorid = distributorid; }
    public int getSalesmanagerid() { return salesmanagerid; }
    public void setSalesmanagerid(int salesmanagerid) { this.salesmanagerid = salesmanagerid; }
    public int getRsmid() { return rsmid; }
    public void setRsmid(int rsmid) { this.rsmid = rsmid; }
    public int getAreaid() { return areaid; }
    public void setAreaid(int areaid) { this.areaid = areaid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getLastvisitpic() { return lastvisitpic; }
    public void setLastvisitpic(String lastvisitpic) { this.lastvisitpic = lastvisitpic; }
    public String getContactperson() { return contactperson; }
    public void setContactperson(String contactperson) { this.contactperson = contactperson; }
    public String getContact() { return contact; }
    public void setContact(String contact) { this.contact = contact; }
    public String getPincode() { return pincode; }
    public void setPincode(String pincode) { this.pincode = pincode; }
    public String getGstno() { return gstno; }
    public void setGstno(String gstno) { this.gstno = gstno; }
    public String getOutlettype() { return outlettype; }
    public void setOutlettype(String outlettype) { this.outlettype = outlettype; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getLocality() { return locality; }
    public void setLocality(String locality) { this.locality = locality; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCompetitor_presense() { return competitor_presense; }
    public void setCompetitor_presense(String competitor_presense) { this.competitor_presense = competitor_presense; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public Date getVisitdate() { return visitdate; }
    public void setVisitdate(Date visitdate) { this.visitdate = visitdate; }
    public Date getCreationdate() { return creationdate; }
    public void setCreationdate(Date creationdate) { this.creationdate = creationdate; }
}
