/* Stand-in for Glide's RequestOptions (Glide is not served). */
package com.bumptech.glide.request;

public class RequestOptions extends BaseRequestOptions<RequestOptions> {
}
