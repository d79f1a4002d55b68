/*
 * Binder interface that turns a camera position, a centre point with a zoom level, or bounds with
 * padding into a camera update. Each update comes back wrapped in an ObjectWrapper, and any call
 * can throw RemoteException when the remote side fails.
 */
package maps.remote;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import wrapper.ObjectWrapper;

public interface CameraUpdateFactoryDelegate extends IInterface
{
    @NonNull
    ObjectWrapper newCameraPosition( @NonNull CameraPosition position) throws RemoteException;

    @NonNull
    ObjectWrapper newLatLngZoom(@NonNull LatLng latLng, float zoom) throws RemoteException;

    @NonNull
    ObjectWrapper newLatLngBoundsWithSize(@NonNull LatLngBounds bounds, int padding) throws RemoteException;
}
