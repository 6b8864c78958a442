package com.kakao.kakaolink.v2.model;

// Replacement doing the real work (Kakao link is not served): see KakaoLinkService.

public class ButtonObject {
    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public LinkObject getLink() {
        return link;
    }
}
