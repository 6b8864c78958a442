/*
 * Carries an auth number and a cellphone for an email lookup, through plain getters and setters.
 */
package com.mivolia.chulgabang.entity.request.user;

import com.mivolia.chulgabang.entity.value.Cellphone;

public class SearchEmailRequest {

    /**
     * A primitive long, so an unset value reads as 0 rather than null.
     */
    private long authNum;

    private Cellphone cellphone;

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
