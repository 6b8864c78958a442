/*
 * Wraps a user's seq, with an empty and a one-argument Lombok constructor.
 */
package com.mivolia.chulgabang.entity.user;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UserId {
    private Long seq;
}
