/*
 * Mutable holder that describes a place with five strings: country, province, city and two
 * separate zone identifiers. Nothing validates or fills in values, so the no-argument constructor
 * leaves all five null, and the getters return null until a setter runs.
 */
package com.xiaomi.ai.domain.time.core;

public class Location {
    private String country;
    private String province;
    private String city;
    private String zoneId;
    /**
     * Kept apart from zoneId; both are plain strings, and nothing links or converts one to the
     * other.
     */
    private String timeZoneId;

    public Location() {

    }

    @Override
    public String toString() {
        // Prints zoneId first, unlike the constructor's order, and null fields appear as null.
        return "Location{" +
                "zoneId='" + zoneId + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", timeZoneId='" + timeZoneId + '\'' +
                '}';
    }

    public Location(String country, String province, String city, String zoneId, String timeZoneId) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.zoneId = zoneId;
        this.timeZoneId = timeZoneId;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

}
