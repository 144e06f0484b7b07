package com.google.android.gms.wearable;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Stand-in for com.google.android.gms.wearable.Wearable (play-services-wearable), whose link needs
 * Google Play services, which this host lacks: its clients carry the messages between the phone
 * and the watch side of the app in-process (WearableLink). Only the members the app calls.
 * API stays a Play services client as before (on a host without Play services it fails to
 * connect); MessageApi registers its listeners on the in-process link.
 */
public class Wearable {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new GmsClient<IInterface>(context, looper, 14, settings, callbacks, failedListener) {
                        @Override
                        protected IInterface createServiceInterface(IBinder binder) {
                            return null;
                        }

                        @Override
                        protected String getServiceDescriptor() {
                            return "com.google.android.gms.wearable.internal.IWearableService";
                        }

                        @Override
                        protected String getStartServiceAction() {
                            return "com.google.android.gms.wearable.BIND";
                        }
                    };
                }
            }, new Api.ClientKey<Api.Client>());

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageApi.MessageListener listener) {
            WearableLink.addListener(client.getContext(), listener);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, MessageApi.MessageListener listener) {
            WearableLink.removeListener(listener);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(context);
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(context);
    }
}
