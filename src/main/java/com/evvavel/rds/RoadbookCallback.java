package com.evvavel.rds;

/**
 * Receives the roadbook list from DataSource, and the ORT adapter's long-press answers: the index
 * of the pressed note and the odometer text it stands for.
 */
public interface RoadbookCallback {
    void onRoadbooksLoaded(Roadbook[] roadbooks);

    void onIndexSelected(int index);

    void onMessage(String message);
}
