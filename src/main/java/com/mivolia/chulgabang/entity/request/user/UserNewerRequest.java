/*
 * Carries a device and a push token; Lombok's @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.mivolia.chulgabang.entity.request.user;

import com.mivolia.chulgabang.entity.user.UserPushToken;
import com.mivolia.chulgabang.entity.value.Device;

import lombok.Data;

@Data
public class UserNewerRequest {

    private Device device;

    private UserPushToken userPushToken;
}
