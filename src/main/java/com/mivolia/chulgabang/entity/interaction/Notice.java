/*
 * A notice with its title, content and regtime, read and written through Lombok accessors.
 */
package com.mivolia.chulgabang.entity.interaction;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Notice {
    private Long seq;
    private String title;
    private String content;
    private String regtime;
}
