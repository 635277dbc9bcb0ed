package com.evvavel.rds.storage

import androidx.sqlite.SQLiteConnection

// caseId selects which query runs against the single bound argument
class RoadbookQuery(
  val argument: String,
  val caseId: Int
) : (Any) -> Any? {

  /**
   * Returns every result row whose roadbookId equals argument, as a list that may be empty; no
   * ORDER BY is given, so the row order is whatever the database yields.
   */
  private fun loadRoadbookResults(rawConnection: Any): Any {
    val argument = argument
    val _connection = rawConnection as SQLiteConnection
    // The statement is prepared before the try block, so it has to be closed on every path after
    // this point, and the finally block below does that.
    val _stmt = _connection.L("SELECT * FROM roadbookresult WHERE roadbookId == (?)")
    val _result = mutableListOf<RoadbookResult>()
    try {
      _stmt.y(1, argument)
      // Column indexes are looked up once by name before any row is read, so a change to the
      // column order of the table does not shift which value lands in which field.
      val _columnIndexOfId = g_2.o(_stmt, "id")
      val _columnIndexOfRoadbookId = g_2.o(_stmt, "roadbookId")
      val _columnIndexOfKey = g_2.o(_stmt, "key")
      val _columnIndexOfValue = g_2.o(_stmt, "value")
      while (_stmt.F()) {
        val _tmpId: Int
        _tmpId = _stmt.x(_columnIndexOfId).toInt()
        val _tmpRoadbookId: String
        _tmpRoadbookId = _stmt.f(_columnIndexOfRoadbookId)
        val _tmpKey: String
        _tmpKey = _stmt.f(_columnIndexOfKey)
        val _tmpValue: Int
        _tmpValue = _stmt.x(_columnIndexOfValue).toInt()
        // The arguments follow the RoadbookResult constructor: id, roadbookId, key (its type),
        // value.
        _result.add(RoadbookResult(_tmpId,_tmpRoadbookId,_tmpKey,_tmpValue))
      }
    } finally {
      _stmt.close()
    }
    return _result
  }

  /**
   * Removes every result row for the roadbook named by argument; if nothing matches, it still runs
   * and returns Unit.
   */
  private fun deleteRoadbookResults(rawConnection: Any): Any {
    val argument = argument
    val _connection = rawConnection as SQLiteConnection
    val _stmt = _connection.L("DELETE FROM roadbookresult WHERE roadbookId == (?)")
    try {
      _stmt.y(1, argument)
      // A single step executes the DELETE; there are no rows to read back from it.
      _stmt.F()
    } finally {
      _stmt.close()
    }
    return Unit
  }

  /**
   * Returns the recorded points for one roadbook in ascending ts order, so callers can rely on the
   * list being in time order.
   */
  private fun loadTrackRecordings(rawConnection: Any): Any {
    val argument = argument
    val _connection = rawConnection as SQLiteConnection
    val _stmt = _connection.L("SELECT * FROM TrackRecording WHERE rbId == (?) ORDER BY ts ASC")
    val _result = mutableListOf<TrackRecording>()
    try {
      _stmt.y(1, argument)
      val _columnIndexOfId = g_2.o(_stmt, "id")
      val _columnIndexOfRbId = g_2.o(_stmt, "rbId")
      val _columnIndexOfLat = g_2.o(_stmt, "lat")
      val _columnIndexOfLon = g_2.o(_stmt, "lon")
      val _columnIndexOfTs = g_2.o(_stmt, "ts")
      val _columnIndexOfElevation = g_2.o(_stmt, "elevation")
      val _columnIndexOfSpeed = g_2.o(_stmt, "speed")
      val _columnIndexOfHdop = g_2.o(_stmt, "hdop")
      val _columnIndexOfSpeedLimit = g_2.o(_stmt, "speedLimit")
      while (_stmt.F()) {
        val _tmpId: Int
        _tmpId = _stmt.x(_columnIndexOfId).toInt()
        val _tmpRbId: String
        _tmpRbId = _stmt.f(_columnIndexOfRbId)
        val _tmpLat: Double
        _tmpLat = _stmt.r(_columnIndexOfLat)
        val _tmpLon: Double
        _tmpLon = _stmt.r(_columnIndexOfLon)
        val _tmpTs: Long
        _tmpTs = _stmt.x(_columnIndexOfTs)
        val _tmpElevation: Double
        _tmpElevation = _stmt.r(_columnIndexOfElevation)
        val _tmpSpeed: Int
        // speed and speedLimit are read as 64-bit values and narrowed with toInt, so a stored
        // value outside the Int range wraps around instead of failing.
        _tmpSpeed = _stmt.x(_columnIndexOfSpeed).toInt()
        val _tmpHdop: Double
        _tmpHdop = _stmt.r(_columnIndexOfHdop)
        val _tmpSpeedLimit: Int
        _tmpSpeedLimit = _stmt.x(_columnIndexOfSpeedLimit).toInt()
        _result.add(TrackRecording(_tmpId,_tmpRbId,_tmpLat,_tmpLon,_tmpTs,_tmpElevation,_tmpSpeed,_tmpHdop,_tmpSpeedLimit))
      }
    } finally {
      _stmt.close()
    }
    return _result
  }

  /**
   * Removes every recorded point for the roadbook named by argument, matching on rbId in the same
   * way the load query above does.
   */
  private fun deleteTrackRecordings(rawConnection: Any): Any {
    val argument = argument
    val _connection = rawConnection as SQLiteConnection
    val _stmt = _connection.L("DELETE FROM TrackRecording WHERE rbId == (?)")
    try {
      _stmt.y(1, argument)
      _stmt.F()
    } finally {
      _stmt.close()
    }
    return Unit
  }

  /**
   * Each caseId from 0 to 8 runs one fixed SQL statement with argument bound to its single
   * placeholder. Any other caseId treats p1 as a String rather than as a connection.
   */
  override fun invoke(p1: Any): Any? = when (caseId) {
    // Case 0 deletes every localroadbook row whose userUid equals argument.
    0 -> {
      val _connection = p1 as SQLiteConnection
      val _stmt = _connection.L("DELETE FROM localroadbook WHERE userUid == (?)")
      try {
        _stmt.y(1, argument)
        _stmt.F()
      } finally {
        _stmt.close()
      }
      Unit
    }
    // Case 1 returns only the rows for this user whose status is the literal 'Public'. Case 2
    // below returns the same columns without that filter.
    1 -> {
      val _connection = p1 as SQLiteConnection
      // The status value is part of the SQL text, so only the user id is bound, at index 1.
      val _stmt = _connection.L("SELECT * FROM localroadbook WHERE status == ('Public') AND userUid == (?)")
      val _result = mutableListOf<LocalRoadbook>()
      try {
        _stmt.y(1, argument)
        val _columnIndexOfId = g_2.o(_stmt, "id")
        val _columnIndexOfUserUid = g_2.o(_stmt, "userUid")
        val _columnIndexOfName = g_2.o(_stmt, "name")
        val _columnIndexOfFilename = g_2.o(_stmt, "filename")
        val _columnIndexOfOpens = g_2.o(_stmt, "opens")
        val _columnIndexOfExpires = g_2.o(_stmt, "expires")
        val _columnIndexOfBannerUrl = g_2.o(_stmt, "bannerUrl")
        val _columnIndexOfNotes2close = g_2.o(_stmt, "notes2close")
        val _columnIndexOfLoop = g_2.o(_stmt, "loop")
        val _columnIndexOfCategories = g_2.o(_stmt, "categories")
        val _columnIndexOfCountryISO2 = g_2.o(_stmt, "countryISO2")
        val _columnIndexOfDistance = g_2.o(_stmt, "distance")
        val _columnIndexOfLocation = g_2.o(_stmt, "location")
        val _columnIndexOfLocationStart = g_2.o(_stmt, "locationStart")
        val _columnIndexOfLocationEnd = g_2.o(_stmt, "locationEnd")
        val _columnIndexOfStartLat = g_2.o(_stmt, "startLat")
        val _columnIndexOfStartLon = g_2.o(_stmt, "startLon")
        val _columnIndexOfEndLat = g_2.o(_stmt, "endLat")
        val _columnIndexOfEndLon = g_2.o(_stmt, "endLon")
        val _columnIndexOfTer01name = g_2.o(_stmt, "ter01name")
        val _columnIndexOfTer01value = g_2.o(_stmt, "ter01value")
        val _columnIndexOfTer02name = g_2.o(_stmt, "ter02name")
        val _columnIndexOfTer02value = g_2.o(_stmt, "ter02value")
        val _columnIndexOfTer03name = g_2.o(_stmt, "ter03name")
        // The table is read for ter03name and ter04value; no ter03value or ter04name column is
        // read.
        val _columnIndexOfTer04value = g_2.o(_stmt, "ter04value")
        val _columnIndexOfUpdated = g_2.o(_stmt, "updated")
        val _columnIndexOfDescription = g_2.o(_stmt, "description")
        val _columnIndexOfDifficulty = g_2.o(_stmt, "difficulty")
        val _columnIndexOfNavigation = g_2.o(_stmt, "navigation")
        val _columnIndexOfAutonomy = g_2.o(_stmt, "autonomy")
        val _columnIndexOfWaypoints = g_2.o(_stmt, "waypoints")
        val _columnIndexOfFitness = g_2.o(_stmt, "fitness")
        val _columnIndexOfSeasonality = g_2.o(_stmt, "seasonality")
        val _columnIndexOfFitnessPerc = g_2.o(_stmt, "fitnessPerc")
        val _columnIndexOfMetadataUrl = g_2.o(_stmt, "metadataUrl")
        val _columnIndexOfClaim = g_2.o(_stmt, "claim")
        val _columnIndexOfOrganizerUid = g_2.o(_stmt, "organizerUid")
        val _columnIndexOfComp = g_2.o(_stmt, "comp")
        val _columnIndexOfEvent = g_2.o(_stmt, "event")
        val _columnIndexOfLiveTracking = g_2.o(_stmt, "liveTracking")
        val _columnIndexOfLiveTrackingInterval = g_2.o(_stmt, "liveTrackingInterval")
        val _columnIndexOfLiveTrackingBegda = g_2.o(_stmt, "liveTrackingBegda")
        val _columnIndexOfLiveTrackingEndda = g_2.o(_stmt, "liveTrackingEndda")
        val _columnIndexOfStatus = g_2.o(_stmt, "status")
        val _columnIndexOfEnforceSpeedLimit = g_2.o(_stmt, "enforceSpeedLimit")
        val _columnIndexOfDisableForceOpen = g_2.o(_stmt, "disableForceOpen")
        val _columnIndexOfGlobalSpeedLimit = g_2.o(_stmt, "globalSpeedLimit")
        val _columnIndexOfValidateByProximity = g_2.o(_stmt, "validateByProximity")
        val _columnIndexOfOrgaNumber = g_2.o(_stmt, "orgaNumber")
        val _columnIndexOfDownloadThreshold = g_2.o(_stmt, "downloadThreshold")
        val _columnIndexOfSku = g_2.o(_stmt, "sku")
        val _columnIndexOfDuration = g_2.o(_stmt, "duration")
        val _columnIndexOfPrice = g_2.o(_stmt, "price")
        val _columnIndexOfRentalEndda = g_2.o(_stmt, "rentalEndda")
        val _columnIndexOfEventItinerary = g_2.o(_stmt, "eventItinerary")
        val _columnIndexOfIgnoreWpts = g_2.o(_stmt, "ignoreWpts")
        while (_stmt.F()) {
          val _tmpId: String
          _tmpId = _stmt.f(_columnIndexOfId)
          val _tmpUserUid: String
          _tmpUserUid = _stmt.f(_columnIndexOfUserUid)
          val _tmpName: String
          _tmpName = _stmt.f(_columnIndexOfName)
          val _tmpFilename: String
          _tmpFilename = _stmt.f(_columnIndexOfFilename)
          val _tmpOpens: Long
          _tmpOpens = _stmt.x(_columnIndexOfOpens)
          val _tmpExpires: Long
          _tmpExpires = _stmt.x(_columnIndexOfExpires)
          val _tmpBannerUrl: String
          _tmpBannerUrl = _stmt.f(_columnIndexOfBannerUrl)
          val _tmpNotes2close: Int
          _tmpNotes2close = _stmt.x(_columnIndexOfNotes2close).toInt()
          val _tmpLoop: Boolean
          val _tmp: Int
          // Flag columns are stored as integers and count as true for any value other than 0. For
          // example, a stored 2 also reads as true.
          _tmp = _stmt.x(_columnIndexOfLoop).toInt()
          _tmpLoop = _tmp != 0
          val _tmpCategories: String
          _tmpCategories = _stmt.f(_columnIndexOfCategories)
          val _tmpCountryISO2: String
          _tmpCountryISO2 = _stmt.f(_columnIndexOfCountryISO2)
          val _tmpDistance: String
          _tmpDistance = _stmt.f(_columnIndexOfDistance)
          val _tmpLocation: String
          _tmpLocation = _stmt.f(_columnIndexOfLocation)
          val _tmpLocationStart: String
          _tmpLocationStart = _stmt.f(_columnIndexOfLocationStart)
          val _tmpLocationEnd: String
          _tmpLocationEnd = _stmt.f(_columnIndexOfLocationEnd)
          val _tmpStartLat: String
          _tmpStartLat = _stmt.f(_columnIndexOfStartLat)
          val _tmpStartLon: String
          _tmpStartLon = _stmt.f(_columnIndexOfStartLon)
          val _tmpEndLat: String
          _tmpEndLat = _stmt.f(_columnIndexOfEndLat)
          val _tmpEndLon: String
          _tmpEndLon = _stmt.f(_columnIndexOfEndLon)
          val _tmpTer01name: String
          _tmpTer01name = _stmt.f(_columnIndexOfTer01name)
          val _tmpTer01value: String
          _tmpTer01value = _stmt.f(_columnIndexOfTer01value)
          val _tmpTer02name: String
          _tmpTer02name = _stmt.f(_columnIndexOfTer02name)
          val _tmpTer02value: String
          _tmpTer02value = _stmt.f(_columnIndexOfTer02value)
          val _tmpTer03name: String
          _tmpTer03name = _stmt.f(_columnIndexOfTer03name)
          val _tmpTer04value: String
          _tmpTer04value = _stmt.f(_columnIndexOfTer04value)
          val _tmpUpdated: String
          _tmpUpdated = _stmt.f(_columnIndexOfUpdated)
          val _tmpDescription: String
          _tmpDescription = _stmt.f(_columnIndexOfDescription)
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.f(_columnIndexOfDifficulty)
          val _tmpNavigation: String
          _tmpNavigation = _stmt.f(_columnIndexOfNavigation)
          val _tmpAutonomy: String
          _tmpAutonomy = _stmt.f(_columnIndexOfAutonomy)
          val _tmpWaypoints: String
          _tmpWaypoints = _stmt.f(_columnIndexOfWaypoints)
          val _tmpFitness: String
          _tmpFitness = _stmt.f(_columnIndexOfFitness)
          val _tmpSeasonality: String
          _tmpSeasonality = _stmt.f(_columnIndexOfSeasonality)
          val _tmpFitnessPerc: String
          _tmpFitnessPerc = _stmt.f(_columnIndexOfFitnessPerc)
          val _tmpMetadataUrl: String
          _tmpMetadataUrl = _stmt.f(_columnIndexOfMetadataUrl)
          val _tmpClaim: String
          _tmpClaim = _stmt.f(_columnIndexOfClaim)
          val _tmpOrganizerUid: String
          _tmpOrganizerUid = _stmt.f(_columnIndexOfOrganizerUid)
          val _tmpComp: Boolean
          val _tmp_1: Int = _stmt.x(_columnIndexOfComp).toInt()
          _tmpComp = _tmp_1 != 0
          val _tmpEvent: String
          _tmpEvent = _stmt.f(_columnIndexOfEvent)
          val _tmpLiveTracking: Boolean
          val _tmp_2: Int = _stmt.x(_columnIndexOfLiveTracking).toInt()
          _tmpLiveTracking = _tmp_2 != 0
          val _tmpLiveTrackingInterval: Int
          _tmpLiveTrackingInterval = _stmt.x(_columnIndexOfLiveTrackingInterval).toInt()
          val _tmpLiveTrackingBegda: Long
          _tmpLiveTrackingBegda = _stmt.x(_columnIndexOfLiveTrackingBegda)
          val _tmpLiveTrackingEndda: Long
          _tmpLiveTrackingEndda = _stmt.x(_columnIndexOfLiveTrackingEndda)
          val _tmpStatus: String
          _tmpStatus = _stmt.f(_columnIndexOfStatus)
          val _tmpEnforceSpeedLimit: Boolean
          val _tmp_3: Int = _stmt.x(_columnIndexOfEnforceSpeedLimit).toInt()
          _tmpEnforceSpeedLimit = _tmp_3 != 0
          val _tmpDisableForceOpen: Boolean
          val _tmp_4: Int = _stmt.x(_columnIndexOfDisableForceOpen).toInt()
          _tmpDisableForceOpen = _tmp_4 != 0
          val _tmpGlobalSpeedLimit: Int
          _tmpGlobalSpeedLimit = _stmt.x(_columnIndexOfGlobalSpeedLimit).toInt()
          val _tmpValidateByProximity: Boolean
          val _tmp_5: Int = _stmt.x(_columnIndexOfValidateByProximity).toInt()
          _tmpValidateByProximity = _tmp_5 != 0
          val _tmpOrgaNumber: String
          _tmpOrgaNumber = _stmt.f(_columnIndexOfOrgaNumber)
          val _tmpDownloadThreshold: Int
          _tmpDownloadThreshold = _stmt.x(_columnIndexOfDownloadThreshold).toInt()
          val _tmpSku: String
          _tmpSku = _stmt.f(_columnIndexOfSku)
          val _tmpDuration: Int
          _tmpDuration = _stmt.x(_columnIndexOfDuration).toInt()
          val _tmpPrice: Double
          _tmpPrice = _stmt.r(_columnIndexOfPrice)
          val _tmpRentalEndda: Long
          _tmpRentalEndda = _stmt.x(_columnIndexOfRentalEndda)
          val _tmpEventItinerary: String
          _tmpEventItinerary = _stmt.f(_columnIndexOfEventItinerary)
          val _tmpIgnoreWpts: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.x(_columnIndexOfIgnoreWpts).toInt()
          _tmpIgnoreWpts = _tmp_6 != 0
          // The order of the LocalRoadbook constructor arguments has to match its parameter list
          // exactly, because many neighbouring parameters share the same type and a swap would
          // still compile.
          _result.add(LocalRoadbook(_tmpId,_tmpUserUid,_tmpName,_tmpFilename,_tmpOpens,_tmpExpires,_tmpBannerUrl,_tmpNotes2close,_tmpLoop,_tmpCategories,_tmpCountryISO2,_tmpDistance,_tmpLocation,_tmpLocationStart,_tmpLocationEnd,_tmpStartLat,_tmpStartLon,_tmpEndLat,_tmpEndLon,_tmpTer01name,_tmpTer01value,_tmpTer02name,_tmpTer02value,_tmpTer03name,_tmpTer04value,_tmpUpdated,_tmpDescription,_tmpDifficulty,_tmpNavigation,_tmpAutonomy,_tmpWaypoints,_tmpFitness,_tmpSeasonality,_tmpFitnessPerc,_tmpMetadataUrl,_tmpClaim,_tmpOrganizerUid,_tmpComp,_tmpEvent,_tmpLiveTracking,_tmpLiveTrackingInterval,_tmpLiveTrackingBegda,_tmpLiveTrackingEndda,_tmpStatus,_tmpEnforceSpeedLimit,_tmpDisableForceOpen,_tmpGlobalSpeedLimit,_tmpValidateByProximity,_tmpOrgaNumber,_tmpDownloadThreshold,_tmpSku,_tmpDuration,_tmpPrice,_tmpRentalEndda,_tmpEventItinerary,_tmpIgnoreWpts))
        }
      } finally {
        _stmt.close()
      }
      _result
    }
    // Case 2 returns every localroadbook row for the user in argument, whatever its status.
    2 -> {
      val _connection = p1 as SQLiteConnection
      val _stmt = _connection.L("SELECT * FROM localroadbook WHERE userUid == (?)")
      val _result = mutableListOf<LocalRoadbook>()
      try {
        _stmt.y(1, argument)
        val _columnIndexOfId = g_2.o(_stmt, "id")
        val _columnIndexOfUserUid = g_2.o(_stmt, "userUid")
        val _columnIndexOfName = g_2.o(_stmt, "name")
        val _columnIndexOfFilename = g_2.o(_stmt, "filename")
        val _columnIndexOfOpens = g_2.o(_stmt, "opens")
        val _columnIndexOfExpires = g_2.o(_stmt, "expires")
        val _columnIndexOfBannerUrl = g_2.o(_stmt, "bannerUrl")
        val _columnIndexOfNotes2close = g_2.o(_stmt, "notes2close")
        val _columnIndexOfLoop = g_2.o(_stmt, "loop")
        val _columnIndexOfCategories = g_2.o(_stmt, "categories")
        val _columnIndexOfCountryISO2 = g_2.o(_stmt, "countryISO2")
        val _columnIndexOfDistance = g_2.o(_stmt, "distance")
        val _columnIndexOfLocation = g_2.o(_stmt, "location")
        val _columnIndexOfLocationStart = g_2.o(_stmt, "locationStart")
        val _columnIndexOfLocationEnd = g_2.o(_stmt, "locationEnd")
        val _columnIndexOfStartLat = g_2.o(_stmt, "startLat")
        val _columnIndexOfStartLon = g_2.o(_stmt, "startLon")
        val _columnIndexOfEndLat = g_2.o(_stmt, "endLat")
        val _columnIndexOfEndLon = g_2.o(_stmt, "endLon")
        val _columnIndexOfTer01name = g_2.o(_stmt, "ter01name")
        val _columnIndexOfTer01value = g_2.o(_stmt, "ter01value")
        val _columnIndexOfTer02name = g_2.o(_stmt, "ter02name")
        val _columnIndexOfTer02value = g_2.o(_stmt, "ter02value")
        val _columnIndexOfTer03name = g_2.o(_stmt, "ter03name")
        val _columnIndexOfTer04value = g_2.o(_stmt, "ter04value")
        val _columnIndexOfUpdated = g_2.o(_stmt, "updated")
        val _columnIndexOfDescription = g_2.o(_stmt, "description")
        val _columnIndexOfDifficulty = g_2.o(_stmt, "difficulty")
        val _columnIndexOfNavigation = g_2.o(_stmt, "navigation")
        val _columnIndexOfAutonomy = g_2.o(_stmt, "autonomy")
        val _columnIndexOfWaypoints = g_2.o(_stmt, "waypoints")
        val _columnIndexOfFitness = g_2.o(_stmt, "fitness")
        val _columnIndexOfSeasonality = g_2.o(_stmt, "seasonality")
        val _columnIndexOfFitnessPerc = g_2.o(_stmt, "fitnessPerc")
        val _columnIndexOfMetadataUrl = g_2.o(_stmt, "metadataUrl")
        val _columnIndexOfClaim = g_2.o(_stmt, "claim")
        val _columnIndexOfOrganizerUid = g_2.o(_stmt, "organizerUid")
        val _columnIndexOfComp = g_2.o(_stmt, "comp")
        val _columnIndexOfEvent = g_2.o(_stmt, "event")
        val _columnIndexOfLiveTracking = g_2.o(_stmt, "liveTracking")
        val _columnIndexOfLiveTrackingInterval = g_2.o(_stmt, "liveTrackingInterval")
        val _columnIndexOfLiveTrackingBegda = g_2.o(_stmt, "liveTrackingBegda")
        val _columnIndexOfLiveTrackingEndda = g_2.o(_stmt, "liveTrackingEndda")
        val _columnIndexOfStatus = g_2.o(_stmt, "status")
        val _columnIndexOfEnforceSpeedLimit = g_2.o(_stmt, "enforceSpeedLimit")
        val _columnIndexOfDisableForceOpen = g_2.o(_stmt, "disableForceOpen")
        val _columnIndexOfGlobalSpeedLimit = g_2.o(_stmt, "globalSpeedLimit")
        val _columnIndexOfValidateByProximity = g_2.o(_stmt, "validateByProximity")
        val _columnIndexOfOrgaNumber = g_2.o(_stmt, "orgaNumber")
        val _columnIndexOfDownloadThreshold = g_2.o(_stmt, "downloadThreshold")
        val _columnIndexOfSku = g_2.o(_stmt, "sku")
        val _columnIndexOfDuration = g_2.o(_stmt, "duration")
        val _columnIndexOfPrice = g_2.o(_stmt, "price")
        val _columnIndexOfRentalEndda = g_2.o(_stmt, "rentalEndda")
        val _columnIndexOfEventItinerary = g_2.o(_stmt, "eventItinerary")
        val _columnIndexOfIgnoreWpts = g_2.o(_stmt, "ignoreWpts")
        while (_stmt.F()) {
          val _tmpId: String
          _tmpId = _stmt.f(_columnIndexOfId)
          val _tmpUserUid: String
          _tmpUserUid = _stmt.f(_columnIndexOfUserUid)
          val _tmpName: String
          _tmpName = _stmt.f(_columnIndexOfName)
          val _tmpFilename: String
          _tmpFilename = _stmt.f(_columnIndexOfFilename)
          val _tmpOpens: Long
          _tmpOpens = _stmt.x(_columnIndexOfOpens)
          val _tmpExpires: Long
          _tmpExpires = _stmt.x(_columnIndexOfExpires)
          val _tmpBannerUrl: String
          _tmpBannerUrl = _stmt.f(_columnIndexOfBannerUrl)
          val _tmpNotes2close: Int
          _tmpNotes2close = _stmt.x(_columnIndexOfNotes2close).toInt()
          val _tmpLoop: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.x(_columnIndexOfLoop).toInt()
          _tmpLoop = _tmp_7 != 0
          val _tmpCategories: String
          _tmpCategories = _stmt.f(_columnIndexOfCategories)
          val _tmpCountryISO2: String
          _tmpCountryISO2 = _stmt.f(_columnIndexOfCountryISO2)
          val _tmpDistance: String
          _tmpDistance = _stmt.f(_columnIndexOfDistance)
          val _tmpLocation: String
          _tmpLocation = _stmt.f(_columnIndexOfLocation)
          val _tmpLocationStart: String
          _tmpLocationStart = _stmt.f(_columnIndexOfLocationStart)
          val _tmpLocationEnd: String
          _tmpLocationEnd = _stmt.f(_columnIndexOfLocationEnd)
          val _tmpStartLat: String
          _tmpStartLat = _stmt.f(_columnIndexOfStartLat)
          val _tmpStartLon: String
          _tmpStartLon = _stmt.f(_columnIndexOfStartLon)
          val _tmpEndLat: String
          _tmpEndLat = _stmt.f(_columnIndexOfEndLat)
          val _tmpEndLon: String
          _tmpEndLon = _stmt.f(_columnIndexOfEndLon)
          val _tmpTer01name: String
          _tmpTer01name = _stmt.f(_columnIndexOfTer01name)
          val _tmpTer01value: String
          _tmpTer01value = _stmt.f(_columnIndexOfTer01value)
          val _tmpTer02name: String
          _tmpTer02name = _stmt.f(_columnIndexOfTer02name)
          val _tmpTer02value: String
          _tmpTer02value = _stmt.f(_columnIndexOfTer02value)
          val _tmpTer03name: String
          _tmpTer03name = _stmt.f(_columnIndexOfTer03name)
          val _tmpTer04value: String
          _tmpTer04value = _stmt.f(_columnIndexOfTer04value)
          val _tmpUpdated: String
          _tmpUpdated = _stmt.f(_columnIndexOfUpdated)
          val _tmpDescription: String
          _tmpDescription = _stmt.f(_columnIndexOfDescription)
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.f(_columnIndexOfDifficulty)
          val _tmpNavigation: String
          _tmpNavigation = _stmt.f(_columnIndexOfNavigation)
          val _tmpAutonomy: String
          _tmpAutonomy = _stmt.f(_columnIndexOfAutonomy)
          val _tmpWaypoints: String
          _tmpWaypoints = _stmt.f(_columnIndexOfWaypoints)
          val _tmpFitness: String
          _tmpFitness = _stmt.f(_columnIndexOfFitness)
          val _tmpSeasonality: String
          _tmpSeasonality = _stmt.f(_columnIndexOfSeasonality)
          val _tmpFitnessPerc: String
          _tmpFitnessPerc = _stmt.f(_columnIndexOfFitnessPerc)
          val _tmpMetadataUrl: String
          _tmpMetadataUrl = _stmt.f(_columnIndexOfMetadataUrl)
          val _tmpClaim: String
          _tmpClaim = _stmt.f(_columnIndexOfClaim)
          val _tmpOrganizerUid: String
          _tmpOrganizerUid = _stmt.f(_columnIndexOfOrganizerUid)
          val _tmpComp: Boolean
          val _tmp_8: Int = _stmt.x(_columnIndexOfComp).toInt()
          _tmpComp = _tmp_8 != 0
          val _tmpEvent: String
          _tmpEvent = _stmt.f(_columnIndexOfEvent)
          val _tmpLiveTracking: Boolean
          val _tmp_9: Int = _stmt.x(_columnIndexOfLiveTracking).toInt()
          _tmpLiveTracking = _tmp_9 != 0
          val _tmpLiveTrackingInterval: Int
          _tmpLiveTrackingInterval = _stmt.x(_columnIndexOfLiveTrackingInterval).toInt()
          val _tmpLiveTrackingBegda: Long
          _tmpLiveTrackingBegda = _stmt.x(_columnIndexOfLiveTrackingBegda)
          val _tmpLiveTrackingEndda: Long
          _tmpLiveTrackingEndda = _stmt.x(_columnIndexOfLiveTrackingEndda)
          val _tmpStatus: String
          _tmpStatus = _stmt.f(_columnIndexOfStatus)
          val _tmpEnforceSpeedLimit: Boolean
          val _tmp_10: Int = _stmt.x(_columnIndexOfEnforceSpeedLimit).toInt()
          _tmpEnforceSpeedLimit = _tmp_10 != 0
          val _tmpDisableForceOpen: Boolean
          val _tmp_11: Int = _stmt.x(_columnIndexOfDisableForceOpen).toInt()
          _tmpDisableForceOpen = _tmp_11 != 0
          val _tmpGlobalSpeedLimit: Int
          _tmpGlobalSpeedLimit = _stmt.x(_columnIndexOfGlobalSpeedLimit).toInt()
          val _tmpValidateByProximity: Boolean
          val _tmp_12: Int = _stmt.x(_columnIndexOfValidateByProximity).toInt()
          _tmpValidateByProximity = _tmp_12 != 0
          val _tmpOrgaNumber: String
          _tmpOrgaNumber = _stmt.f(_columnIndexOfOrgaNumber)
          val _tmpDownloadThreshold: Int
          _tmpDownloadThreshold = _stmt.x(_columnIndexOfDownloadThreshold).toInt()
          val _tmpSku: String
          _tmpSku = _stmt.f(_columnIndexOfSku)
          val _tmpDuration: Int
          _tmpDuration = _stmt.x(_columnIndexOfDuration).toInt()
          val _tmpPrice: Double
          _tmpPrice = _stmt.r(_columnIndexOfPrice)
          val _tmpRentalEndda: Long
          _tmpRentalEndda = _stmt.x(_columnIndexOfRentalEndda)
          val _tmpEventItinerary: String
          _tmpEventItinerary = _stmt.f(_columnIndexOfEventItinerary)
          val _tmpIgnoreWpts: Boolean
          val _tmp_13: Int
          _tmp_13 = _stmt.x(_columnIndexOfIgnoreWpts).toInt()
          _tmpIgnoreWpts = _tmp_13 != 0
          _result.add(LocalRoadbook(_tmpId,_tmpUserUid,_tmpName,_tmpFilename,_tmpOpens,_tmpExpires,_tmpBannerUrl,_tmpNotes2close,_tmpLoop,_tmpCategories,_tmpCountryISO2,_tmpDistance,_tmpLocation,_tmpLocationStart,_tmpLocationEnd,_tmpStartLat,_tmpStartLon,_tmpEndLat,_tmpEndLon,_tmpTer01name,_tmpTer01value,_tmpTer02name,_tmpTer02value,_tmpTer03name,_tmpTer04value,_tmpUpdated,_tmpDescription,_tmpDifficulty,_tmpNavigation,_tmpAutonomy,_tmpWaypoints,_tmpFitness,_tmpSeasonality,_tmpFitnessPerc,_tmpMetadataUrl,_tmpClaim,_tmpOrganizerUid,_tmpComp,_tmpEvent,_tmpLiveTracking,_tmpLiveTrackingInterval,_tmpLiveTrackingBegda,_tmpLiveTrackingEndda,_tmpStatus,_tmpEnforceSpeedLimit,_tmpDisableForceOpen,_tmpGlobalSpeedLimit,_tmpValidateByProximity,_tmpOrgaNumber,_tmpDownloadThreshold,_tmpSku,_tmpDuration,_tmpPrice,_tmpRentalEndda,_tmpEventItinerary,_tmpIgnoreWpts))
        }
      } finally {
        _stmt.close()
      }
      _result
    }
    // Case 3 loads at most one roadbookdata row, keyed by id equal to argument, and returns null
    // when there is no such row.
    3 -> {
      val _connection = p1 as SQLiteConnection
      val _stmt = _connection.L("SELECT * FROM roadbookdata WHERE id == (?)")
      var _result: RoadbookData? = null
      try {
        _stmt.y(1, argument)
        val _columnIndexOfId = g_2.o(_stmt, "id")
        val _columnIndexOfCleared = g_2.o(_stmt, "cleared")
        val _columnIndexOfOdo = g_2.o(_stmt, "odo")
        val _columnIndexOfPartialOdo = g_2.o(_stmt, "partialOdo")
        val _columnIndexOfElapsedTime = g_2.o(_stmt, "elapsedTime")
        val _columnIndexOfChronoRunning = g_2.o(_stmt, "chronoRunning")
        val _columnIndexOfSpeedPenalties = g_2.o(_stmt, "speedPenalties")
        val _columnIndexOfSpecialStages = g_2.o(_stmt, "specialStages")
        val _columnIndexOfWaypoints = g_2.o(_stmt, "waypoints")
        val _columnIndexOfPage = g_2.o(_stmt, "page")
        val _columnIndexOfPageTop = g_2.o(_stmt, "pageTop")
        val _columnIndexOfInSpeedZone = g_2.o(_stmt, "inSpeedZone")
        val _columnIndexOfSpeedLimit = g_2.o(_stmt, "speedLimit")
        val _columnIndexOfMarkedNotes = g_2.o(_stmt, "markedNotes")
        val _columnIndexOfTech = g_2.o(_stmt, "tech")
        val _columnIndexOfMissedStops = g_2.o(_stmt, "missedStops")
        val _columnIndexOfOpenSS = g_2.o(_stmt, "openSS")
        val _columnIndexOfNeutralisationTime = g_2.o(_stmt, "neutralisationTime")
        val _columnIndexOfChronoBeguz = g_2.o(_stmt, "chronoBeguz")
        val _columnIndexOfSysTime = g_2.o(_stmt, "sysTime")
        val _columnIndexOfChronoPaused = g_2.o(_stmt, "chronoPaused")
        val _columnIndexOfHighlights = g_2.o(_stmt, "highlights")
        val _columnIndexOfCurrentTarget = g_2.o(_stmt, "currentTarget")
        val _columnIndexOfDismissSpeedZone = g_2.o(_stmt, "dismissSpeedZone")
        val _columnIndexOfStatsTime = g_2.o(_stmt, "statsTime")
        val _columnIndexOfStatsDistance = g_2.o(_stmt, "statsDistance")
        // Only the first row is read; if the query matches more than one, the rest are ignored.
        if (_stmt.F()) {
          val _tmpId: String
          _tmpId = _stmt.f(_columnIndexOfId)
          val _tmpCleared: Int
          _tmpCleared = _stmt.x(_columnIndexOfCleared).toInt()
          val _tmpOdo: Double
          _tmpOdo = _stmt.r(_columnIndexOfOdo)
          val _tmpPartialOdo: Double
          _tmpPartialOdo = _stmt.r(_columnIndexOfPartialOdo)
          val _tmpElapsedTime: Long
          _tmpElapsedTime = _stmt.x(_columnIndexOfElapsedTime)
          val _tmpChronoRunning: Boolean
          val _tmp_14: Int
          _tmp_14 = _stmt.x(_columnIndexOfChronoRunning).toInt()
          _tmpChronoRunning = _tmp_14 != 0
          val _tmpSpeedPenalties: Int
          _tmpSpeedPenalties = _stmt.x(_columnIndexOfSpeedPenalties).toInt()
          val _tmpSpecialStages: String
          _tmpSpecialStages = _stmt.f(_columnIndexOfSpecialStages)
          val _tmpWaypoints: String
          _tmpWaypoints = _stmt.f(_columnIndexOfWaypoints)
          val _tmpPage: Int
          _tmpPage = _stmt.x(_columnIndexOfPage).toInt()
          val _tmpPageTop: Int
          _tmpPageTop = _stmt.x(_columnIndexOfPageTop).toInt()
          val _tmpInSpeedZone: Boolean
          val _tmp_15: Int
          _tmp_15 = _stmt.x(_columnIndexOfInSpeedZone).toInt()
          _tmpInSpeedZone = _tmp_15 != 0
          val _tmpSpeedLimit: Int
          _tmpSpeedLimit = _stmt.x(_columnIndexOfSpeedLimit).toInt()
          val _tmpMarkedNotes: String
          _tmpMarkedNotes = _stmt.f(_columnIndexOfMarkedNotes)
          val _tmpTech: String
          _tmpTech = _stmt.f(_columnIndexOfTech)
          val _tmpMissedStops: Int
          _tmpMissedStops = _stmt.x(_columnIndexOfMissedStops).toInt()
          val _tmpOpenSS: Int
          _tmpOpenSS = _stmt.x(_columnIndexOfOpenSS).toInt()
          val _tmpNeutralisationTime: Long
          _tmpNeutralisationTime = _stmt.x(_columnIndexOfNeutralisationTime)
          val _tmpChronoBeguz: Long
          _tmpChronoBeguz = _stmt.x(_columnIndexOfChronoBeguz)
          val _tmpSysTime: Long
          _tmpSysTime = _stmt.x(_columnIndexOfSysTime)
          val _tmpChronoPaused: Boolean
          val _tmp_16: Int
          _tmp_16 = _stmt.x(_columnIndexOfChronoPaused).toInt()
          _tmpChronoPaused = _tmp_16 != 0
          val _tmpHighlights: String
          _tmpHighlights = _stmt.f(_columnIndexOfHighlights)
          val _tmpCurrentTarget: Int
          _tmpCurrentTarget = _stmt.x(_columnIndexOfCurrentTarget).toInt()
          val _tmpDismissSpeedZone: Boolean
          val _tmp_17: Int
          _tmp_17 = _stmt.x(_columnIndexOfDismissSpeedZone).toInt()
          _tmpDismissSpeedZone = _tmp_17 != 0
          val _tmpStatsTime: Long
          _tmpStatsTime = _stmt.x(_columnIndexOfStatsTime)
          val _tmpStatsDistance: Double
          _tmpStatsDistance = _stmt.r(_columnIndexOfStatsDistance)
          // RoadbookData is built from 26 columns in a fixed order that has to stay in line with
          // its constructor.
          _result = RoadbookData(_tmpId,_tmpCleared,_tmpOdo,_tmpPartialOdo,_tmpElapsedTime,_tmpChronoRunning,_tmpSpeedPenalties,_tmpSpecialStages,_tmpWaypoints,_tmpPage,_tmpPageTop,_tmpInSpeedZone,_tmpSpeedLimit,_tmpMarkedNotes,_tmpTech,_tmpMissedStops,_tmpOpenSS,_tmpNeutralisationTime,_tmpChronoBeguz,_tmpSysTime,_tmpChronoPaused,_tmpHighlights,_tmpCurrentTarget,_tmpDismissSpeedZone,_tmpStatsTime,_tmpStatsDistance)
        } else {
          _result = null
        }
      } finally {
        _stmt.close()
      }
      _result
    }
    // Case 4 deletes the roadbookdata row whose id equals argument.
    4 -> {
      val _connection = p1 as SQLiteConnection
      val _stmt = _connection.L("DELETE FROM roadbookdata WHERE id == (?)")
      try {
        _stmt.y(1, argument)
        _stmt.F()
      } finally {
        _stmt.close()
      }
      Unit
    }
    // Cases 5 to 8 pass p1 along as the connection to the helpers above, and each of them casts
    // it.
    5 -> loadRoadbookResults(p1)
    6 -> deleteRoadbookResults(p1)
    7 -> loadTrackRecordings(p1)
    8 -> deleteTrackRecordings(p1)
    else -> {
      // With any other caseId, p1 has to be a String, or the cast throws ClassCastException.
      val target = p1 as String
      // For a non-blank target, the result is argument if target is shorter than argument, and
      // target otherwise. For a blank target, the result is argument followed by target. For
      // example, with argument "abc": target "x" gives "abc", target "wxyz" gives "wxyz", and
      // target "  " gives "abc  ".
      target.takeIf { it.isNotBlank() }?.let {
        if (it.length < argument.length) argument else it
      } ?: "$argument$target"
    }
  }
}
