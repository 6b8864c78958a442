/*
 * Holds sign-up input like AuthenticationRequest's principal, credentials, join type and uuid,
 * plus a free-form params string; @Data generates accessors.
 */
package com.mivolia.chulgabang.entity.request.user;

import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.UserPushToken;

import lombok.Data;

@Data
public class JoinRequest {

    private Object principal;

    private String credentials;

    private JoinType joinType;

    private String uuid;

    private String params;

    private UserPushToken userPushToken;
}
