package com.evvavel.rds.storage;

import P3.v_2;

/**
 * Runs on the given connection, inserting the roadbooks in mode 0 and updating them in any other
 * mode.
 */
public final class RoadbookDaoAction implements e4.b_2 {

    public final int mode;
    public final LocalRoadbookDao_Impl dao;
    public final LocalRoadbook[] roadbooks;

    @Override // e4.b_2
    public final Object invoke(Object argument) {
        switch (this.mode) {
            case 0: {
                // The argument must be the G0.a connection supplied by the caller; anything else
                // throws ClassCastException.
                G0.a connection = (G0.a) argument;
                LocalRoadbookDao_Impl localRoadbookDao_Impl = this.dao;
                LocalRoadbook[] localRoadbooks = this.roadbooks;
                LocalRoadbookDao_Impl.insertRoadbooks(localRoadbookDao_Impl, localRoadbooks, connection);
                return v_2.a;
            }
            default: {
                G0.a connection = (G0.a) argument;
                LocalRoadbookDao_Impl localRoadbookDao_Impl = this.dao;
                LocalRoadbook[] localRoadbooks = this.roadbooks;
                LocalRoadbookDao_Impl.updateRoadbooks(localRoadbookDao_Impl, localRoadbooks, connection);
                return v_2.a;
            }
        }
    }

    public RoadbookDaoAction(LocalRoadbookDao_Impl localRoadbookDao_Impl, LocalRoadbook[] localRoadbooks, int mode) {
        this.mode = mode;
        this.dao = localRoadbookDao_Impl;
        this.roadbooks = localRoadbooks;
    }
}
