/*
 * Holds the address fields of a reverse-geocoded position as plain mutable values with no
 * validation. Province, city and district can be read back here, while city code, street and
 * street number are only ever written.
 */
package com.iflytek.elpmobile.englishweekly.engine.lbs;

/**
 * 反地理编码得到的位置信息
 */
public class LocationInfo {
    private int cityCode;//城市编码
    private String province;//省
    private String city;//市
    private String district;//区县
    private String street;//街道
    private String streetNum;//门牌号

    /**
     * The code is stored as an int, so a code with a leading zero cannot keep it.
     */
    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }
}
