package com.belrorio.irishtides.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the tides response; each entry of "locations" maps to a {@link TideInfo}.
 */

public class Tide {

    /**
     * Gson fills this from the JSON key "locations"; it stays null if that key is absent.
     */
    @SerializedName(value ="locations")
    private List<TideInfo> tides;

    public List<TideInfo> getTides() {
        return tides;
    }

    public void setTides(List<TideInfo> tides) {
        this.tides = tides;
    }
}
