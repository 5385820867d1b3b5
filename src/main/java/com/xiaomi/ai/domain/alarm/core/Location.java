/*
 * Holds a place as four plain strings: country, province, city and time-zone id. It is built
 * either empty and filled through setters, or through the all-fields constructor, and toString
 * gives a readable form for logging. No field is checked, so any of them may stay null.
 */
package com.xiaomi.ai.domain.alarm.core;

public class Location {

    private String country;

    private String province;

    private String city;

    private String zoneId;

    /**
     * Prints zoneId first rather than in field order; a null field shows as the text null inside
     * its quotes.
     */
    @Override
    public String toString() {
        return "Location{"
                + "zoneId='" + zoneId + '\''
                + ", country='" + country + '\''
                + ", province='" + province + '\''
                + ", city='" + city + '\''
                + '}';
    }

    public Location() {

    }

    public Location(String country, String province, String city, String zoneId) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.zoneId = zoneId;

    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
