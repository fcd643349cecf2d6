// Stand-in for the Baidu map SDK's MyLocationData: where BaiduMap draws the my-location dot.
package com.baidu.mapapi.map;

public class MyLocationData {

    final double latitude;
    final double longitude;

    MyLocationData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Accuracy and direction are taken and not drawn. */
    public static class Builder {
        private double latitude;
        private double longitude;

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(latitude, longitude);
        }
    }
}
