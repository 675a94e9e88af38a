// Stand-in for the Facebook Android SDK's HttpMethod.
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
