/*
 * Binder callback interface for a custom-tabs session: the remote side sends numbered
 * transactions, and Stub.onTransact unpacks their arguments and calls one of five abstract
 * callback methods. Each parcelable argument is preceded by an int flag, 0 meaning null and
 * anything else meaning the object follows. Every handled code checks the interface token first
 * and replies with no exception and no value; unrecognised codes go to Binder's own handling.
 */
package customtabs;

public interface CustomTabsCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements customtabs.CustomTabsCallback
  {
    /**
     * Token that enforceInterface compares with the one the caller wrote; a mismatch throws
     * SecurityException.
     */
    private static final java.lang.String DESCRIPTOR = "android.support.customtabs.ICustomTabsCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface in the same process return this object
      // instead of a proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Cases are matched by value, so their order in the switch does not matter; codes 2 to 6
      // each map to one callback.
      switch (code)
      {
        // Answers a descriptor query with the interface name rather than dispatching.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString("android.support.customtabs.ICustomTabsCallback");
          return true;
        }
        case 2:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          android.os.Bundle _arg1;
          // Presence flag: nonzero means a Bundle follows, zero yields null.
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.onNavigationEvent(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case 5:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.onPostMessage(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Read order must match the writer: int, flagged Uri, boolean sent as an int (nonzero is
        // true), then flagged Bundle.
        case 6:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          android.net.Uri _arg1;
          if ((0!=data.readInt())) {
            _arg1 = android.net.Uri.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          android.os.Bundle _arg3;
          if ((0!=data.readInt())) {
            _arg3 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg3 = null;
          }
          this.onRelationshipValidationResult(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case 3:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.onExtraCallback(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case 4:
        {
          data.enforceInterface(DESCRIPTOR);
          android.os.Bundle _arg0;
          if ((0!=data.readInt())) {
            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onMessageChannelReady(_arg0);
          reply.writeNoException();
          return true;
        }
        // Any other code falls to Binder.onTransact.
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
  }
  public void onNavigationEvent(int navigationEvent, android.os.Bundle extras);
  public void onPostMessage(java.lang.String message, android.os.Bundle extras);
  public void onRelationshipValidationResult(int relation, android.net.Uri requestedOrigin, boolean result, android.os.Bundle extras);
  public void onExtraCallback(java.lang.String callbackName, android.os.Bundle args);
  public void onMessageChannelReady(android.os.Bundle extras);
}
