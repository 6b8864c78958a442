/*
 * Server replacement: a stand-in for the app's API server, Kakao's local API, Google's geocoding
 * and the address-search host. This file: address search, coordinates to address and address to
 * coordinates, all from the data file's address table, in each outside API's own answer format.
 */
package com.mivolia.chulgabang.stubserver;

import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.location.google.Geometry;
import com.mivolia.chulgabang.entity.location.google.GoogleLocation;
import com.mivolia.chulgabang.entity.location.google.Location;
import com.mivolia.chulgabang.entity.location.google.Result;
import com.mivolia.chulgabang.entity.location.kakao.address.Address;
import com.mivolia.chulgabang.entity.location.kakao.address.Documents;
import com.mivolia.chulgabang.entity.location.kakao.address.KakaoAddress;
import com.mivolia.chulgabang.entity.location.kakao.address.Meta;
import com.mivolia.chulgabang.entity.location.kakao.address.Road_address;
import com.mivolia.chulgabang.entity.location.kakao.geocode.KakaoGeocode;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.entity.value.PostList;
import com.mivolia.chulgabang.stubserver.StubServer.Fail;
import com.mivolia.chulgabang.stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Locations {

    static void routes(StubServer s) {
        s.on("GET", "address/Check", r -> {
            List<State.AddressRow> rows = search(r.st, r.q("keyword"));
            int size = r.st.data.addressPageSize, page = Math.max(1, r.qi("pageIndex", 1));
            PostList list = new PostList();
            list.setTotalCount(rows.size());
            for (State.AddressRow row : Shops.page(rows, (page - 1) * size, size)) list.getPosts().add(post(row));
            return list;
        });
        // Kakao's coord2address answers for whatever lies at the given point anywhere it covers.
        // This stub instead picks the nearest row of its own address table within the data file's
        // radius, and gives no documents when no row is that close.
        s.on("GET", "v2/local/geo/coord2address.json", r -> {
            State.AddressRow row = nearest(r.st, number(r.q("y")), number(r.q("x")));
            KakaoAddress answer = new KakaoAddress();
            answer.setDocuments(row == null ? new Documents[0] : new Documents[]{kakaoAddress(row)});
            answer.setMeta(new Meta());
            answer.getMeta().setTotal_count(String.valueOf(answer.getDocuments().length));
            return answer;
        });
        // Kakao's address search pages its documents with the page and size parameters, ten a page
        // by default, and sets is_end from them. This stub ignores both and returns every matching
        // row at once, with is_end always "true".
        s.on("GET", "v2/local/search/address.json", r -> {
            List<State.AddressRow> rows = search(r.st, r.q("query"));
            KakaoGeocode answer = new KakaoGeocode();
            answer.setDocuments(new com.mivolia.chulgabang.entity.location.kakao.geocode.Documents[rows.size()]);
            for (int i = 0; i < rows.size(); i++) answer.getDocuments()[i] = kakaoGeocode(rows.get(i));
            answer.setMeta(new com.mivolia.chulgabang.entity.location.kakao.geocode.Meta());
            answer.getMeta().setTotal_count(String.valueOf(rows.size()));
            answer.getMeta().setPageable_count(String.valueOf(rows.size()));
            answer.getMeta().setIs_end("true");
            return answer;
        });
        // Google's geocoding needs a key parameter and answers REQUEST_DENIED without one, and
        // each result also carries address components, a place id and types. This stub ignores the
        // key and fills only the formatted address and the location.
        s.on("GET", "maps/api/geocode/json", r -> {
            List<State.AddressRow> rows;
            if (r.q("latlng") != null) {
                String[] latlng = r.q("latlng").split(",");
                if (latlng.length != 2) throw new Fail(400, "latlng는 위도,경도입니다.");
                State.AddressRow row = nearest(r.st, number(latlng[0]), number(latlng[1]));
                // Google's reverse geocoding usually gives several results for one point, from the
                // street address up to the region; this stub gives at most the one nearest row.
                rows = row == null ? Collections.emptyList() : Collections.singletonList(row);
            } else {
                rows = search(r.st, r.q("address"));
            }
            GoogleLocation answer = new GoogleLocation();
            for (State.AddressRow row : rows) {
                Result result = new Result();
                result.setFormattedAddress("대한민국 " + row.road);
                result.setGeometry(new Geometry());
                result.getGeometry().setLocation(new Location());
                result.getGeometry().getLocation().setLat(row.lat);
                result.getGeometry().getLocation().setLng(row.lng);
                answer.getResults().add(result);
            }
            answer.setStatus(rows.isEmpty() ? "ZERO_RESULTS" : "OK");
            return answer;
        });
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            throw new Fail(400, "좌표가 맞지 않습니다: " + s);
        }
    }

    /** Rows whose addresses and building name hold every word of the text. */
    static List<State.AddressRow> search(State st, String text) {
        List<State.AddressRow> rows = new ArrayList<>();
        if (ObjectUtils.isEmpty(text)) return rows;
        for (State.AddressRow row : st.data.addresses) {
            String all = row.jibun + " " + row.road + " " + (row.buildingName == null ? "" : row.buildingName);
            boolean match = true;
            for (String word : text.trim().split("\\s+")) match &= all.contains(word);
            if (match) rows.add(row);
        }
        return rows;
    }

    /** The row nearest to the point, within the data file's geocoding radius. */
    static State.AddressRow nearest(State st, double lat, double lng) {
        State.AddressRow best = null;
        double km = st.data.geocodeKm;
        for (State.AddressRow row : st.data.addresses) {
            double d = State.km(lat, lng, row.lat, row.lng);
            if (d <= km) {
                km = d;
                best = row;
            }
        }
        return best;
    }

    private static Post post(State.AddressRow row) {
        Post post = new Post();
        post.setZonecode(row.zonecode);
        post.setBcode(row.bcode);
        post.setBname(row.bname);
        post.setBuildingName(row.buildingName);
        post.setPostAddress(row.road);
        post.setRelatiedLegacyPostAddressList(Collections.singletonList(row.jibun));
        return post;
    }

    /** Parts of "서울 마포구 서교동 395-1": the three regions, then the main and sub numbers. */
    private static String[] parts(String address) {
        String[] words = address.split(" ");
        String[] number = words[words.length - 1].split("-");
        return new String[]{words[0], words[1], words[2], number[0], number.length > 1 ? number[1] : ""};
    }

    private static Documents kakaoAddress(State.AddressRow row) {
        String[] j = parts(row.jibun), d = parts(row.road);
        Address address = new Address();
        address.setAddress_name(row.jibun);
        address.setRegion_1depth_name(j[0]);
        address.setRegion_2depth_name(j[1]);
        address.setRegion_3depth_name(j[2]);
        address.setMain_address_no(j[3]);
        address.setSub_address_no(j[4]);
        address.setMountain_yn("N");
        address.setZip_code("");
        Road_address road = new Road_address();
        road.setAddress_name(row.road);
        road.setRegion_1depth_name(j[0]);
        road.setRegion_2depth_name(j[1]);
        road.setRegion_3depth_name(j[2]);
        road.setRoad_name(d[2]);
        road.setMain_building_no(d[3]);
        road.setSub_building_no(d[4]);
        road.setBuilding_name(row.buildingName == null ? "" : row.buildingName);
        road.setZone_no(row.zonecode);
        road.setUnderground_yn("N");
        Documents doc = new Documents();
        doc.setAddress(address);
        doc.setRoad_address(road);
        return doc;
    }

    private static com.mivolia.chulgabang.entity.location.kakao.geocode.Documents kakaoGeocode(State.AddressRow row) {
        String[] j = parts(row.jibun), d = parts(row.road);
        String x = String.valueOf(row.lng), y = String.valueOf(row.lat);
        com.mivolia.chulgabang.entity.location.kakao.geocode.Address address = new com.mivolia.chulgabang.entity.location.kakao.geocode.Address();
        address.setAddress_name(row.jibun);
        address.setRegion_1depth_name(j[0]);
        address.setRegion_2depth_name(j[1]);
        address.setRegion_3depth_name(j[2]);
        address.setRegion_3depth_h_name(j[2]);
        address.setMain_address_no(j[3]);
        address.setSub_address_no(j[4]);
        address.setB_code(row.bcode);
        address.setMountain_yn("N");
        address.setX(x);
        address.setY(y);
        com.mivolia.chulgabang.entity.location.kakao.geocode.Road_address road = new com.mivolia.chulgabang.entity.location.kakao.geocode.Road_address();
        road.setAddress_name(row.road);
        road.setRegion_1depth_name(j[0]);
        road.setRegion_2depth_name(j[1]);
        road.setRegion_3depth_name(j[2]);
        road.setRoad_name(d[2]);
        road.setMain_building_no(d[3]);
        road.setSub_building_no(d[4]);
        road.setBuilding_name(row.buildingName == null ? "" : row.buildingName);
        road.setZone_no(row.zonecode);
        road.setUnderground_yn("N");
        road.setX(x);
        road.setY(y);
        com.mivolia.chulgabang.entity.location.kakao.geocode.Documents doc = new com.mivolia.chulgabang.entity.location.kakao.geocode.Documents();
        doc.setAddress_name(row.jibun);
        doc.setAddress_type("REGION_ADDR");
        doc.setAddress(address);
        doc.setRoad_address(road);
        doc.setX(x);
        doc.setY(y);
        return doc;
    }
}
