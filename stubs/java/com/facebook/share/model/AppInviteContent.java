// Stand-in for the Facebook Android SDK's share.model.AppInviteContent.
package com.facebook.share.model;

/**
 * Builder setters drop their values, which the SDK's builder keeps.
 */
public final class AppInviteContent {

    public static class Builder {
        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
