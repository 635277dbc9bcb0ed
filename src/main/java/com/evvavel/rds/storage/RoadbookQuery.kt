/*
 * Runs one of nine database operations against a Room `SQLiteConnection`, chosen by `caseId`, with
 * the single `argument` bound as the only query parameter. Instances act as functions: `invoke`
 * receives the connection as `Any`, casts it, and either runs a branch inline or delegates to one
 * of the private load/delete helpers. Each database branch follows the same order: prepare the
 * SQL, bind `argument` at index 1, resolve column indices by name, step through rows building
 * entities, and close the statement in `finally`. Cases 0, 4, 6 and 8 delete rows and return
 * `Unit`. Cases 1, 2, 5 and 7 return lists, and case 3 returns one `RoadbookData` or null. Any
 * other `caseId` expects a `String` instead of a connection and returns a string built from it and
 * `argument`.
 */
package com.evvavel.rds.storage

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

// caseId selects which query runs against the single bound argument
class RoadbookQuery(
  val argument: String,
  val caseId: Int
) : (Any) -> Any? {

  /**
   * Serves `caseId` 5. It collects every `roadbookresult` row whose `roadbookId` equals `argument`
   * into a list, one `RoadbookResult` per row, and returns an empty list when nothing matches.
   */
  private fun loadRoadbookResults(rawConnection: Any): Any {
    // The unchecked cast throws `ClassCastException` if the caller passes anything other than a
    // connection, so the function object must only be invoked with one for this case.
    val _connection = rawConnection as SQLiteConnection
    // The statement is prepared before `try`, so a failure in `prepare` leaves nothing to close;
    // every later failure is covered by the `finally` below.
    val _stmt = _connection.prepare("SELECT * FROM roadbookresult WHERE roadbookId == (?)")
    val _result = mutableListOf<RoadbookResult>()
    try {
      // SQLite parameter indices start at 1, so index 1 fills the single `?` in the WHERE clause,
      // and `argument` is bound as text.
      _stmt.bindText(1, argument)
      // Column indices are looked up by name once, before the row loop. If the table lacks one of
      // these columns, this throws before any row is read instead of part-way through building the
      // list.
      val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfRoadbookId = getColumnIndexOrThrow(_stmt, "roadbookId")
      val _columnIndexOfKey = getColumnIndexOrThrow(_stmt, "key")
      val _columnIndexOfValue = getColumnIndexOrThrow(_stmt, "value")
      // `step()` returns true while another row is available, so each pass of the loop builds
      // exactly one entity and the loop ends after the last row.
      while (_stmt.step()) {
        val _tmpId: Int
        // SQLite integers are 64-bit and `toInt()` keeps only the low 32 bits, so a stored
        // 4294967297 becomes 1. Values inside the `Int` range pass through unchanged.
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        val _tmpRoadbookId: String
        _tmpRoadbookId = _stmt.getText(_columnIndexOfRoadbookId)
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfKey)
        val _tmpValue: Int
        _tmpValue = _stmt.getLong(_columnIndexOfValue).toInt()
        // The arguments follow the RoadbookResult constructor: id, roadbookId, key (its type),
        // value.
        _result.add(RoadbookResult(_tmpId,_tmpRoadbookId,_tmpKey,_tmpValue))
      }
    } finally {
      // Closing in `finally` releases the statement both after a normal finish and when a column
      // read or constructor call throws mid-loop.
      _stmt.close()
    }
    // The list is returned typed as `Any` to fit `invoke`'s `(Any) -> Any?` shape, so callers must
    // cast it back to a list of `RoadbookResult`.
    return _result
  }

  /**
   * Serves `caseId` 6. It removes all `roadbookresult` rows whose `roadbookId` equals `argument`.
   * When no row matches, nothing is removed and the call still returns normally.
   */
  private fun deleteRoadbookResults(rawConnection: Any): Any {
    val _connection = rawConnection as SQLiteConnection
    val _stmt = _connection.prepare("DELETE FROM roadbookresult WHERE roadbookId == (?)")
    try {
      _stmt.bindText(1, argument)
      // A DELETE produces no result rows, so a single `step()` is enough to run it completely; its
      // return value carries nothing here and is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
    // Returning `Unit` gives every branch of `invoke` a value, which lets delete cases share the
    // same dispatch as the queries.
    return Unit
  }

  /**
   * Serves `caseId` 7. It loads every `TrackRecording` row for the `rbId` in `argument` in one
   * list, with no paging; `TrackRecordingPageQuery` runs the same query in slices.
   */
  private fun loadTrackRecordings(rawConnection: Any): Any {
    val _connection = rawConnection as SQLiteConnection
    // Because of `ORDER BY ts ASC` the list runs from the smallest `ts` to the largest. Rows that
    // share the same `ts` have no defined relative order.
    val _stmt = _connection.prepare("SELECT * FROM TrackRecording WHERE rbId == (?) ORDER BY ts ASC")
    val _result = mutableListOf<TrackRecording>()
    try {
      // The recording table filters on `rbId`, while `roadbookresult` above filters on
      // `roadbookId`; both receive the same `argument` text.
      _stmt.bindText(1, argument)
      val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfRbId = getColumnIndexOrThrow(_stmt, "rbId")
      val _columnIndexOfLat = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLon = getColumnIndexOrThrow(_stmt, "lon")
      val _columnIndexOfTs = getColumnIndexOrThrow(_stmt, "ts")
      val _columnIndexOfElevation = getColumnIndexOrThrow(_stmt, "elevation")
      val _columnIndexOfSpeed = getColumnIndexOrThrow(_stmt, "speed")
      val _columnIndexOfHdop = getColumnIndexOrThrow(_stmt, "hdop")
      val _columnIndexOfSpeedLimit = getColumnIndexOrThrow(_stmt, "speedLimit")
      while (_stmt.step()) {
        val _tmpId: Int
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        val _tmpRbId: String
        _tmpRbId = _stmt.getText(_columnIndexOfRbId)
        val _tmpLat: Double
        // Latitude, longitude, elevation and hdop are read as `Double`, while speed and speedLimit
        // are read through `getLong().toInt()` and truncated to 32 bits.
        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        val _tmpLon: Double
        _tmpLon = _stmt.getDouble(_columnIndexOfLon)
        val _tmpTs: Long
        _tmpTs = _stmt.getLong(_columnIndexOfTs)
        val _tmpElevation: Double
        _tmpElevation = _stmt.getDouble(_columnIndexOfElevation)
        val _tmpSpeed: Int
        _tmpSpeed = _stmt.getLong(_columnIndexOfSpeed).toInt()
        val _tmpHdop: Double
        _tmpHdop = _stmt.getDouble(_columnIndexOfHdop)
        val _tmpSpeedLimit: Int
        _tmpSpeedLimit = _stmt.getLong(_columnIndexOfSpeedLimit).toInt()
        // Arguments are positional. Reordering the entity's constructor parameters without
        // changing this call would compile whenever the types still line up: lat and lon are both
        // `Double` and would silently swap.
        _result.add(TrackRecording(_tmpId,_tmpRbId,_tmpLat,_tmpLon,_tmpTs,_tmpElevation,_tmpSpeed,_tmpHdop,_tmpSpeedLimit))
      }
    } finally {
      _stmt.close()
    }
    return _result
  }

  /**
   * Serves `caseId` 8. It deletes every recording whose `rbId` equals `argument` and returns
   * `Unit` whether zero or many rows were removed.
   */
  private fun deleteTrackRecordings(rawConnection: Any): Any {
    val _connection = rawConnection as SQLiteConnection
    val _stmt = _connection.prepare("DELETE FROM TrackRecording WHERE rbId == (?)")
    try {
      _stmt.bindText(1, argument)
      // One `step()` executes the whole DELETE. Its boolean result is ignored because a DELETE
      // yields no rows to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
    return Unit
  }

  /**
   * Dispatches on `caseId`. Cases 0–8 cast `p1` to a connection, and every other value takes the
   * string branch at the end. Only case 3 can yield null; delete cases yield `Unit`, and list
   * cases yield possibly empty lists.
   */
  override fun invoke(p1: Any): Any? = when (caseId) {
    0 -> {
      val _connection = p1 as SQLiteConnection
      // Removes every `localroadbook` row owned by the user id in `argument`. It does not touch
      // `roadbookdata`, `roadbookresult` or `TrackRecording`, which have their own delete cases
      // (4, 6 and 8).
      val _stmt = _connection.prepare("DELETE FROM localroadbook WHERE userUid == (?)")
      try {
        _stmt.bindText(1, argument)
        _stmt.step()
      } finally {
        _stmt.close()
      }
      // `Unit` is the branch's value, so the `when` expression still produces a result for this
      // delete case.
      Unit
    }
    1 -> {
      val _connection = p1 as SQLiteConnection
      // Only rows whose `status` is exactly the literal `'Public'` are returned. SQLite's default
      // binary collation makes the match case-sensitive, so `'public'` would not be selected.
      val _stmt = _connection.prepare("SELECT * FROM localroadbook WHERE status == ('Public') AND userUid == (?)")
      val _result = mutableListOf<LocalRoadbook>()
      try {
        _stmt.bindText(1, argument)
        // Each index is resolved once per call, before stepping. A column missing from
        // `localroadbook` makes `getColumnIndexOrThrow` throw here, and `finally` still closes the
        // statement.
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserUid = getColumnIndexOrThrow(_stmt, "userUid")
        val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfFilename = getColumnIndexOrThrow(_stmt, "filename")
        val _columnIndexOfOpens = getColumnIndexOrThrow(_stmt, "opens")
        val _columnIndexOfExpires = getColumnIndexOrThrow(_stmt, "expires")
        val _columnIndexOfBannerUrl = getColumnIndexOrThrow(_stmt, "bannerUrl")
        val _columnIndexOfNotes2close = getColumnIndexOrThrow(_stmt, "notes2close")
        val _columnIndexOfLoop = getColumnIndexOrThrow(_stmt, "loop")
        val _columnIndexOfCategories = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfCountryISO2 = getColumnIndexOrThrow(_stmt, "countryISO2")
        val _columnIndexOfDistance = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfLocation = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfLocationStart = getColumnIndexOrThrow(_stmt, "locationStart")
        val _columnIndexOfLocationEnd = getColumnIndexOrThrow(_stmt, "locationEnd")
        val _columnIndexOfStartLat = getColumnIndexOrThrow(_stmt, "startLat")
        val _columnIndexOfStartLon = getColumnIndexOrThrow(_stmt, "startLon")
        val _columnIndexOfEndLat = getColumnIndexOrThrow(_stmt, "endLat")
        val _columnIndexOfEndLon = getColumnIndexOrThrow(_stmt, "endLon")
        val _columnIndexOfTer01name = getColumnIndexOrThrow(_stmt, "ter01name")
        val _columnIndexOfTer01value = getColumnIndexOrThrow(_stmt, "ter01value")
        val _columnIndexOfTer02name = getColumnIndexOrThrow(_stmt, "ter02name")
        val _columnIndexOfTer02value = getColumnIndexOrThrow(_stmt, "ter02value")
        val _columnIndexOfTer03name = getColumnIndexOrThrow(_stmt, "ter03name")
        val _columnIndexOfTer04value = getColumnIndexOrThrow(_stmt, "ter04value")
        val _columnIndexOfUpdated = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDifficulty = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfNavigation = getColumnIndexOrThrow(_stmt, "navigation")
        val _columnIndexOfAutonomy = getColumnIndexOrThrow(_stmt, "autonomy")
        val _columnIndexOfWaypoints = getColumnIndexOrThrow(_stmt, "waypoints")
        val _columnIndexOfFitness = getColumnIndexOrThrow(_stmt, "fitness")
        val _columnIndexOfSeasonality = getColumnIndexOrThrow(_stmt, "seasonality")
        val _columnIndexOfFitnessPerc = getColumnIndexOrThrow(_stmt, "fitnessPerc")
        val _columnIndexOfMetadataUrl = getColumnIndexOrThrow(_stmt, "metadataUrl")
        val _columnIndexOfClaim = getColumnIndexOrThrow(_stmt, "claim")
        val _columnIndexOfOrganizerUid = getColumnIndexOrThrow(_stmt, "organizerUid")
        val _columnIndexOfComp = getColumnIndexOrThrow(_stmt, "comp")
        val _columnIndexOfEvent = getColumnIndexOrThrow(_stmt, "event")
        val _columnIndexOfLiveTracking = getColumnIndexOrThrow(_stmt, "liveTracking")
        val _columnIndexOfLiveTrackingInterval = getColumnIndexOrThrow(_stmt, "liveTrackingInterval")
        val _columnIndexOfLiveTrackingBegda = getColumnIndexOrThrow(_stmt, "liveTrackingBegda")
        val _columnIndexOfLiveTrackingEndda = getColumnIndexOrThrow(_stmt, "liveTrackingEndda")
        val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfEnforceSpeedLimit = getColumnIndexOrThrow(_stmt, "enforceSpeedLimit")
        val _columnIndexOfDisableForceOpen = getColumnIndexOrThrow(_stmt, "disableForceOpen")
        val _columnIndexOfGlobalSpeedLimit = getColumnIndexOrThrow(_stmt, "globalSpeedLimit")
        val _columnIndexOfValidateByProximity = getColumnIndexOrThrow(_stmt, "validateByProximity")
        val _columnIndexOfOrgaNumber = getColumnIndexOrThrow(_stmt, "orgaNumber")
        val _columnIndexOfDownloadThreshold = getColumnIndexOrThrow(_stmt, "downloadThreshold")
        val _columnIndexOfSku = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfDuration = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPrice = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfRentalEndda = getColumnIndexOrThrow(_stmt, "rentalEndda")
        val _columnIndexOfEventItinerary = getColumnIndexOrThrow(_stmt, "eventItinerary")
        val _columnIndexOfIgnoreWpts = getColumnIndexOrThrow(_stmt, "ignoreWpts")
        // Every matching row becomes one `LocalRoadbook`. With no matching rows the loop body
        // never runs and an empty list is returned.
        while (_stmt.step()) {
          val _tmpId: String
          // In this table `id` is read as text, while the `RoadbookResult` and `TrackRecording`
          // ids above are read as integers.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserUid: String
          _tmpUserUid = _stmt.getText(_columnIndexOfUserUid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpFilename: String
          _tmpFilename = _stmt.getText(_columnIndexOfFilename)
          val _tmpOpens: Long
          // `opens` and `expires` are read as full 64-bit `Long`s with no narrowing, unlike the
          // `Int` fields that go through `toInt()`.
          _tmpOpens = _stmt.getLong(_columnIndexOfOpens)
          val _tmpExpires: Long
          _tmpExpires = _stmt.getLong(_columnIndexOfExpires)
          val _tmpBannerUrl: String
          _tmpBannerUrl = _stmt.getText(_columnIndexOfBannerUrl)
          val _tmpNotes2close: Int
          _tmpNotes2close = _stmt.getLong(_columnIndexOfNotes2close).toInt()
          val _tmpLoop: Boolean
          val _tmp: Int
          // Boolean columns are stored as integers and narrowed to `Int` before the test. So 0
          // gives false and 1 or 2 give true, but a stored 4294967296 truncates to 0 and reads as
          // false.
          _tmp = _stmt.getLong(_columnIndexOfLoop).toInt()
          _tmpLoop = _tmp != 0
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          val _tmpCountryISO2: String
          _tmpCountryISO2 = _stmt.getText(_columnIndexOfCountryISO2)
          val _tmpDistance: String
          _tmpDistance = _stmt.getText(_columnIndexOfDistance)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpLocationStart: String
          _tmpLocationStart = _stmt.getText(_columnIndexOfLocationStart)
          val _tmpLocationEnd: String
          _tmpLocationEnd = _stmt.getText(_columnIndexOfLocationEnd)
          val _tmpStartLat: String
          // Start and end coordinates are kept as text in this table and read with `getText`,
          // whereas `TrackRecording` reads `lat` and `lon` as `Double`.
          _tmpStartLat = _stmt.getText(_columnIndexOfStartLat)
          val _tmpStartLon: String
          _tmpStartLon = _stmt.getText(_columnIndexOfStartLon)
          val _tmpEndLat: String
          _tmpEndLat = _stmt.getText(_columnIndexOfEndLat)
          val _tmpEndLon: String
          _tmpEndLon = _stmt.getText(_columnIndexOfEndLon)
          val _tmpTer01name: String
          _tmpTer01name = _stmt.getText(_columnIndexOfTer01name)
          val _tmpTer01value: String
          _tmpTer01value = _stmt.getText(_columnIndexOfTer01value)
          val _tmpTer02name: String
          _tmpTer02name = _stmt.getText(_columnIndexOfTer02name)
          val _tmpTer02value: String
          _tmpTer02value = _stmt.getText(_columnIndexOfTer02value)
          val _tmpTer03name: String
          _tmpTer03name = _stmt.getText(_columnIndexOfTer03name)
          val _tmpTer04value: String
          _tmpTer04value = _stmt.getText(_columnIndexOfTer04value)
          val _tmpUpdated: String
          _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpNavigation: String
          _tmpNavigation = _stmt.getText(_columnIndexOfNavigation)
          val _tmpAutonomy: String
          _tmpAutonomy = _stmt.getText(_columnIndexOfAutonomy)
          val _tmpWaypoints: String
          _tmpWaypoints = _stmt.getText(_columnIndexOfWaypoints)
          val _tmpFitness: String
          _tmpFitness = _stmt.getText(_columnIndexOfFitness)
          val _tmpSeasonality: String
          _tmpSeasonality = _stmt.getText(_columnIndexOfSeasonality)
          val _tmpFitnessPerc: String
          _tmpFitnessPerc = _stmt.getText(_columnIndexOfFitnessPerc)
          val _tmpMetadataUrl: String
          _tmpMetadataUrl = _stmt.getText(_columnIndexOfMetadataUrl)
          val _tmpClaim: String
          _tmpClaim = _stmt.getText(_columnIndexOfClaim)
          val _tmpOrganizerUid: String
          _tmpOrganizerUid = _stmt.getText(_columnIndexOfOrganizerUid)
          val _tmpComp: Boolean
          // This follows the same integer-to-boolean rule as `loop`: any value whose low 32 bits
          // are nonzero maps to true.
          val _tmp_1: Int = _stmt.getLong(_columnIndexOfComp).toInt()
          _tmpComp = _tmp_1 != 0
          val _tmpEvent: String
          _tmpEvent = _stmt.getText(_columnIndexOfEvent)
          val _tmpLiveTracking: Boolean
          val _tmp_2: Int = _stmt.getLong(_columnIndexOfLiveTracking).toInt()
          _tmpLiveTracking = _tmp_2 != 0
          val _tmpLiveTrackingInterval: Int
          _tmpLiveTrackingInterval = _stmt.getLong(_columnIndexOfLiveTrackingInterval).toInt()
          val _tmpLiveTrackingBegda: Long
          _tmpLiveTrackingBegda = _stmt.getLong(_columnIndexOfLiveTrackingBegda)
          val _tmpLiveTrackingEndda: Long
          _tmpLiveTrackingEndda = _stmt.getLong(_columnIndexOfLiveTrackingEndda)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpEnforceSpeedLimit: Boolean
          val _tmp_3: Int = _stmt.getLong(_columnIndexOfEnforceSpeedLimit).toInt()
          _tmpEnforceSpeedLimit = _tmp_3 != 0
          val _tmpDisableForceOpen: Boolean
          val _tmp_4: Int = _stmt.getLong(_columnIndexOfDisableForceOpen).toInt()
          _tmpDisableForceOpen = _tmp_4 != 0
          val _tmpGlobalSpeedLimit: Int
          // `globalSpeedLimit` goes through `getLong().toInt()`, so only its low 32 bits survive.
          // For example, 50 stays 50.
          _tmpGlobalSpeedLimit = _stmt.getLong(_columnIndexOfGlobalSpeedLimit).toInt()
          val _tmpValidateByProximity: Boolean
          val _tmp_5: Int = _stmt.getLong(_columnIndexOfValidateByProximity).toInt()
          _tmpValidateByProximity = _tmp_5 != 0
          val _tmpOrgaNumber: String
          _tmpOrgaNumber = _stmt.getText(_columnIndexOfOrgaNumber)
          val _tmpDownloadThreshold: Int
          _tmpDownloadThreshold = _stmt.getLong(_columnIndexOfDownloadThreshold).toInt()
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpDuration: Int
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
          val _tmpPrice: Double
          // `price` is read as a `Double`, the only floating-point column in this row mapping.
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpRentalEndda: Long
          _tmpRentalEndda = _stmt.getLong(_columnIndexOfRentalEndda)
          val _tmpEventItinerary: String
          _tmpEventItinerary = _stmt.getText(_columnIndexOfEventItinerary)
          val _tmpIgnoreWpts: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIgnoreWpts).toInt()
          _tmpIgnoreWpts = _tmp_6 != 0
          // The constructor call is positional and must match `LocalRoadbook`'s parameter order
          // exactly. Many neighbouring fields are `String`, so a misordered pair would compile and
          // store values in the wrong fields.
          _result.add(LocalRoadbook(_tmpId,_tmpUserUid,_tmpName,_tmpFilename,_tmpOpens,_tmpExpires,_tmpBannerUrl,_tmpNotes2close,_tmpLoop,_tmpCategories,_tmpCountryISO2,_tmpDistance,_tmpLocation,_tmpLocationStart,_tmpLocationEnd,_tmpStartLat,_tmpStartLon,_tmpEndLat,_tmpEndLon,_tmpTer01name,_tmpTer01value,_tmpTer02name,_tmpTer02value,_tmpTer03name,_tmpTer04value,_tmpUpdated,_tmpDescription,_tmpDifficulty,_tmpNavigation,_tmpAutonomy,_tmpWaypoints,_tmpFitness,_tmpSeasonality,_tmpFitnessPerc,_tmpMetadataUrl,_tmpClaim,_tmpOrganizerUid,_tmpComp,_tmpEvent,_tmpLiveTracking,_tmpLiveTrackingInterval,_tmpLiveTrackingBegda,_tmpLiveTrackingEndda,_tmpStatus,_tmpEnforceSpeedLimit,_tmpDisableForceOpen,_tmpGlobalSpeedLimit,_tmpValidateByProximity,_tmpOrgaNumber,_tmpDownloadThreshold,_tmpSku,_tmpDuration,_tmpPrice,_tmpRentalEndda,_tmpEventItinerary,_tmpIgnoreWpts))
        }
      } finally {
        // The statement is closed in `finally` even when a read or a constructor call throws
        // part-way through the rows.
        _stmt.close()
      }
      // The list is the branch's value and may be empty when the user has no public rows.
      _result
    }
    // Returns every `localroadbook` row for the user in `argument` regardless of `status`, so the
    // rows returned by case 1 are a subset of these. The row mapping is a copy of case 1's, so any
    // change to `LocalRoadbook` columns must be made in both branches.
    2 -> {
      val _connection = p1 as SQLiteConnection
      // Unlike case 1, the only filter here is on `userUid`.
      val _stmt = _connection.prepare("SELECT * FROM localroadbook WHERE userUid == (?)")
      val _result = mutableListOf<LocalRoadbook>()
      try {
        _stmt.bindText(1, argument)
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserUid = getColumnIndexOrThrow(_stmt, "userUid")
        val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfFilename = getColumnIndexOrThrow(_stmt, "filename")
        val _columnIndexOfOpens = getColumnIndexOrThrow(_stmt, "opens")
        val _columnIndexOfExpires = getColumnIndexOrThrow(_stmt, "expires")
        val _columnIndexOfBannerUrl = getColumnIndexOrThrow(_stmt, "bannerUrl")
        val _columnIndexOfNotes2close = getColumnIndexOrThrow(_stmt, "notes2close")
        val _columnIndexOfLoop = getColumnIndexOrThrow(_stmt, "loop")
        val _columnIndexOfCategories = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfCountryISO2 = getColumnIndexOrThrow(_stmt, "countryISO2")
        val _columnIndexOfDistance = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfLocation = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfLocationStart = getColumnIndexOrThrow(_stmt, "locationStart")
        val _columnIndexOfLocationEnd = getColumnIndexOrThrow(_stmt, "locationEnd")
        val _columnIndexOfStartLat = getColumnIndexOrThrow(_stmt, "startLat")
        val _columnIndexOfStartLon = getColumnIndexOrThrow(_stmt, "startLon")
        val _columnIndexOfEndLat = getColumnIndexOrThrow(_stmt, "endLat")
        val _columnIndexOfEndLon = getColumnIndexOrThrow(_stmt, "endLon")
        val _columnIndexOfTer01name = getColumnIndexOrThrow(_stmt, "ter01name")
        val _columnIndexOfTer01value = getColumnIndexOrThrow(_stmt, "ter01value")
        val _columnIndexOfTer02name = getColumnIndexOrThrow(_stmt, "ter02name")
        val _columnIndexOfTer02value = getColumnIndexOrThrow(_stmt, "ter02value")
        val _columnIndexOfTer03name = getColumnIndexOrThrow(_stmt, "ter03name")
        val _columnIndexOfTer04value = getColumnIndexOrThrow(_stmt, "ter04value")
        val _columnIndexOfUpdated = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDifficulty = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfNavigation = getColumnIndexOrThrow(_stmt, "navigation")
        val _columnIndexOfAutonomy = getColumnIndexOrThrow(_stmt, "autonomy")
        val _columnIndexOfWaypoints = getColumnIndexOrThrow(_stmt, "waypoints")
        val _columnIndexOfFitness = getColumnIndexOrThrow(_stmt, "fitness")
        val _columnIndexOfSeasonality = getColumnIndexOrThrow(_stmt, "seasonality")
        val _columnIndexOfFitnessPerc = getColumnIndexOrThrow(_stmt, "fitnessPerc")
        val _columnIndexOfMetadataUrl = getColumnIndexOrThrow(_stmt, "metadataUrl")
        val _columnIndexOfClaim = getColumnIndexOrThrow(_stmt, "claim")
        val _columnIndexOfOrganizerUid = getColumnIndexOrThrow(_stmt, "organizerUid")
        val _columnIndexOfComp = getColumnIndexOrThrow(_stmt, "comp")
        val _columnIndexOfEvent = getColumnIndexOrThrow(_stmt, "event")
        val _columnIndexOfLiveTracking = getColumnIndexOrThrow(_stmt, "liveTracking")
        val _columnIndexOfLiveTrackingInterval = getColumnIndexOrThrow(_stmt, "liveTrackingInterval")
        val _columnIndexOfLiveTrackingBegda = getColumnIndexOrThrow(_stmt, "liveTrackingBegda")
        val _columnIndexOfLiveTrackingEndda = getColumnIndexOrThrow(_stmt, "liveTrackingEndda")
        val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfEnforceSpeedLimit = getColumnIndexOrThrow(_stmt, "enforceSpeedLimit")
        val _columnIndexOfDisableForceOpen = getColumnIndexOrThrow(_stmt, "disableForceOpen")
        val _columnIndexOfGlobalSpeedLimit = getColumnIndexOrThrow(_stmt, "globalSpeedLimit")
        val _columnIndexOfValidateByProximity = getColumnIndexOrThrow(_stmt, "validateByProximity")
        val _columnIndexOfOrgaNumber = getColumnIndexOrThrow(_stmt, "orgaNumber")
        val _columnIndexOfDownloadThreshold = getColumnIndexOrThrow(_stmt, "downloadThreshold")
        val _columnIndexOfSku = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfDuration = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPrice = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfRentalEndda = getColumnIndexOrThrow(_stmt, "rentalEndda")
        val _columnIndexOfEventItinerary = getColumnIndexOrThrow(_stmt, "eventItinerary")
        val _columnIndexOfIgnoreWpts = getColumnIndexOrThrow(_stmt, "ignoreWpts")
        while (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserUid: String
          _tmpUserUid = _stmt.getText(_columnIndexOfUserUid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpFilename: String
          _tmpFilename = _stmt.getText(_columnIndexOfFilename)
          val _tmpOpens: Long
          _tmpOpens = _stmt.getLong(_columnIndexOfOpens)
          val _tmpExpires: Long
          _tmpExpires = _stmt.getLong(_columnIndexOfExpires)
          val _tmpBannerUrl: String
          _tmpBannerUrl = _stmt.getText(_columnIndexOfBannerUrl)
          val _tmpNotes2close: Int
          _tmpNotes2close = _stmt.getLong(_columnIndexOfNotes2close).toInt()
          val _tmpLoop: Boolean
          val _tmp_7: Int
          // This uses the same boolean decoding as case 1: the integer is narrowed to `Int`, and
          // any nonzero result means true.
          _tmp_7 = _stmt.getLong(_columnIndexOfLoop).toInt()
          _tmpLoop = _tmp_7 != 0
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          val _tmpCountryISO2: String
          _tmpCountryISO2 = _stmt.getText(_columnIndexOfCountryISO2)
          val _tmpDistance: String
          _tmpDistance = _stmt.getText(_columnIndexOfDistance)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpLocationStart: String
          _tmpLocationStart = _stmt.getText(_columnIndexOfLocationStart)
          val _tmpLocationEnd: String
          _tmpLocationEnd = _stmt.getText(_columnIndexOfLocationEnd)
          val _tmpStartLat: String
          _tmpStartLat = _stmt.getText(_columnIndexOfStartLat)
          val _tmpStartLon: String
          _tmpStartLon = _stmt.getText(_columnIndexOfStartLon)
          val _tmpEndLat: String
          _tmpEndLat = _stmt.getText(_columnIndexOfEndLat)
          val _tmpEndLon: String
          _tmpEndLon = _stmt.getText(_columnIndexOfEndLon)
          val _tmpTer01name: String
          _tmpTer01name = _stmt.getText(_columnIndexOfTer01name)
          val _tmpTer01value: String
          _tmpTer01value = _stmt.getText(_columnIndexOfTer01value)
          val _tmpTer02name: String
          _tmpTer02name = _stmt.getText(_columnIndexOfTer02name)
          val _tmpTer02value: String
          _tmpTer02value = _stmt.getText(_columnIndexOfTer02value)
          val _tmpTer03name: String
          _tmpTer03name = _stmt.getText(_columnIndexOfTer03name)
          val _tmpTer04value: String
          _tmpTer04value = _stmt.getText(_columnIndexOfTer04value)
          val _tmpUpdated: String
          _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpNavigation: String
          _tmpNavigation = _stmt.getText(_columnIndexOfNavigation)
          val _tmpAutonomy: String
          _tmpAutonomy = _stmt.getText(_columnIndexOfAutonomy)
          val _tmpWaypoints: String
          _tmpWaypoints = _stmt.getText(_columnIndexOfWaypoints)
          val _tmpFitness: String
          _tmpFitness = _stmt.getText(_columnIndexOfFitness)
          val _tmpSeasonality: String
          _tmpSeasonality = _stmt.getText(_columnIndexOfSeasonality)
          val _tmpFitnessPerc: String
          _tmpFitnessPerc = _stmt.getText(_columnIndexOfFitnessPerc)
          val _tmpMetadataUrl: String
          _tmpMetadataUrl = _stmt.getText(_columnIndexOfMetadataUrl)
          val _tmpClaim: String
          _tmpClaim = _stmt.getText(_columnIndexOfClaim)
          val _tmpOrganizerUid: String
          _tmpOrganizerUid = _stmt.getText(_columnIndexOfOrganizerUid)
          val _tmpComp: Boolean
          val _tmp_8: Int = _stmt.getLong(_columnIndexOfComp).toInt()
          _tmpComp = _tmp_8 != 0
          val _tmpEvent: String
          _tmpEvent = _stmt.getText(_columnIndexOfEvent)
          val _tmpLiveTracking: Boolean
          val _tmp_9: Int = _stmt.getLong(_columnIndexOfLiveTracking).toInt()
          _tmpLiveTracking = _tmp_9 != 0
          val _tmpLiveTrackingInterval: Int
          _tmpLiveTrackingInterval = _stmt.getLong(_columnIndexOfLiveTrackingInterval).toInt()
          val _tmpLiveTrackingBegda: Long
          _tmpLiveTrackingBegda = _stmt.getLong(_columnIndexOfLiveTrackingBegda)
          val _tmpLiveTrackingEndda: Long
          _tmpLiveTrackingEndda = _stmt.getLong(_columnIndexOfLiveTrackingEndda)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpEnforceSpeedLimit: Boolean
          val _tmp_10: Int = _stmt.getLong(_columnIndexOfEnforceSpeedLimit).toInt()
          _tmpEnforceSpeedLimit = _tmp_10 != 0
          val _tmpDisableForceOpen: Boolean
          val _tmp_11: Int = _stmt.getLong(_columnIndexOfDisableForceOpen).toInt()
          _tmpDisableForceOpen = _tmp_11 != 0
          val _tmpGlobalSpeedLimit: Int
          _tmpGlobalSpeedLimit = _stmt.getLong(_columnIndexOfGlobalSpeedLimit).toInt()
          val _tmpValidateByProximity: Boolean
          val _tmp_12: Int = _stmt.getLong(_columnIndexOfValidateByProximity).toInt()
          _tmpValidateByProximity = _tmp_12 != 0
          val _tmpOrgaNumber: String
          _tmpOrgaNumber = _stmt.getText(_columnIndexOfOrgaNumber)
          val _tmpDownloadThreshold: Int
          _tmpDownloadThreshold = _stmt.getLong(_columnIndexOfDownloadThreshold).toInt()
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpDuration: Int
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpRentalEndda: Long
          _tmpRentalEndda = _stmt.getLong(_columnIndexOfRentalEndda)
          val _tmpEventItinerary: String
          _tmpEventItinerary = _stmt.getText(_columnIndexOfEventItinerary)
          val _tmpIgnoreWpts: Boolean
          val _tmp_13: Int
          _tmp_13 = _stmt.getLong(_columnIndexOfIgnoreWpts).toInt()
          _tmpIgnoreWpts = _tmp_13 != 0
          // The argument order here must stay identical to case 1's constructor call, or the two
          // cases would build differently shaped objects from the same row.
          _result.add(LocalRoadbook(_tmpId,_tmpUserUid,_tmpName,_tmpFilename,_tmpOpens,_tmpExpires,_tmpBannerUrl,_tmpNotes2close,_tmpLoop,_tmpCategories,_tmpCountryISO2,_tmpDistance,_tmpLocation,_tmpLocationStart,_tmpLocationEnd,_tmpStartLat,_tmpStartLon,_tmpEndLat,_tmpEndLon,_tmpTer01name,_tmpTer01value,_tmpTer02name,_tmpTer02value,_tmpTer03name,_tmpTer04value,_tmpUpdated,_tmpDescription,_tmpDifficulty,_tmpNavigation,_tmpAutonomy,_tmpWaypoints,_tmpFitness,_tmpSeasonality,_tmpFitnessPerc,_tmpMetadataUrl,_tmpClaim,_tmpOrganizerUid,_tmpComp,_tmpEvent,_tmpLiveTracking,_tmpLiveTrackingInterval,_tmpLiveTrackingBegda,_tmpLiveTrackingEndda,_tmpStatus,_tmpEnforceSpeedLimit,_tmpDisableForceOpen,_tmpGlobalSpeedLimit,_tmpValidateByProximity,_tmpOrgaNumber,_tmpDownloadThreshold,_tmpSku,_tmpDuration,_tmpPrice,_tmpRentalEndda,_tmpEventItinerary,_tmpIgnoreWpts))
        }
      } finally {
        // The statement is released in `finally` on both the normal and the exceptional path.
        _stmt.close()
      }
      // The result may be empty when the user owns no rows at all.
      _result
    }
    // Loads the single `roadbookdata` row whose `id` equals `argument`. The result is nullable
    // because the id may have no row.
    3 -> {
      val _connection = p1 as SQLiteConnection
      val _stmt = _connection.prepare("SELECT * FROM roadbookdata WHERE id == (?)")
      // `_result` starts as null, so if a throw happened before assignment nothing non-null could
      // leak out; the `finally` only closes the statement.
      var _result: RoadbookData? = null
      try {
        _stmt.bindText(1, argument)
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCleared = getColumnIndexOrThrow(_stmt, "cleared")
        val _columnIndexOfOdo = getColumnIndexOrThrow(_stmt, "odo")
        val _columnIndexOfPartialOdo = getColumnIndexOrThrow(_stmt, "partialOdo")
        val _columnIndexOfElapsedTime = getColumnIndexOrThrow(_stmt, "elapsedTime")
        val _columnIndexOfChronoRunning = getColumnIndexOrThrow(_stmt, "chronoRunning")
        val _columnIndexOfSpeedPenalties = getColumnIndexOrThrow(_stmt, "speedPenalties")
        val _columnIndexOfSpecialStages = getColumnIndexOrThrow(_stmt, "specialStages")
        val _columnIndexOfWaypoints = getColumnIndexOrThrow(_stmt, "waypoints")
        val _columnIndexOfPage = getColumnIndexOrThrow(_stmt, "page")
        val _columnIndexOfPageTop = getColumnIndexOrThrow(_stmt, "pageTop")
        val _columnIndexOfInSpeedZone = getColumnIndexOrThrow(_stmt, "inSpeedZone")
        val _columnIndexOfSpeedLimit = getColumnIndexOrThrow(_stmt, "speedLimit")
        val _columnIndexOfMarkedNotes = getColumnIndexOrThrow(_stmt, "markedNotes")
        val _columnIndexOfTech = getColumnIndexOrThrow(_stmt, "tech")
        val _columnIndexOfMissedStops = getColumnIndexOrThrow(_stmt, "missedStops")
        val _columnIndexOfOpenSS = getColumnIndexOrThrow(_stmt, "openSS")
        val _columnIndexOfNeutralisationTime = getColumnIndexOrThrow(_stmt, "neutralisationTime")
        val _columnIndexOfChronoBeguz = getColumnIndexOrThrow(_stmt, "chronoBeguz")
        val _columnIndexOfSysTime = getColumnIndexOrThrow(_stmt, "sysTime")
        val _columnIndexOfChronoPaused = getColumnIndexOrThrow(_stmt, "chronoPaused")
        val _columnIndexOfHighlights = getColumnIndexOrThrow(_stmt, "highlights")
        val _columnIndexOfCurrentTarget = getColumnIndexOrThrow(_stmt, "currentTarget")
        val _columnIndexOfDismissSpeedZone = getColumnIndexOrThrow(_stmt, "dismissSpeedZone")
        val _columnIndexOfStatsTime = getColumnIndexOrThrow(_stmt, "statsTime")
        val _columnIndexOfStatsDistance = getColumnIndexOrThrow(_stmt, "statsDistance")
        // `if` rather than `while` means at most one row is read. If several rows shared this id,
        // only the first one SQLite returns would be used.
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCleared: Int
          _tmpCleared = _stmt.getLong(_columnIndexOfCleared).toInt()
          val _tmpOdo: Double
          // `odo`, `partialOdo` and later `statsDistance` are read as `Double`. The time fields
          // such as `elapsedTime`, `neutralisationTime` and `sysTime` are read as full `Long`s.
          _tmpOdo = _stmt.getDouble(_columnIndexOfOdo)
          val _tmpPartialOdo: Double
          _tmpPartialOdo = _stmt.getDouble(_columnIndexOfPartialOdo)
          val _tmpElapsedTime: Long
          _tmpElapsedTime = _stmt.getLong(_columnIndexOfElapsedTime)
          val _tmpChronoRunning: Boolean
          val _tmp_14: Int
          // `chronoRunning`, `inSpeedZone`, `chronoPaused` and `dismissSpeedZone` are decoded by
          // the same integer-to-boolean rule, where any nonzero value becomes true.
          _tmp_14 = _stmt.getLong(_columnIndexOfChronoRunning).toInt()
          _tmpChronoRunning = _tmp_14 != 0
          val _tmpSpeedPenalties: Int
          _tmpSpeedPenalties = _stmt.getLong(_columnIndexOfSpeedPenalties).toInt()
          val _tmpSpecialStages: String
          _tmpSpecialStages = _stmt.getText(_columnIndexOfSpecialStages)
          val _tmpWaypoints: String
          _tmpWaypoints = _stmt.getText(_columnIndexOfWaypoints)
          val _tmpPage: Int
          _tmpPage = _stmt.getLong(_columnIndexOfPage).toInt()
          val _tmpPageTop: Int
          _tmpPageTop = _stmt.getLong(_columnIndexOfPageTop).toInt()
          val _tmpInSpeedZone: Boolean
          val _tmp_15: Int
          _tmp_15 = _stmt.getLong(_columnIndexOfInSpeedZone).toInt()
          _tmpInSpeedZone = _tmp_15 != 0
          val _tmpSpeedLimit: Int
          _tmpSpeedLimit = _stmt.getLong(_columnIndexOfSpeedLimit).toInt()
          val _tmpMarkedNotes: String
          _tmpMarkedNotes = _stmt.getText(_columnIndexOfMarkedNotes)
          val _tmpTech: String
          _tmpTech = _stmt.getText(_columnIndexOfTech)
          val _tmpMissedStops: Int
          _tmpMissedStops = _stmt.getLong(_columnIndexOfMissedStops).toInt()
          val _tmpOpenSS: Int
          _tmpOpenSS = _stmt.getLong(_columnIndexOfOpenSS).toInt()
          val _tmpNeutralisationTime: Long
          _tmpNeutralisationTime = _stmt.getLong(_columnIndexOfNeutralisationTime)
          val _tmpChronoBeguz: Long
          _tmpChronoBeguz = _stmt.getLong(_columnIndexOfChronoBeguz)
          val _tmpSysTime: Long
          _tmpSysTime = _stmt.getLong(_columnIndexOfSysTime)
          val _tmpChronoPaused: Boolean
          val _tmp_16: Int
          _tmp_16 = _stmt.getLong(_columnIndexOfChronoPaused).toInt()
          _tmpChronoPaused = _tmp_16 != 0
          val _tmpHighlights: String
          _tmpHighlights = _stmt.getText(_columnIndexOfHighlights)
          val _tmpCurrentTarget: Int
          _tmpCurrentTarget = _stmt.getLong(_columnIndexOfCurrentTarget).toInt()
          val _tmpDismissSpeedZone: Boolean
          val _tmp_17: Int
          _tmp_17 = _stmt.getLong(_columnIndexOfDismissSpeedZone).toInt()
          _tmpDismissSpeedZone = _tmp_17 != 0
          val _tmpStatsTime: Long
          _tmpStatsTime = _stmt.getLong(_columnIndexOfStatsTime)
          val _tmpStatsDistance: Double
          _tmpStatsDistance = _stmt.getDouble(_columnIndexOfStatsDistance)
          // The constructor call is positional, and its order must match `RoadbookData`'s
          // parameters exactly.
          _result = RoadbookData(_tmpId,_tmpCleared,_tmpOdo,_tmpPartialOdo,_tmpElapsedTime,_tmpChronoRunning,_tmpSpeedPenalties,_tmpSpecialStages,_tmpWaypoints,_tmpPage,_tmpPageTop,_tmpInSpeedZone,_tmpSpeedLimit,_tmpMarkedNotes,_tmpTech,_tmpMissedStops,_tmpOpenSS,_tmpNeutralisationTime,_tmpChronoBeguz,_tmpSysTime,_tmpChronoPaused,_tmpHighlights,_tmpCurrentTarget,_tmpDismissSpeedZone,_tmpStatsTime,_tmpStatsDistance)
        } else {
          // When no row matches, the branch yields null instead of an empty object, so callers
          // must handle null.
          _result = null
        }
      } finally {
        _stmt.close()
      }
      // The branch yields the loaded `RoadbookData` or null. It is the only case of `invoke` that
      // can return null.
      _result
    }
    // Deletes the `roadbookdata` row or rows with this id and returns `Unit`, even when nothing
    // matched.
    4 -> {
      val _connection = p1 as SQLiteConnection
      val _stmt = _connection.prepare("DELETE FROM roadbookdata WHERE id == (?)")
      try {
        _stmt.bindText(1, argument)
        // A single `step()` runs the DELETE to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
    // Cases 5 to 8 delegate to the private helpers, passing the raw `p1` through; each helper
    // performs its own cast to a connection.
    5 -> loadRoadbookResults(p1)
    6 -> deleteRoadbookResults(p1)
    7 -> loadTrackRecordings(p1)
    8 -> deleteTrackRecordings(p1)
    else -> {
      // Any `caseId` outside 0–8 lands here. `p1` must then be a `String`, and passing a
      // connection throws `ClassCastException`.
      val target = p1 as String
      // If `target` has a non-whitespace character, the result is whichever of `target` and
      // `argument` is longer, and `target` wins a tie. With `argument` "abc": "xy" gives "abc" and
      // "wxyz" gives "wxyz". A blank `target` such as "  " falls through to the concatenation,
      // giving "abc  ".
      target.takeIf { it.isNotBlank() }?.let {
        if (it.length < argument.length) argument else it
      } ?: "$argument$target"
    }
  }
}
