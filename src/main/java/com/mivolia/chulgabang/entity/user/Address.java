package com.mivolia.chulgabang.entity.user;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A row of the SQLite table address (the last address searches).
 */
@Getter
@Setter
@AllArgsConstructor
public class Address {
    private int id;
    private String address;
}
