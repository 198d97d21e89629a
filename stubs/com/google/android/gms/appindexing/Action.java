/*
 * Stand-in for Play services App Indexing's Action (play-services-appindexing is not served here):
 * the builder the app calls; nothing here reads what it is given.
 */
package com.google.android.gms.appindexing;

public final class Action {

    private Action() {
    }

    public static final class Builder {

        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
