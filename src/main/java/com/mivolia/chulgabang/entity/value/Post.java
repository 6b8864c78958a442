/*
 * Holds one address: postal codes, a post address, a selected legacy address with a list of legacy
 * candidates, a detail part, a building name and coordinates. Gson reads the candidate list from
 * the JSON key "LegacyPostAddress". The composing methods read these fields but also rewrite them:
 * when the base address is blank they move the detail text into it and clear the detail. As a
 * result, the first call changes what later getters and calls see.
 */
package com.mivolia.chulgabang.entity.value;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Post {
	private String postcode;
	private String zonecode;
	private String bcode;
	private String bname;
	private String buildingCode;
	private String buildingName;
	private String postAddress;
	private String selectedLegacyPostAddress;
	private String detailPostAddress;
	private String gpsLat;
	private String gpsLng;
	private String address;

	@SerializedName(value = "LegacyPostAddress")
	private List<String> relatiedLegacyPostAddressList;

	@Override
	public String toString() {
		return "Post(postcode=" + getPostcode() + ", zonecode=" + getZonecode() + ", bcode=" + getBcode() + ", bname="
				+ getBname() + ", buildingCode=" + getBuildingCode() + ", buildingName=" + getBuildingName()
				+ ", postAddress=" + getPostAddress() + ", selectedLegacyPostAddress=" + getSelectedLegacyPostAddress()
				+ ", detailPostAddress=" + getDetailPostAddress() + ", gpsLat=" + getGpsLat() + ", gpsLng="
				+ getGpsLng() + ", address=" + getAddress() + ", relatiedLegacyPostAddressList="
				+ getRelatiedLegacyPostAddressList() + ")";
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getZonecode() {
		return zonecode;
	}

	public void setZonecode(String zonecode) {
		this.zonecode = zonecode;
	}

	public String getBcode() {
		return bcode;
	}

	public void setBcode(String bcode) {
		this.bcode = bcode;
	}

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getBuildingCode() {
		return buildingCode;
	}

	public void setBuildingCode(String buildingCode) {
		this.buildingCode = buildingCode;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getPostAddress() {
		return postAddress;
	}

	public void setPostAddress(String postAddress) {
		this.postAddress = postAddress;
	}

	public String getSelectedLegacyPostAddress() {
		return selectedLegacyPostAddress;
	}

	public void setSelectedLegacyPostAddress(String selectedLegacyPostAddress) {
		this.selectedLegacyPostAddress = selectedLegacyPostAddress;
	}

	public String getDetailPostAddress() {
		return detailPostAddress;
	}

	public void setDetailPostAddress(String detailPostAddress) {
		this.detailPostAddress = detailPostAddress;
	}

	public String getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(String gpsLat) {
		this.gpsLat = gpsLat;
	}

	public String getGpsLng() {
		return gpsLng;
	}

	public void setGpsLng(String gpsLng) {
		this.gpsLng = gpsLng;
	}

	public List<String> getRelatiedLegacyPostAddressList() {
		return relatiedLegacyPostAddressList;
	}

	public void setRelatiedLegacyPostAddressList(List<String> relatiedLegacyPostAddressList) {
		this.relatiedLegacyPostAddressList = relatiedLegacyPostAddressList;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * If the selected legacy address is blank, the detail text is promoted into it and cleared, so
	 * it is not appended twice. For example, a blank selected address with building "Tower" and
	 * detail "Unit 5" returns "Unit 5 Tower" and leaves the detail empty. Otherwise the building
	 * name and the detail are appended, each only when not blank, separated by single spaces.
	 */
	public String getFullLegacyAddress() {
		if (StringUtils.isBlank(selectedLegacyPostAddress) && StringUtils.isNotBlank(detailPostAddress)) {
			selectedLegacyPostAddress = detailPostAddress;
			detailPostAddress = "";
		}
		String address = selectedLegacyPostAddress;
		if (StringUtils.isNotBlank(buildingName)) {
			address = String.format("%s %s", address, buildingName);
		}
		if (StringUtils.isNotBlank(detailPostAddress)) {
			address = String.format("%s %s", address, detailPostAddress);
		}
		return address;
	}

	/**
	 * Same steps as getFullLegacyAddress but built on postAddress, so calling both in turn
	 * promotes the detail only once, into whichever one runs first.
	 */
	public String getFullPostAddress() {
		if (StringUtils.isBlank(postAddress) && StringUtils.isNotBlank(detailPostAddress)) {
			postAddress = detailPostAddress;
			detailPostAddress = "";
		}
		String address = postAddress;
		if (StringUtils.isNotBlank(buildingName)) {
			address = String.format("%s %s", address, buildingName);
		}
		if (StringUtils.isNotBlank(detailPostAddress)) {
			address = String.format("%s %s", address, detailPostAddress);
		}
		return address;
	}

	/**
	 * Picks the selected legacy address when not blank, else the first candidate in the list, else
	 * an empty string; it never changes state.
	 */
	public String representLagacyPostAddress() {
		String address = "";
		if (StringUtils.isNotBlank(selectedLegacyPostAddress)) {
			address = selectedLegacyPostAddress;
		} else if (relatiedLegacyPostAddressList != null && relatiedLegacyPostAddressList.size() > 0) {
			address = relatiedLegacyPostAddressList.get(0);
		}
		return address;
	}

	/**
	 * The detail is copied into both base addresses and cleared only when both are blank. The
	 * result prefers the legacy representative, falls back to postAddress, and appends the
	 * building name but never the detail. For example, post address "Main St 1" with no legacy
	 * address and building "Tower" gives "Main St 1 Tower".
	 */
	public String availableAddress() {
		if (StringUtils.isBlank(this.postAddress) && StringUtils.isBlank(this.selectedLegacyPostAddress)
				&& StringUtils.isNotBlank(this.detailPostAddress)) {
			this.postAddress = this.selectedLegacyPostAddress = this.detailPostAddress;
			this.detailPostAddress = "";
		}
		String address = StringUtils.isNotBlank(representLagacyPostAddress()) ? representLagacyPostAddress() : postAddress;
		if(StringUtils.isNotBlank(buildingName))
			address = String.format("%s %s", address, buildingName);
		return address;
	}

}
