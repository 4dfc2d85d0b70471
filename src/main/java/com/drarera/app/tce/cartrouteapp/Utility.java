/*
 * Holds the server endpoint URLs used by the app, along with two small helpers. Each URL is built
 * from HOST plus a script path whose query string selects the action. The URLs are computed once
 * when the class is first loaded, so the host property must be set before then. Assigning HOST
 * afterwards does not change the derived fields.
 */
package com.drarera.app.tce.cartrouteapp;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class Utility {

    // Both hosts can be pointed elsewhere with a system property, e.g. at a stand-in server.
    public static String HOST=System.getProperty("cartroute.host","https://www.api-server.example/cartroute");
    public static String SHOWPRODUCTS=HOST+"/api/android-product.php?show";
    public static String AREAREGISTER=HOST+"/api/registerarea.php?register";
    public static String AREACHECK=HOST+"/api/registerarea.php?check";
    public static String AREAEDIT=HOST+"/api/registerarea.php?edit";
    public static String USERLOGIN=HOST+"/api/login.php?login";
    public static String USERLOGINCHK=HOST+"/api/login.php?loginchk";
    public static String USERUPDATE=HOST+"/api/login.php?update";
    public static String USERCANTRACE=HOST+"/api/login.php?trace";
    public static String USERIMAGE=HOST+"/imgusers/";
    public static String OUTLETREGISTER=HOST+"/api/outlets.php?new";
    public static String OUTLETSYNC=HOST+"/api/outlets.php?sync";
    public static String OUTLETEDIT=HOST+"/api/outlets.php?edit";
    public static String OUTLETVISIT=HOST+"/api/outlets.php?visitregister";
    public static String OUTLETTOURVISIT=HOST+"/api/outlets.php?tourvisitregister";
    public static String OUTLETSHOW=HOST+"/api/outlets.php?show" ;
    public static String ONLYOUTLETSHOW=HOST+"/api/outlets.php?outletshow" ;
    public static String OUTLETVISITSHOW=HOST+"/api/outlets.php?activityvisit" ;
    public static String DISTRIBUTORSHOW=HOST+"/api/distributor-android.php?show";
    public static String DISTRIBUTORREGISTER=HOST+"/api/distributor-android.php?insert";
    public static String DISTRIBUTORSYNC=HOST+"/api/distributor-android.php?sync";
    public static String DISTRIBUTOREDIT=HOST+"/api/distributor-android.php?edit";
    public static String STOCKISTSHOW=HOST+"/api/stockist-android.php?show";
    public static String ORDERINSERT=HOST+"/api/orderapi.php?insert";
    public static String GETOUTLETPICS=HOST+"/imgoutlets/";
    public static String GETUSERSPICS=HOST+"/imgusers/";
    public static String GETPRODUCTPICS=HOST+"/imgproduct/";
    public static String OUTLETFEEDBACK=HOST+"/api/outlets.php?feedback";

    /**
     * GETPICS is read from its own property and does not use HOST.
     */
    public static String GETPICS=System.getProperty("cartroute.getpics","https://www.pics-server.example/rootapp/Api.php?apicall=getpics");

    /** Stops a queue made for one request once that request has finished, so its threads end. */
    public static void stopWhenDone(final RequestQueue queue) {
        // The listener fires for every request that finishes on this queue. The first completion,
        // whether it succeeded or failed, therefore stops the whole queue, which suits queues
        // holding a single request.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
    }

    /** Upper-cases a geocoder field, which is null where the place has no such name. */
    public static String upper(String name) {
        // A null name becomes "", so callers can concatenate the result without a null check;
        // toUpperCase uses the default locale.
        return name == null ? "" : name.toUpperCase();
    }
}
