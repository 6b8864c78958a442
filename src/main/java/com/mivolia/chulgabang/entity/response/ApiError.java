package com.mivolia.chulgabang.entity.response;

import lombok.Getter;
import lombok.Setter;

/**
 * Body of a refused request: {"error": {"message": ...}}.
 */
@Getter
@Setter
public class ApiError {
    private Error error;

    @Getter
    @Setter
    public static class Error {
        private String message;
    }
}
