/*
 * Gson target for the server's "list" array; getIndustries returns null when that key is missing.
 */
package com.fenvolin.emergency321.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndustryList {
    @SerializedName("list")
    private List<Industry> industries;

    public List<Industry> getIndustries() {
        return industries;
    }
}
