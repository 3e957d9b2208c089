/*
 * Holds the parsed track-query response as a list of points. The response fills id through
 * currentLocationTime, and track processing later writes path length, address and stop details
 * into the same objects through their setters.
 */
package com.velmenex.locusmap.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 轨迹查询接口的返回，字段名即接口的键
 */
public class LocusBean {
    private List<LocusPoint> data;

    public List<LocusPoint> getData() {
        return data;
    }

    /**
     * Serializable, so a point can travel as Intent or Bundle extra data; the outer LocusBean is
     * not.
     */
    public static class LocusPoint implements Serializable {
        private String id;
        private String imei;
        /**
         * Of the parsed fields only lat and lng have setters, so they are the only response values
         * code can replace after parsing.
         */
        private double lat;
        private double lng;
        private int speed;
        private double bearing;
        private int type;
        private String currentLocationTime;
        // 以下由轨迹处理设置：当前路程（公里）、地址、停靠信息
        private float curPath;
        private String address;
        /**
         * Defaults to false, and stopTime and stopTimeEnd default to null. Each of the three has
         * its own setter, and nothing here ties them together.
         */
        private boolean stopPoint;
        private String stopTime;
        private String stopTimeEnd;

        public String getId() {
            return id;
        }

        public String getImei() {
            return imei;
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

        public int getSpeed() {
            return speed;
        }

        public double getBearing() {
            return bearing;
        }

        public int getType() {
            return type;
        }

        public String getCurrentLocationTime() {
            return currentLocationTime;
        }

        public float getCurPath() {
            return curPath;
        }

        public void setCurPath(float curPath) {
            this.curPath = curPath;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public boolean isStopPoint() {
            return stopPoint;
        }

        public void setStopPoint(boolean stopPoint) {
            this.stopPoint = stopPoint;
        }

        public String getStopTime() {
            return stopTime;
        }

        public void setStopTime(String stopTime) {
            this.stopTime = stopTime;
        }

        public String getStopTimeEnd() {
            return stopTimeEnd;
        }

        public void setStopTimeEnd(String stopTimeEnd) {
            this.stopTimeEnd = stopTimeEnd;
        }
    }
}
