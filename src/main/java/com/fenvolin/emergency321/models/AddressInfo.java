/*
 * Holds a region, province and city whose getters turn null into "", so URL builders and toString
 * never see null. toString lists them from smallest to largest: city, province, region.
 */
package com.fenvolin.emergency321.models;

public class AddressInfo {
    public String region;
    public String province;
    public String city;

    public String getCity() {
        return city == null ? "" : city;
    }

    public String getProvince() {
        return province == null ? "" : province;
    }

    public String getRegion() {
        return region == null ? "" : region;
    }

    @Override
    public String toString() {
        return "AddressInfo: " + this.getCity() + ", " + this.getProvince() + ", " + this.getRegion();
    }
}
