/*
 * Gson wrapper for a response whose contacts sit under the key "list". getResults is null when the
 * key is absent.
 */
package com.fenvolin.emergency321.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryList {
    @SerializedName("list")
    private List<ContactDistance> results;

    public List<ContactDistance> getResults() {
        return results;
    }

    public void setResults(List<ContactDistance> results) {
        this.results = results;
    }
}
