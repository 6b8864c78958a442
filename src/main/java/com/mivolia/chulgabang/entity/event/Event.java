/*
 * An event with its subject, three URLs for an image or page, and its sttime and edtime strings.
 */
package com.mivolia.chulgabang.entity.event;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Event {
    private Long seq;
    private String subject;
    private String detailPageUrl;
    private String popupImageUrl;
    private String rollingBannerImageUrl;
    private String sttime;
    private String edtime;
}
