/*
 * Builds a DAO implementation over the stored database. The invoke method returns a new
 * RoadbookDataDao_Impl, LocalRoadbookDao_Impl or TrackRecordingDao_Impl for modes 0, 1 and 2, and
 * a RoadbookResultDao_Impl for any other mode. Each call creates a fresh instance, and because the
 * Function0 is raw, callers receive Object and must cast.
 */
package com.evvavel.rds.storage;

public final class DaoFactory implements kotlin.jvm.functions.Function0 {

    public final int mode;
    public final AppDatabase_Impl database;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        AppDatabase_Impl appDatabase_Impl = this.database;
        switch (this.mode) {
            case 0:
                return new RoadbookDataDao_Impl(appDatabase_Impl);
            case 1:
                return new LocalRoadbookDao_Impl(appDatabase_Impl);
            case 2:
                return new TrackRecordingDao_Impl(appDatabase_Impl);
            default:
                return new RoadbookResultDao_Impl(appDatabase_Impl);
        }
    }

    public DaoFactory(AppDatabase_Impl appDatabase_Impl, int mode) {
        this.mode = mode;
        this.database = appDatabase_Impl;
    }
}
