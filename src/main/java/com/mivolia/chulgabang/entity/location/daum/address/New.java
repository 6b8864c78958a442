package com.mivolia.chulgabang.entity.location.daum.address;

import lombok.Getter;
import lombok.Setter;

// Daum Map Api 도로명 주소
@Getter
@Setter
public class New {
    private String name;
    private String bunji;
}
