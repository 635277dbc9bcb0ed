package com.evvavel.rds;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;

import mapcallback.MapCallbackBinder;
import mapcallback.MapReadyCallback;
import mapdelegate.MapDelegateProxy;
import mapmodel.MapController;
import remote.RemoteCallException;

/**
 * Once the map is ready, registers a callback bound to this detail screen and map with the map
 * delegate.
 */
public final class RoadbookMapCallback implements MapReadyCallback {

    public final RoadbookDetail detail;

    public RoadbookMapCallback(RoadbookDetail roadbookDetail) {
        this.detail = roadbookDetail;
    }

    @Override
    public final void onMapReady(MapController mapController) {
        int defaultFlag = RoadbookDetail.DEFAULT_FLAG;
        RoadbookDetail roadbookDetail = this.detail;
        com.firebase.ui.auth.b_2 callback = new com.firebase.ui.auth.b_2(10, roadbookDetail, mapController);
        zza delegate = (MapDelegateProxy) mapController.delegate;
        try {
            // hands the wrapped callback to the map delegate as transaction 42
            MapCallbackBinder binder = new MapCallbackBinder(callback);
            Parcel parcel = delegate.zza();
            zzc.zzg(parcel, binder);
            // Transaction 42 is the delegate call that takes the binder; parcel must already hold
            // it.
            delegate.zzc(42, parcel);
        } catch (RemoteException e) {
            // A remote failure is rethrown unchecked, since onMapReady cannot declare
            // RemoteException.
            throw new RemoteCallException(e);
        }
    }
}
