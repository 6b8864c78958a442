package com.mivolia.chulgabang.entity.location.daum.geocode;

// Daum Map Api 주소 -> 좌표 리턴 형식 (LocationService.addrToGeocodeDaum, which nothing calls)
public class DaumGeocode {
}
