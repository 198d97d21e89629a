/*
 * Stand-in for Play services App Indexing's Thing (play-services-appindexing is not served here):
 * the builder the app calls; nothing here reads what it is given.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {

    private Thing() {
    }

    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
