/*
 * Collects login input: principal, credentials, join type, device, uuid, an optional basket-sync
 * request and a push token, with Lombok @Data accessors.
 */
package com.mivolia.chulgabang.entity.request.security;

import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.UserPushToken;
import com.mivolia.chulgabang.entity.value.Device;

import lombok.Data;

@Data
public class AuthenticationRequest {

    /**
     * Typed as Object, so any value fits and readers must cast it.
     */
    private Object principal;

    private String credentials;

    private JoinType joinType;

    private Device device;

    private String uuid;

    private OrderBasketSyncRequest orderBasketSyncRequest;

    private UserPushToken userPushToken;
}
