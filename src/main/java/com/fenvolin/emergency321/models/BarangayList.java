/*
 * Gson target for a barangay list response. Only the list of names is exposed; the page, maxPages
 * and count values are filled from JSON but not read here.
 */
package com.fenvolin.emergency321.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BarangayList {
    @SerializedName("page")
    private int page;

    @SerializedName("maxPages")
    private int maxPages;

    @SerializedName("count")
    private int count;

    @SerializedName("brgyList")
    private List<String> barangayList;

    public List<String> getBarangayList() {
        return barangayList;
    }
}
