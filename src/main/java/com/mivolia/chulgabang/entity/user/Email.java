/*
 * An e-mail address that can be checked against a pattern.
 */
package com.mivolia.chulgabang.entity.user;

import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class Email {
    static Pattern pattern = Pattern.compile("^[_A-Za-z0-9-+.]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private String address = "";

    public Email(String address) {
        this.address = address;
    }

    /**
     * True when the address is a well-formed one.
     */
    public boolean verifyValidAddress() {
        // A null address gives false; no exception is thrown.
        return address != null && pattern.matcher(address).matches();
    }
}
