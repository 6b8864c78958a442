/*
 * A request body that carries the new passwd, set through its only constructor.
 */
package com.mivolia.chulgabang.entity.request.user;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class ResetPasswordRequest {
    private String passwd;
}
