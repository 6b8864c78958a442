/*
 * The top level of a geocoding answer. results starts as an empty list, so a newly built object
 * has no null list.
 */
package com.mivolia.chulgabang.entity.location.google;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

// Google Geocoding Api 리턴 형식
@Getter
@Setter
public class GoogleLocation {
    private List<Result> results = new ArrayList<>();
    private String status;
}
