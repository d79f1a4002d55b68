/*
 * Binder interface that drives a remote map fragment, with one method for each fragment lifecycle
 * callback. Views, inflaters and activities cross the interface as ObjectWrapper values, and
 * getMapAsync delivers the map through a MapReadyCallback.
 */
package maps.remote;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMapOptions;

import wrapper.ObjectWrapper;

public interface MapFragmentDelegate extends IInterface
{
    /**
     * The inflater and container arrive wrapped and the created view is returned wrapped as well,
     * so no Android view object crosses this interface directly.
     */
    @NonNull
    ObjectWrapper onCreateView(@NonNull ObjectWrapper inflater, @NonNull ObjectWrapper container, @NonNull Bundle savedInstanceState) throws RemoteException;

    void onPause() throws RemoteException;

    /**
     * Map options can be supplied at inflation, together with the wrapped activity and the saved
     * state.
     */
    void onInflate(@NonNull ObjectWrapper activity, GoogleMapOptions options, @NonNull Bundle savedInstanceState) throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onSaveInstanceState(@NonNull Bundle outState) throws RemoteException;

     void onCreate(@NonNull Bundle savedInstanceState) throws RemoteException;

    void getMapAsync(MapReadyCallback callback) throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onResume() throws RemoteException;

    void onStart() throws RemoteException;
}
