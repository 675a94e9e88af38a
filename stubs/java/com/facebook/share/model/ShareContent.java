// Stand-in for the Facebook Android SDK's share.model.ShareContent.
package com.facebook.share.model;

public abstract class ShareContent {
}
