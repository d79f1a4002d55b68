/*
 * Binder interface for a remote Street View panorama, with one method for each lifecycle callback.
 * getView returns the view wrapped in an ObjectWrapper, and getStreetViewPanoramaAsync delivers
 * its result through a MapReadyCallback.
 */
package maps.remote;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import wrapper.ObjectWrapper;

public interface StreetViewFragmentDelegate extends IInterface
{
    @NonNull
    ObjectWrapper getView() throws RemoteException;

    void onPause() throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onSaveInstanceState(@NonNull Bundle outState) throws RemoteException;

    void onCreate(@NonNull Bundle savedInstanceState) throws RemoteException;

    /**
     * Takes the same MapReadyCallback type that MapFragmentDelegate.getMapAsync takes.
     */
    void getStreetViewPanoramaAsync(MapReadyCallback callback) throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onResume() throws RemoteException;

    void onStart() throws RemoteException;
}
