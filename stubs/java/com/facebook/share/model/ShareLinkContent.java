// Stand-in for the Facebook Android SDK's share.model.ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Setters drop their values, which the SDK's builder keeps.
 */
public final class ShareLinkContent extends ShareContent {

    public static final class Builder {
        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
