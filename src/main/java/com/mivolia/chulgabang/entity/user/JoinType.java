/*
 * Lists how a user joined; User holds NONE by default.
 */
package com.mivolia.chulgabang.entity.user;

public enum JoinType {
    NONE, EMAIL, FACEBOOK, GOOGLE
}
