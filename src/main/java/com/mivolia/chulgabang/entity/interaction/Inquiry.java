/*
 * One message of an inquiry thread. The from field marks which side wrote it and stays USER unless
 * it is set otherwise.
 */
package com.mivolia.chulgabang.entity.interaction;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class Inquiry {

    public enum From {
        USER, ADMIN
    }

    private Long seq;
    private From from = From.USER;
    private String message;
    private String regtime;

    /**
     * Builds a message to send; from keeps its default, USER.
     */
    public Inquiry(String message) {
        this.message = message;
    }
}
