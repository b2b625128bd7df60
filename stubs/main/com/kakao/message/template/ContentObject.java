package com.kakao.message.template;

/**
 * Stand-in for the KakaoLink share service (not served by any registry here, and the service is
 * not reachable from this machine). The templates carry nothing, since no service reads them.
 */
public class ContentObject {

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder();
    }

    public static class Builder {

        public Builder setDescrption(String description) {
            return this;
        }

        public ContentObject build() {
            return new ContentObject();
        }
    }
}
