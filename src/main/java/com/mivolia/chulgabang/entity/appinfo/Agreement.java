/*
 * An agreement's type and text, with accessors generated by Lombok.
 */
package com.mivolia.chulgabang.entity.appinfo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Agreement {
    private AgreementType type;
    private String content;
}
