/*
 * Holds the parsed vehicle list response, whose data list carries one Car per vehicle. List and
 * detail code read each Car through its getters, and setters exist only for imei, chehao, the
 * coordinates, isFocus, location and position.
 */
package com.velmenex.locusmap.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆列表接口的返回，字段名即接口的键
 */
public class CarBean {
    private List<Car> data;

    public List<Car> getData() {
        return data;
    }

    /**
     * Serializable, so one vehicle can be put into an Intent or Bundle as extra data; the outer
     * CarBean is not, so the whole response cannot travel that way.
     */
    public static class Car implements Serializable {
        private String imei;
        private String chehao;
        /**
         * Defaults to 0.0 when the response omits it.
         */
        private double lat;
        private double lng;
        /**
         * Kept as the text the response delivers. Speed, state, locationType, currentLocationTime
         * and the two contact fields have no setter, and no constructor sets them, so only a
         * parser that writes fields directly fills them.
         */
        private String speed;
        private String state;
        private String locationType;
        private String isFocus;
        private String currentLocationTime;
        private String location;
        private String suichelianxiren;
        private String chezhushouji;
        // 在全部车辆中的序号，由列表页设置
        private int position;

        public Car() {
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getChehao() {
            return chehao;
        }

        public void setChehao(String chehao) {
            this.chehao = chehao;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getSpeed() {
            return speed;
        }

        public String getState() {
            return state;
        }

        public String getLocationType() {
            return locationType;
        }

        public String getIsFocus() {
            return isFocus;
        }

        public void setIsFocus(String isFocus) {
            this.isFocus = isFocus;
        }

        public String getCurrentLocationTime() {
            return currentLocationTime;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getSuichelianxiren() {
            return suichelianxiren;
        }

        public String getChezhushouji() {
            return chezhushouji;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Lists the fields for logs; the two contact fields are left out.
         */
        @Override
        public String toString() {
            return "Car{imei=" + imei + ", chehao=" + chehao + ", lat=" + lat + ", lng=" + lng
                    + ", speed=" + speed + ", state=" + state + ", locationType=" + locationType
                    + ", isFocus=" + isFocus + ", currentLocationTime=" + currentLocationTime
                    + ", location=" + location + ", position=" + position + "}";
        }
    }
}
