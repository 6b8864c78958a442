package com.mivolia.chulgabang.entity.location.daum.address;

import lombok.Getter;
import lombok.Setter;

// Daum Map Api 지번 주소
@Getter
@Setter
public class Old {
    private String name;
    private String bunji;
}
