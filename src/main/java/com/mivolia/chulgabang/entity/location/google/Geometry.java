/*
 * The geometry part of a geocoding result, which holds the point's Location.
 */
package com.mivolia.chulgabang.entity.location.google;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Geometry {
    private Location location;
}
