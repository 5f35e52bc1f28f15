/* Stand-in for OkGo's cache modes (the library is not served): see OkGo.java. */
package com.lzy.okgo.cache;

/**
 * Only two modes exist here; OkGo also has others, such as FIRST_CACHE_THEN_REQUEST.
 */
public enum CacheMode {
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE
}
