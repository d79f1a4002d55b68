/*
 * Binder callback with two outcomes, finish and cancel; GoogleMapDelegate.animateCamera receives
 * one.
 */
package maps.remote;

import android.os.IInterface;
import android.os.RemoteException;

public interface CancelableCallbackDelegate extends IInterface
{
    void onFinish() throws RemoteException;

    void onCancel() throws RemoteException;
}
