/*
 * Stand-in for Play services App Indexing's AppIndex (play-services-appindexing is not served here).
 * API is a real GoogleApiClient Api whose client connects on the device itself; AppIndexApi takes the
 * actions started and ended, with no indexing service to hand them to.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.zza<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                                       GoogleApiClient.ConnectionCallbacks callbacks,
                                       GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocalClient();
                }
            }, new Api.zzc<LocalClient>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {

        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }

    /** The client behind API: nothing to bind to, so it is connected as soon as it is asked to connect. */
    static final class LocalClient implements Api.zzb {
        private boolean connected;

        @Override
        public void zza(GoogleApiClient.zza callback) {
            connected = true;
            callback.zza(new ConnectionResult(ConnectionResult.SUCCESS));
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
