/*
 * Declares a class with no fields or methods.
 */
package com.drarera.app.tce.cartrouteapp.broadcast;

public class LocationBroadcast {

}
