/*
 * Client side of a custom-tabs Binder service: asInterface wraps a service IBinder, and the
 * private Proxy turns warmup and newSession into transactions 2 and 3, each sending the interface
 * token and then its argument, and reading a nonzero int reply as true.
 */
package customtabs;

public interface CustomTabsService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements customtabs.CustomTabsService
  {
    private static final java.lang.String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";
    /**
     * Cast an IBinder object into an customtabs.CustomTabsService interface,
     * generating a proxy if needed.
     */
    public static customtabs.CustomTabsService asInterface(android.os.IBinder obj)
    {
      // A null binder gives null.
      if ((obj==null)) {
        return null;
      }
      // Same-process binders registered under DESCRIPTOR are returned directly; anything else,
      // including a local object of another type, gets a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof customtabs.CustomTabsService))) {
        return ((customtabs.CustomTabsService)iin);
      }
      return new customtabs.CustomTabsService.Stub.Proxy(obj);
    }
    private static class Proxy implements customtabs.CustomTabsService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      @Override public boolean warmup(long flags) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          // Flags 0 makes transact block until the reply arrives; readException rethrows any
          // exception the service reported before the result is read.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(flags);
          mRemote.transact(2, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          // Both parcels go back to the pool in finally, even when transact or readException
          // throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean newSession(customtabs.CustomTabsCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          mRemote.transact(3, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }
  public boolean warmup(long flags) throws android.os.RemoteException;
  public boolean newSession(customtabs.CustomTabsCallback callback) throws android.os.RemoteException;
}
