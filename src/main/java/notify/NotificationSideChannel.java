/*
 * Binder interface that hands a notification to another process. Stub.asInterface turns an IBinder
 * into either the in-process implementation or a Proxy2. Proxy2 writes the call's arguments into a
 * Parcel and sends them as a one-way transaction. The descriptor written as the interface token
 * must match the one the receiving side checks.
 */
package notify;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    /**
     * Built by replacing each '$' with '.' when the interface is initialized.
     */
    String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

    void enqueueNotification(String packageName, int id, String tag, Notification notification) throws RemoteException;

    abstract class ParcelUtils {
        /**
         * Writes 1 followed by the object, or only 0 for null, so the reader can tell a missing
         * notification from a present one.
         */
        private static void writeNullable(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements NotificationSideChannel {
        public static NotificationSideChannel asInterface(IBinder iBinder) {
            // A null binder gives null rather than a proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
            // A binder in the same process, registered under DESCRIPTOR, is returned directly, so
            // no parceling happens.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof NotificationSideChannel)) {
                return new Proxy2(iBinder);
            }
            return (NotificationSideChannel) queryLocalInterface;
        }

        private static class Proxy2 implements NotificationSideChannel {
            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void enqueueNotification(String packageName, int id, String tag, Notification notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
                    // The order of these writes must match the order in which the receiving side
                    // reads them.
                    data.writeString(packageName);
                    data.writeInt(id);
                    data.writeString(tag);
                    ParcelUtils.writeNullable(data, notification, 0);
                    // one-way transaction
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel is released even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
