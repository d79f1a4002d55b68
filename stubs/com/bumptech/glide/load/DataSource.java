/* Stand-in for Glide's DataSource (Glide is not served). */
package com.bumptech.glide.load;

public enum DataSource {
    LOCAL, REMOTE
}
