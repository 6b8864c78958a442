package com.mivolia.chulgabang.entity.order;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A row of the SQLite table memo.
 */
@Getter
@Setter
@AllArgsConstructor
public class Memo {
    private int id;
    private String memo;
}
