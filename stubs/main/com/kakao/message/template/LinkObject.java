package com.kakao.message.template;

/**
 * Stand-in for the KakaoLink share service (not served by any registry here, and the service is
 * not reachable from this machine). The templates carry nothing, since no service reads them.
 */
public class LinkObject {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setWebUrl(String webUrl) {
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            return this;
        }

        public Builder setAndroidExecutionParams(String params) {
            return this;
        }

        public Builder setIosExecutionParams(String params) {
            return this;
        }

        public LinkObject build() {
            return new LinkObject();
        }
    }
}
