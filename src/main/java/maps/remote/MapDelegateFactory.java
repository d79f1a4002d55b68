/*
 * Binder factory that serves as the entry point to the remote map code. It receives wrapped
 * resources and a version number through initialize or initializeRenderer, creates the view and
 * fragment delegates, and hands out the camera update and bitmap descriptor factory delegates.
 */
package maps.remote;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.GoogleMapOptions;

import wrapper.ObjectWrapper;

public interface MapDelegateFactory extends IInterface
{
    void initialize(ObjectWrapper resources, int version) throws RemoteException;

    StreetViewFragmentDelegate newMapViewDelegate(ObjectWrapper context, GoogleMapOptions options) throws RemoteException;

    MapFragmentDelegate newMapFragmentDelegate(ObjectWrapper activity) throws RemoteException;

    void initializeRenderer(ObjectWrapper resources, int version) throws RemoteException;

    int getRendererType() throws RemoteException;

    CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate() throws RemoteException;

    zzi getBitmapDescriptorFactoryDelegate() throws RemoteException;
}
