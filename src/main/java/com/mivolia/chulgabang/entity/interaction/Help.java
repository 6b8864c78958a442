package com.mivolia.chulgabang.entity.interaction;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Help {
    private Long seq;
    private String title;
    private String content;
    /**
     * Client state of the expandable list; the server never sends it.
     */
    private transient boolean expanded = false;
}
