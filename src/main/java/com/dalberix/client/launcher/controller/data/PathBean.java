/*
 * Pairs a date with its formatted text so entries can be sorted in date order.
 */
package com.dalberix.client.launcher.controller.data;

import java.util.Date;

public class PathBean implements Comparable<PathBean>{

    public Date date;
    public String dateFormat;

    public PathBean(Date date, String dateFormat) {
        this.date = date;
        this.dateFormat = dateFormat;
    }

    @Override
    public int compareTo(PathBean another) {
        // Sorts ascending by date only and ignores dateFormat; a null date on either side throws
        // NullPointerException.
        return this.date.compareTo(another.date);
    }
}
