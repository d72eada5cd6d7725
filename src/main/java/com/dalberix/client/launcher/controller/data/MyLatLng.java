/*
 * Latitude and longitude as floats, with the address text for that point.
 */
package com.dalberix.client.launcher.controller.data;

public class MyLatLng {

    // 纬度
    public float Lat;

    // 经度
    public float Lng;

    // 地址
    public String Address;
}
