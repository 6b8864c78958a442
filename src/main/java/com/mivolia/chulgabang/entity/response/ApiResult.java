package com.mivolia.chulgabang.entity.response;

import lombok.Getter;
import lombok.Setter;

/**
 * Every answer of the API wraps its value under the JSON key "response".
 */
@Getter
@Setter
public class ApiResult<T> {
    private T response;
}
