package com.mivolia.chulgabang.entity.user;

import lombok.Getter;
import lombok.Setter;

/**
 * The Google account's e-mail address of a member who joined with Google.
 */
@Getter
@Setter
public class GoogleId {
    private String address = "";
}
