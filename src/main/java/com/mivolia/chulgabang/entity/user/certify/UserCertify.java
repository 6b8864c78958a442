/*
 * Groups a cellphone with a numeric code that starts at zero, and declares two enums listing the
 * outcome values for confirming and for requesting that code.
 */
package com.mivolia.chulgabang.entity.user.certify;

import com.mivolia.chulgabang.entity.value.Cellphone;

public class UserCertify {
	
	public enum ConfirmState {
		OK, EXCEED, INVALID, EXPIRED, NOTFOUND 
	}
	
	public enum RequestState {
		OK, EXCEED, ERROR
	}
	
	private Cellphone cellphone;
	
	private long authNum = 0L;

	public long getAuthNum() {
		return authNum;
	}

	public void setAuthNum(long authNum) {
		this.authNum = authNum;
	}

	public Cellphone getCellphone() {
		return cellphone;
	}

	public void setCellphone(Cellphone cellphone) {
		this.cellphone = cellphone;
	}
	
}
