package com.kakao.kakaolink.v2.model;

// Replacement doing the real work (Kakao link is not served): see KakaoLinkService. A link opens
// this app with its Android execution params; an Android share has no iOS side, so the iOS params
// are not kept.

public class LinkObject {
    private final String androidExecutionParams;

    private LinkObject(Builder builder) {
        androidExecutionParams = builder.androidExecutionParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAndroidExecutionParams() {
        return androidExecutionParams;
    }

    public static class Builder {
        private String androidExecutionParams;

        public Builder setAndroidExecutionParams(String androidExecutionParams) {
            this.androidExecutionParams = androidExecutionParams;
            return this;
        }

        public Builder setIosExecutionParams(String iosExecutionParams) {
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
