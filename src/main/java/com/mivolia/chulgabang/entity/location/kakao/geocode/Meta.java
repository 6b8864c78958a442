/*
 * Paging fields kept as strings, so callers must parse is_end and the counts.
 */
package com.mivolia.chulgabang.entity.location.kakao.geocode;

import lombok.Data;

@Data
public class Meta {
    private String pageable_count;
    private String total_count;
    private String is_end;
}
