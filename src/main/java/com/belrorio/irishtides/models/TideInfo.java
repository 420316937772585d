/*
 * Holds one location's tide table as Gson fills it from an entry of the "locations" array. Each
 * high and low has a time and a height, and all of them are kept as the strings received, so
 * nothing here parses times or units. Plain getters and setters let the rest of the app read the
 * values or set them.
 */
package com.belrorio.irishtides.models;

import com.google.gson.annotations.SerializedName;

public class TideInfo {

        /**
         * Each key must match the JSON exactly, including capitals and spaces. Java field names
         * cannot hold spaces, so keys such as "First High" need SerializedName.
         */
        @SerializedName(value = "Name")
        private String name;
        @SerializedName(value = "First High")
        private String firstHigh;
        /**
         * Heights stay text, so a caller that compares or sums them must parse them first.
         */
        @SerializedName(value ="First High Height")
        private String firstHighHeight;
        @SerializedName(value = "First Low")
        private String firstLow;
        @SerializedName(value = "First Low Height")
        private String firstLowHeight;
        /**
         * When an entry lacks one of these keys, Gson leaves the field null and does not fail, so
         * callers should check for null before use.
         */
        @SerializedName(value = "Second High")
        private String secondHigh;
        @SerializedName(value = "Second High Height")
        private String secondHighHeight;
        @SerializedName(value = "Second Low")
        private String secondLow;
        @SerializedName(value = "Second Low Height")
        private String secondLowHeight;

        public String getName() {
                return name;
        }

        public void setName(String name) {
                this.name = name;
        }

        public String getFirstHigh() {
                return firstHigh;
        }

        public void setFirstHigh(String firstHigh) {
                this.firstHigh = firstHigh;
        }

        public String getFirstHighHeight() {
                return firstHighHeight;
        }

        public void setFirstHighHeight(String firstHighHeight) {
                this.firstHighHeight = firstHighHeight;
        }

        public String getFirstLow() {
                return firstLow;
        }

        public void setFirstLow(String firstLow) {
                this.firstLow = firstLow;
        }

        public String getFirstLowHeight() {
                return firstLowHeight;
        }

        public void setFirstLowHeight(String firstLowHeight) {
                this.firstLowHeight = firstLowHeight;
        }

        public String getSecondHigh() {
                return secondHigh;
        }

        public void setSecondHigh(String secondHigh) {
                this.secondHigh = secondHigh;
        }

        public String getSecondHighHeight() {
                return secondHighHeight;
        }

        public void setSecondHighHeight(String secondHighHeight) {
                this.secondHighHeight = secondHighHeight;
        }

        public String getSecondLow() {
                return secondLow;
        }

        public void setSecondLow(String secondLow) {
                this.secondLow = secondLow;
        }

        public String getSecondLowHeight() {
                return secondLowHeight;
        }

        public void setSecondLowHeight(String secondLowHeight) {
                this.secondLowHeight = secondLowHeight;
        }


}
