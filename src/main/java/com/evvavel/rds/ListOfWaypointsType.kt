/*
 * Guava TypeToken keeping List<RoadbookWaypoint> as a runtime type.
 */
package com.evvavel.rds

import com.google.common.reflect.TypeToken

class ListOfWaypointsType : TypeToken<List<RoadbookWaypoint>>()
