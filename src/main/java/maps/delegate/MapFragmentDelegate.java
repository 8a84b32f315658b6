/*
 * Mirrors the Android fragment lifecycle, so a hosting fragment can forward attach, inflate,
 * create, view creation, resume, pause, stop, state saving, destroy and low-memory calls to a map
 * implementation. The resulting MapDelegate is then exposed through getMap. Options arrive through
 * setOptions or through onInflate.
 */
package maps.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMapOptions;

public interface MapFragmentDelegate {

    /**
     * onAttach and setOptions declare no RemoteException; every other method here does.
     */
    public void onAttach(Context context);

    public void setOptions(AMapOptions options);

    public MapDelegate getMap() throws RemoteException;

    public boolean isMapReady() throws RemoteException;

    public void onCreate(Bundle savedInstanceState) throws RemoteException;

    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) throws RemoteException;

    public void onLowMemory() throws RemoteException;

    public void onStop() throws RemoteException;

    public void onInflate(Activity activity, AMapOptions options, Bundle bundle) throws RemoteException;

    public void onResume() throws RemoteException;

    public void onPause() throws RemoteException;

    public void onDestroy() throws RemoteException;

    public void onSaveInstanceState(Bundle outState) throws RemoteException;
}
