/*
 * One geocoding match, with its formatted address and its geometry.
 */
package com.mivolia.chulgabang.entity.location.google;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Result {
    /**
     * Gson reads this field from the JSON key formatted_address.
     */
    @SerializedName("formatted_address")
    private String formattedAddress;
    private Geometry geometry;
}
