/*
 * A review of one order, linked to its shop by storeId and to the order by orderInfoId. It holds
 * the writer's point and message, optional photos, and a reply message with its replytime.
 */
package com.mivolia.chulgabang.entity.order.review;

import com.mivolia.chulgabang.entity.order.OrderInfoId;
import com.mivolia.chulgabang.entity.store.StoreId;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderReview {
    private Long seq;
    private StoreId storeId;
    private String storeName;
    private OrderInfoId orderInfoId;
    private String writer;
    private int point;
    private String message;
    /**
     * Null when the review has no photo.
     */
    private AttachImages attachImages;
    private String replyMessage;
    private String replytime;
    private String regtime;

    @Getter
    @Setter
    public static class AttachImages {
        private List<String> images;
    }
}
