/*
 * Pairs a first-point string with the list of map LatLng points that bound an area.
 */
package com.dalberix.client.launcher.controller.data;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Line {

    // 第一个点
    public String fristPoint;

    // 范围点
    public List<LatLng> line;
}
