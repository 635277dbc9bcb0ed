package com.evvavel.rds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Once the map is ready, registers a callback bound to this detail screen and map with the map
 * delegate.
 */
public final class RoadbookMapCallback implements OnMapReadyCallback {

    public final RoadbookDetail detail;

    public RoadbookMapCallback(RoadbookDetail roadbookDetail) {
        this.detail = roadbookDetail;
    }

    @Override
    public final void onMapReady(GoogleMap mapController) {
        RoadbookDetail roadbookDetail = this.detail;
        GoogleMap.OnMapLoadedCallback callback = () -> roadbookDetail.drawItinerary(mapController);
        // hands the callback to the map, to run once the map has loaded
        mapController.setOnMapLoadedCallback(callback);
    }
}
