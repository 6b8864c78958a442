package com.mivolia.chulgabang.entity.value;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A page of the address search; the address host returns it bare, not inside ApiResult.
 */
@Getter
@Setter
public class PostList {
    private int totalCount;
    private List<Post> posts = new ArrayList<>();
}
