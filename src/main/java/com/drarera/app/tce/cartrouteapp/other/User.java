package com.drarera.app.tce.cartrouteapp.other;

/**
 * The signed-in salesperson, stored by LoginActivity as Gson JSON under "User" in "UserPref".
 */
public class User {
    /**
     * No setters: Gson fills these fields directly when the reply is parsed.
     */
    private int id;
    private String name, email, empid;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getEmpid() { return empid; }
}
