/*
 * An immutable hotline entry. Gson fills its fields from the JSON keys named in the annotations,
 * or the constructor sets them from a five-string info array plus the remaining values. There are
 * no setters, so a changed contact means a new object.
 */
package com.fenvolin.emergency321.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One hotline contact, as stored in the Contacts table and sent by the server inside "eContact".
 */
public class Contact implements Serializable {
    @SerializedName("id")
    private final int id;

    @SerializedName("name")
    private final String name;

    @SerializedName("address")
    private final String address;

    @SerializedName("city")
    private final String city;

    @SerializedName("region")
    private final String region;

    @SerializedName("number")
    private final String number;

    @SerializedName("type")
    private final int type;

    /**
     * The JSON keys are latitude and longitude, not the field names; renaming a field keeps the
     * mapping, but changing an annotation breaks it.
     */
    @SerializedName("latitude")
    private final double lat;

    @SerializedName("longitude")
    private final double lon;

    @SerializedName("isDeleted")
    private final boolean isDeleted;

    @SerializedName("isValid")
    private final boolean isValid;

    /**
     * info holds name, address, city, region and number, in that order.
     */
    public Contact(int id, String[] info, int type, double lat, double lon, boolean isDeleted, boolean isValid) {
        this.id = id;
        // info must hold at least five entries, or these reads throw
        // ArrayIndexOutOfBoundsException; a sixth or later entry is ignored.
        this.name = info[0];
        this.address = info[1];
        this.city = info[2];
        this.region = info[3];
        this.number = info[4];
        this.type = type;
        this.lat = lat;
        this.lon = lon;
        this.isDeleted = isDeleted;
        this.isValid = isValid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Returns the one number string exactly as stored, unformatted, despite the plural name.
     */
    public String getNumbers() {
        return number;
    }

    public int getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Both flags are only carried as received; nothing in this class filters out deleted or
     * invalid contacts.
     */
    public boolean getIsDeleted() {
        return isDeleted;
    }

    public boolean getIsValid() {
        return isValid;
    }
}
