/*
 * Holds the Imei, CarId, Name and Phone strings of one insurance entry.
 */
package com.dalberix.client.launcher.controller.data;

public class Insurance {
    public String Imei;
    public String CarId;
    public String Name;
    public String Phone;
}
