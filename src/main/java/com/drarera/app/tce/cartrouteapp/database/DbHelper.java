/*
 * Keeps a local SQLite database named CARTDB with three tables, for notifications, outlets and
 * distributors, each keyed by an autoincrementing _id. SQLiteOpenHelper calls onCreate on first
 * open and onUpgrade when VERSION rises. The upgrade drops all three tables before rebuilding
 * them, so stored rows do not survive a version bump. Insert methods stamp rows with the current
 * date and time as text, and show methods return open cursors that the caller must close. Check
 * methods report whether a matching row exists, and delete methods remove one row by id.
 */
package com.drarera.app.tce.cartrouteapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DBNAME="CARTDB";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which empties
     * every table.
     */
    private static final int VERSION=2;
    /**
     * Table and column name constants are public so callers can build the ContentValues passed to
     * insertOutlet and insertDistributor with the same keys the tables use.
     */
    public static final String TBLNOTIFICATION="tblNotification";
    public static final String TBLOUTLET="tblOutlet";
    public static final String TBLDISTRIBUTOR="tblDistributor";
    public static final String TBLNOTIFICATION_ID="_id";
    public static final String TBLNOTIFICATION_TITLE="title";
    public static final String TBLNOTIFICATION_MESSAGE="message";
    public static final String TBLNOTIFICATION_DATE="date";
    public static final String TBLNOTIFICATION_USER="userid";
    public static final String OUTLET_ID="_id";
    public static final String OUTLET_NAME="name";
    public static final String OUTLET_ADDRESS="address";
    public static final String OUTLET_CONTACTPERSON="contactperson";
    public static final String OUTLET_CONTACT="contact";
    public static final String OUTLET_PINCODE="pincode";
    public static final String OUTLET_GSTNUMBER="gstnumber";
    public static final String OUTLET_TYPE="outlettype";
    public static final String OUTLET_SUBTYPE="outletsubtype";
    public static final String OUTLET_CREATEDBY="createdby";
    public static final String OUTLET_COMPTITOR_PRESENSE="comptitor_presense";
    public static final String OUTLET_DISTRIBUTORID="distributorid";
    public static final String OUTLET_LATITUDE="latitude";
    public static final String OUTLET_LONGITUDE="longitude";
    public static final String OUTLET_STREET="street";
    public static final String OUTLET_LOCALITY="locality";
    public static final String OUTLET_CITY="city";
    public static final String OUTLET_STATE="state";
    public static final String OUTLET_ARIAID="areaid";
    public static final String OUTLET_BATTERY="battery";
    public static final String OUTLET_DATE="outletdate";
    public static final String OUTLET_TIME="outlettime";
    public static final String DIST_ID="_id";
    public static final String DIST_PERSONNAME="personname";
    public static final String DIST_ADDRESS="address";
    public static final String DIST_EMAIL="email";
    public static final String DIST_CONTACT="contact";
    public static final String DIST_PASS="password";
    public static final String DIST_PANNUMBER="pannumber";
    public static final String DIST_GSTNUMBER="gstnumber";
    public static final String DIST_USERTYPE="usertype";
    public static final String DIST_STOCKISTID="stockistid";
    public static final String DIST_OUTLETSUBTYPE="outletsubtype";
    public static final String DIST_COMPTITOR_PRESENSE="comptitor_presense";
    public static final String DIST_LOCALITY="locality";
    public static final String DIST_CITY="city";
    public static final String DIST_STATE="state";
    public static final String DIST_LATITUDE="latitude";
    public static final String DIST_LONGITUDE="longitude";
    public static final String DIST_ARIAID="areaid";
    public static final String DIST_USERID="userid";
    public static final String DIST_BATTERY="battery";
    public static final String DIST_DATE="distdate";
    public static final String DIST_TIME="disttime";
    Context ctx;
    /**
     * A null CursorFactory selects the default cursors, and the database file is only opened on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public DbHelper(Context context) {
        super(context,DBNAME,null,VERSION);
        this.ctx=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Apart from _id, every column is declared varchar, or datetime for the notification
            // date, so latitude, longitude, battery and the date fields are held as text.
            // AUTOINCREMENT keeps ids of deleted rows from being reused.
            String str1="create table "+TBLNOTIFICATION+" (_id INTEGER  PRIMARY KEY AUTOINCREMENT , title varchar , message varchar, date datetime,userid varchar )";
            String str2="create table "+TBLOUTLET+" (_id INTEGER  PRIMARY KEY AUTOINCREMENT , name varchar , address varchar, contactperson VARCHAR,contact varchar,pincode varchar,gstnumber varchar,outlettype varchar,outletsubtype varchar,comptitor_presense varchar,distributorid varchar,street varchar,locality varchar,city varchar,state varchar,latitude varchar,longitude varchar,areaid varchar,createdby varchar,battery varchar,outletdate varchar,outlettime varchar )";
            String str3="create table "+TBLDISTRIBUTOR+" (_id INTEGER  PRIMARY KEY AUTOINCREMENT , personname varchar , address varchar, email VARCHAR,contact varchar,password varchar,pannumber varchar,gstnumber varchar,usertype varchar,stockistid varchar,outletsubtype varchar,comptitor_presense varchar,locality varchar,city varchar,state varchar,latitude varchar,longitude varchar,areaid varchar,userid varchar,battery varchar,distdate varchar,disttime varchar )";
            // The statements run in order, so if one fails the catch logs it, the tables after it
            // are not created, and onCreate still returns normally.
            db.execSQL(str1);
            db.execSQL(str2);
            db.execSQL(str3);
        }catch (Exception e){
            Log.e("Exception ","Exception in database creation  "+e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

     // Runs only on a version increase. IF EXISTS lets the drops succeed even for a table an
     // earlier failed onCreate never made, and onCreate then rebuilds all three empty.
     if(newVersion>oldVersion){
         String drop_tbl1="DROP TABLE IF EXISTS "+TBLNOTIFICATION;
         String drop_tbl2="DROP TABLE IF EXISTS "+TBLDISTRIBUTOR;
         String drop_tbl3="DROP TABLE IF EXISTS "+TBLOUTLET;
         db.execSQL(drop_tbl1);
         db.execSQL(drop_tbl2);
         db.execSQL(drop_tbl3);
         onCreate(db);
     }


    }

    /*
    Insertion to table Notification
     */
    public long insertNotification(String title,String message,String userid){
        DateFormat df=new DateFormat();
        // kk is the 24-hour clock (on every Android version), so 14:05:09 is stored as 14:05:09.
        String date= df.format("yyyy-MM-dd kk:mm:ss",new Date()).toString();
        // The date is a single yyyy-MM-dd kk:mm:ss string, so notification rows also sort in time
        // order when compared as text.
        ContentValues cv=new ContentValues();
        cv.put(TBLNOTIFICATION_TITLE,title);
        cv.put(TBLNOTIFICATION_MESSAGE,message);
        cv.put(TBLNOTIFICATION_DATE,date);
        cv.put(TBLNOTIFICATION_USER,userid);
        SQLiteDatabase db=getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value is returned unchanged.
        long cnt=db.insert(TBLNOTIFICATION,null,cv);
        return cnt;
    }

    public Cursor showNotification(String id){
        SQLiteDatabase db=getReadableDatabase();
        // Only rows whose userid equals id are returned, newest first, because _id desc follows
        // insertion order under AUTOINCREMENT. String.valueOf turns a null id into the text null.
        // The caller owns the returned cursor.
        Cursor cursor=db.query(TBLNOTIFICATION,null,TBLNOTIFICATION_USER+"=?",new String[]{String.valueOf(id)},null,null,TBLNOTIFICATION_ID+" desc");
        return cursor;
    }

    /*
      Insertion to table outlet
     */
    public long insertOutlet(ContentValues cv){
        // Writes outletdate and outlettime into the caller's ContentValues, so that object still
        // carries them after the call. The date uses yyyy-MM-dd and the time uses kk:mm:ss.
        DateFormat df=new DateFormat();
        String date= df.format("yyyy-MM-dd",new Date()).toString();
        String time= df.format("kk:mm:ss",new Date()).toString();
        cv.put(OUTLET_DATE,date);
        cv.put(OUTLET_TIME,time);
        SQLiteDatabase db=getWritableDatabase();
        // Returns the new outlet row id, or -1 if the insert fails.
        long cnt=db.insert(TBLOUTLET,null,cv);
        return cnt;
    }

    public Cursor showOutlets(){
        SQLiteDatabase db=getReadableDatabase();
        // Every outlet is returned in ascending _id order, oldest first, and the caller must close
        // the cursor.
        Cursor cursor=db.query(TBLOUTLET,null,null,null,null,null,OUTLET_ID);
        return cursor;
    }

    /*
      Insertion to table distributor
     */
    public long insertDistributor(ContentValues cv){
        // Stamps distributor rows with separate date and time strings, just as insertOutlet does,
        // and adds them to the caller's ContentValues.
        DateFormat df=new DateFormat();
        String date= df.format("yyyy-MM-dd",new Date()).toString();
        String time=df.format("kk:mm:ss",new Date()).toString();
        cv.put(DIST_DATE,date);
        cv.put(DIST_TIME,time);
        SQLiteDatabase db=getWritableDatabase();
        long cnt=db.insert(TBLDISTRIBUTOR,null,cv);
        // The database is closed after the insert, and the next getReadableDatabase or
        // getWritableDatabase call reopens it.
        db.close();
        return cnt;
    }

    public Cursor showDistributors(){
        SQLiteDatabase db=getReadableDatabase();
        // Every distributor is returned in ascending _id order, oldest first, and the caller must
        // close the cursor.
        Cursor cursor=db.query(TBLDISTRIBUTOR,null,null,null,null,null,DIST_ID);
        return cursor;
    }
    /**
     * True when at least one distributor has both this person name and contact.
     */
    public boolean checkDistributors(String person_name,String contact){
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TBLDISTRIBUTOR,null,DIST_PERSONNAME+"=? and "+DIST_CONTACT+"=?",new String[]{String.valueOf(person_name),String.valueOf(contact)},null,null,DIST_ID);
        // moveToFirst succeeds exactly when the query produced a row, and the cursor is closed
        // here so only the boolean leaves the method.
        boolean found=cursor.moveToFirst();
        cursor.close();
        return found;
    }
    /**
     * True when at least one outlet has both this contact person and this contact number. Both
     * must match exactly, and the cursor is closed before the result is returned.
     */
    public boolean checkOutlets(String person_name,String contact){
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TBLOUTLET,null,OUTLET_CONTACTPERSON+"=? and "+OUTLET_CONTACT+"=?",new String[]{String.valueOf(person_name),String.valueOf(contact)},null,null,OUTLET_ID);
        boolean found=cursor.moveToFirst();
        cursor.close();
        return found;
    }
    /**
     * Returns the number of rows removed, 0 or 1 because _id is the primary key. The id is quoted
     * as text in the where clause and SQLite converts it to match the integer column, so _id='5'
     * deletes row 5.
     */
    public long deleteDistributor(int id){
        SQLiteDatabase db=getWritableDatabase();
        long cnt=db.delete(TBLDISTRIBUTOR,DIST_ID+"='"+id+"'",null);
        db.close();
        return cnt;
    }
    /**
     * Removes the outlet with this _id and returns 0 or 1 as the deleted-row count, then closes
     * the database just as deleteDistributor does.
     */
    public long deleteOutlet(int id){
        SQLiteDatabase db=getWritableDatabase();
        long cnt=db.delete(TBLOUTLET,OUTLET_ID+"='"+id+"'",null);
        db.close();
        return cnt;
    }

}
