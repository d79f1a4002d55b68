/*
 * Binder interface through which a map is driven remotely. Callers register listeners for clicks,
 * camera movement, markers, location and loading. They also switch layers such as traffic,
 * buildings and indoor maps on or off, move the camera, and add or clear circles, markers,
 * polylines and tile overlays. Each add method returns a handle object for what it added, and
 * every method can throw RemoteException when the remote side fails.
 */
package maps.remote;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.maps.zzaa;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.model.CameraPosition;

import options.AppConfig;
import options.CameraUpdateFactory;
import options.CircleOptions;
import options.MarkerOptions;
import options.TileOverlayOptions;
import wrapper.ObjectWrapper;

public interface GoogleMapDelegate extends IInterface
{
    void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) throws RemoteException;

    @NonNull
    UiSettingsDelegate getUiSettings() throws RemoteException;

    zzl addCircle(CircleOptions options) throws RemoteException;

    boolean removePolyline(CameraUpdateFactory options) throws RemoteException;

    void setOnCameraIdleListener(OnCameraIdleListener listener) throws RemoteException;

    void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) throws RemoteException;

    void setOnMapClickListener(OnMapClickListener listener) throws RemoteException;

    /**
     * The location source crosses the interface wrapped in an ObjectWrapper rather than as its own
     * binder interface.
     */
    void setLocationSource(@NonNull ObjectWrapper source) throws RemoteException;

    /**
     * The update is an ObjectWrapper, the same type CameraUpdateFactoryDelegate returns, and the
     * callback learns through onFinish or onCancel how the animation ended.
     */
    void animateCamera(ObjectWrapper update, int durationMs, CancelableCallbackDelegate callback) throws RemoteException;

    void setOnMapLongClickListener(OnMapLongClickListener listener) throws RemoteException;

    void setPadding(int left, int top, int right, int bottom) throws RemoteException;

    @NonNull
    ProjectionDelegate getProjection() throws RemoteException;

    /**
     * Unlike addCircle, this method takes a MarkerOptions argument and returns a zzx handle.
     */
    zzx addPolyline(MarkerOptions options) throws RemoteException;

    @NonNull
    CameraPosition getCameraPosition() throws RemoteException;

    zzad addMarker(AppConfig options) throws RemoteException;

    void setOnMarkerClickListener(OnMarkerClickListener listener) throws RemoteException;

    /**
     * clear takes no arguments, so it acts on the map as a whole rather than on one added object.
     */
    void clear() throws RemoteException;

    void setOnCameraChangeListener(OnCameraChangeListener listener) throws RemoteException;

    void setBuildingsEnabled(boolean enabled) throws RemoteException;

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    void setMinZoomPreference(float zoom) throws RemoteException;

    void setOnMapLoadedCallback(OnMapLoadedCallback callback) throws RemoteException;

    void setTrafficEnabled(boolean enabled) throws RemoteException;

    void setMapType(int type) throws RemoteException;

    void setOnPoiClickListener(OnPoiClickListener listener) throws RemoteException;

    void setOnMarkerDragListener(OnMarkerDragListener listener) throws RemoteException;

    /**
     * Unlike the other setters in this interface, this one returns a boolean result.
     */
    boolean setIndoorEnabled(boolean enabled) throws RemoteException;

    zzaa addTileOverlay(TileOverlayOptions options) throws RemoteException;
}
