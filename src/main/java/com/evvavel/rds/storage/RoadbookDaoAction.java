/*
 * Wraps a write of the stored LocalRoadbook array as a one-argument function over a database
 * connection. Mode 0 runs performInsert and any other mode runs performUpdate, both through the
 * stored LocalRoadbookDao_Impl. The rows and the action are fixed at construction, while the
 * caller supplies the connection when invoking. The function returns Unit because it produces no
 * value.
 */
package com.evvavel.rds.storage;

import androidx.sqlite.SQLiteConnection;
import kotlin.Unit;

public final class RoadbookDaoAction implements kotlin.jvm.functions.Function1 {

    public final int mode;
    public final LocalRoadbookDao_Impl dao;
    public final LocalRoadbook[] roadbooks;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object argument) {
        switch (this.mode) {
            case 0: {
                // The argument must be the SQLiteConnection supplied by the caller; anything else
                // throws ClassCastException.
                SQLiteConnection connection = (SQLiteConnection) argument;
                LocalRoadbookDao_Impl localRoadbookDao_Impl = this.dao;
                LocalRoadbook[] localRoadbooks = this.roadbooks;
                LocalRoadbookDao_Impl.performInsert(localRoadbookDao_Impl, localRoadbooks, connection);
                return Unit.INSTANCE;
            }
            default: {
                SQLiteConnection connection = (SQLiteConnection) argument;
                LocalRoadbookDao_Impl localRoadbookDao_Impl = this.dao;
                LocalRoadbook[] localRoadbooks = this.roadbooks;
                // Same steps as the insert branch, with only the static DAO method differing. Any
                // mode other than 0 selects this branch.
                LocalRoadbookDao_Impl.performUpdate(localRoadbookDao_Impl, localRoadbooks, connection);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * The array is stored as passed, not copied, so changes the caller makes to it before invoke
     * are seen by the write.
     */
    public RoadbookDaoAction(LocalRoadbookDao_Impl localRoadbookDao_Impl, LocalRoadbook[] localRoadbooks, int mode) {
        this.mode = mode;
        this.dao = localRoadbookDao_Impl;
        this.roadbooks = localRoadbooks;
    }
}
