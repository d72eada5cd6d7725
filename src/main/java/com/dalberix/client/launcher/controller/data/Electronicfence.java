/*
 * Holds one electronic fence: its centre coordinates, address, radius, Lines text, enable flag and
 * add time, with a getter and setter for each field.
 */
package com.dalberix.client.launcher.controller.data;

public class Electronicfence {
    private String Address;
    private String Lines;
    private String AddTime;
    /**
     * Coordinates and flags are kept as text, unlike MyLatLng's floats; only Radius is numeric.
     */
    private String Lat;
    /**
     * This field is lower-case while the others are capitalised, which matters to any code that
     * maps fields by name.
     */
    private String lng;
    private String Enable;
    private int Radius;
    private String IsArea;

    public String getLines() {
        return Lines;
    }

    public void setLines(String lines) {
        Lines = lines;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getIsArea() {
        return IsArea;
    }

    public void setIsArea(String isArea) {
        IsArea = isArea;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public int getRadius() {
        return Radius;
    }

    public void setRadius(int radius) {
        Radius = radius;
    }

    public String getEnable() {
        return Enable;
    }

    public void setEnable(String enable) {
        Enable = enable;
    }
}
