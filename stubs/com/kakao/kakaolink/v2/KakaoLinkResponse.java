package com.kakao.kakaolink.v2;

// Replacement doing the real work (Kakao link is not served): the answer to a share that an app
// took; it holds the text that was shared.

public class KakaoLinkResponse {
    private final String text;

    KakaoLinkResponse(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "KakaoLinkResponse{text=" + text + "}";
    }
}
