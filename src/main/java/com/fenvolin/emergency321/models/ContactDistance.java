/*
 * Gson model pairing a Contact with its distance and phone numbers, read from the JSON keys
 * "eContact", "distance" and "numbers". Instances sort by ascending distance, while equals and
 * hashCode stay identity-based, so two contacts at the same distance compare as 0 yet are not
 * equal. Java serialization succeeds only if the Contact and the numbers list are serializable
 * too.
 */
package com.fenvolin.emergency321.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ContactDistance implements Comparable<ContactDistance>, Serializable {

    @SerializedName("eContact")
    private final Contact contact;

    @SerializedName("distance")
    private double distance;

    @SerializedName("numbers")
    private final List<String> numbers;

    public ContactDistance(Contact contact, double distance, List<String> numbers) {
        super();
        this.contact = contact;
        this.distance = distance;
        this.numbers = numbers;
    }

    public double getDistance() {
        return this.distance;
    }

    /**
     * Takes a boxed Double, so passing null throws when it is unboxed.
     */
    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Contact getContact() {
        return this.contact;
    }

    public List<String> getNumbers() {
        return this.numbers;
    }

    @Override
    public int compareTo(ContactDistance another) {
        // Double.compare orders NaN after every number and -0.0 before 0.0, so sorting puts NaN
        // distances last.
        return Double.compare(this.getDistance(), another.getDistance());
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
