/*
 * A push token paired with its ClientType, with empty and two-argument constructors generated by
 * Lombok.
 */
package com.mivolia.chulgabang.entity.user;

import com.mivolia.chulgabang.entity.value.ClientType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UserPushToken {
    private ClientType clientType;
    private String token;
}
