/*
 * Holds one Email set by the constructor, with no accessor exposing it.
 */
package com.mivolia.chulgabang.entity.request.user;

import com.mivolia.chulgabang.entity.user.Email;

public class SearchPasswordRequest {

    private Email email;

    public SearchPasswordRequest(Email email) {
        this.email = email;
    }
}
