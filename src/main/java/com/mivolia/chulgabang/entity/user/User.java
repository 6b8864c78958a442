/*
 * Holds a user account as a Lombok @Data bean, so equals and hashCode compare every field; email,
 * googleId and cellphone start as new objects, while userPushToken starts null.
 */
package com.mivolia.chulgabang.entity.user;

import com.mivolia.chulgabang.entity.value.Cellphone;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class User {
    private Long seq;
    private JoinType joinType = JoinType.NONE;
    private String nickName = "";
    private Email email = new Email();
    private GoogleId googleId = new GoogleId();
    private long facebookSeq = 0;
    private Cellphone cellphone = new Cellphone();
    private boolean certified = false;
    private long loginCount = 0;
    private String apiToken = "";
    private UserPushToken userPushToken;
}
