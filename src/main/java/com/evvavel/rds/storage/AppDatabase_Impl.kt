/*
 * Implements the Room database behind AppDatabase for four tables (RoadbookData, LocalRoadbook,
 * TrackRecording, RoadbookResult) and hands out one DAO per table. When Room opens the file, it
 * asks createOpenDelegate for a delegate. A brand-new file goes through createAllTables, and any
 * opened file is checked by onValidateSchema, which rebuilds the expected shape of each table and
 * compares it with what SQLite reports. The four table names are repeated in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so adding or
 * renaming a table means changing all of them together with the DAO fields and accessors.
 */
package com.evvavel.rds.storage

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Concrete subclass that Room's builder instantiates. Every DAO accessor below returns an object
 * built around this same instance, so all DAOs share one database object and one invalidation
 * tracker.
 */
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's lazy uses synchronized initialization by default, so concurrent first calls to
   * roadbookDataDao() still produce a single RoadbookDataDao_Impl. Nothing is built until a caller
   * first asks for it.
   */
  private val _roadbookDataDao: Lazy<RoadbookDataDao> = lazy {
    RoadbookDataDao_Impl(this)
  }


  /**
   * Same pattern as above: created on the first localRoadbookDao() call and then cached for the
   * life of this database object.
   */
  private val _localRoadbookDao: Lazy<LocalRoadbookDao> = lazy {
    LocalRoadbookDao_Impl(this)
  }


  /**
   * Created on the first trackRecordingDao() call. Later calls reuse the cached object instead of
   * building another.
   */
  private val _trackRecordingDao: Lazy<TrackRecordingDao> = lazy {
    TrackRecordingDao_Impl(this)
  }


  /**
   * Created on the first roadbookResultDao() call. Like the other three DAOs, it receives this
   * instance as its database.
   */
  private val _roadbookResultDao: Lazy<RoadbookResultDao> = lazy {
    RoadbookResultDao_Impl(this)
  }


  /**
   * Room calls this while opening to get the hooks it runs for creation, migration and schema
   * checking. The identity hash given to the delegate must equal the one inserted into
   * room_master_table by createAllTables, because Room compares the stored hash with the
   * delegate's on later opens.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version that Room compares with the version stored in the
    // file when deciding whether migrations must run. The second is the identity hash of the
    // current schema, and the third is the legacy hash Room also accepts.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(42, "39ca846f8bd8ab67d87ca079efffeafb", "e3b42686be49f20d932ff7f05e3068fe") {
      // Runs only when the file is new. Every column is NOT NULL and none has a DEFAULT clause, so
      // an insert that omits any column fails instead of storing a null.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Single-column text primary key. A second row with the same id conflicts, and the DAO's
        // conflict strategy decides what happens.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `RoadbookData` (`id` TEXT NOT NULL, `cleared` INTEGER NOT NULL, `odo` REAL NOT NULL, `partialOdo` REAL NOT NULL, `elapsedTime` INTEGER NOT NULL, `chronoRunning` INTEGER NOT NULL, `speedPenalties` INTEGER NOT NULL, `specialStages` TEXT NOT NULL, `waypoints` TEXT NOT NULL, `page` INTEGER NOT NULL, `pageTop` INTEGER NOT NULL, `inSpeedZone` INTEGER NOT NULL, `speedLimit` INTEGER NOT NULL, `markedNotes` TEXT NOT NULL, `tech` TEXT NOT NULL, `missedStops` INTEGER NOT NULL, `openSS` INTEGER NOT NULL, `neutralisationTime` INTEGER NOT NULL, `chronoBeguz` INTEGER NOT NULL, `sysTime` INTEGER NOT NULL, `chronoPaused` INTEGER NOT NULL, `highlights` TEXT NOT NULL, `currentTarget` INTEGER NOT NULL, `dismissSpeedZone` INTEGER NOT NULL, `statsTime` INTEGER NOT NULL, `statsDistance` REAL NOT NULL, PRIMARY KEY(`id`))")
        // Composite primary key (id, userUid): the same id can be stored once per user. For
        // example, id A for user u1 and id A for user u2 are two rows, while a second ('A', 'u1')
        // row conflicts.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `LocalRoadbook` (`id` TEXT NOT NULL, `userUid` TEXT NOT NULL, `name` TEXT NOT NULL, `filename` TEXT NOT NULL, `opens` INTEGER NOT NULL, `expires` INTEGER NOT NULL, `bannerUrl` TEXT NOT NULL, `notes2close` INTEGER NOT NULL, `loop` INTEGER NOT NULL, `categories` TEXT NOT NULL, `countryISO2` TEXT NOT NULL, `distance` TEXT NOT NULL, `location` TEXT NOT NULL, `locationStart` TEXT NOT NULL, `locationEnd` TEXT NOT NULL, `startLat` TEXT NOT NULL, `startLon` TEXT NOT NULL, `endLat` TEXT NOT NULL, `endLon` TEXT NOT NULL, `ter01name` TEXT NOT NULL, `ter01value` TEXT NOT NULL, `ter02name` TEXT NOT NULL, `ter02value` TEXT NOT NULL, `ter03name` TEXT NOT NULL, `ter04value` TEXT NOT NULL, `updated` TEXT NOT NULL, `description` TEXT NOT NULL, `difficulty` TEXT NOT NULL, `navigation` TEXT NOT NULL, `autonomy` TEXT NOT NULL, `waypoints` TEXT NOT NULL, `fitness` TEXT NOT NULL, `seasonality` TEXT NOT NULL, `fitnessPerc` TEXT NOT NULL, `metadataUrl` TEXT NOT NULL, `claim` TEXT NOT NULL, `organizerUid` TEXT NOT NULL, `comp` INTEGER NOT NULL, `event` TEXT NOT NULL, `liveTracking` INTEGER NOT NULL, `liveTrackingInterval` INTEGER NOT NULL, `liveTrackingBegda` INTEGER NOT NULL, `liveTrackingEndda` INTEGER NOT NULL, `status` TEXT NOT NULL, `enforceSpeedLimit` INTEGER NOT NULL, `disableForceOpen` INTEGER NOT NULL, `globalSpeedLimit` INTEGER NOT NULL, `validateByProximity` INTEGER NOT NULL, `orgaNumber` TEXT NOT NULL, `downloadThreshold` INTEGER NOT NULL, `sku` TEXT NOT NULL, `duration` INTEGER NOT NULL, `price` REAL NOT NULL, `rentalEndda` INTEGER NOT NULL, `eventItinerary` TEXT NOT NULL, `ignoreWpts` INTEGER NOT NULL, PRIMARY KEY(`id`, `userUid`))")
        // With AUTOINCREMENT, SQLite assigns each new id larger than any id ever used in the
        // table, so ids of deleted points are not handed out again. rbId ties a point to a
        // roadbook by value only, with no foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TrackRecording` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rbId` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `ts` INTEGER NOT NULL, `elevation` REAL NOT NULL, `speed` INTEGER NOT NULL, `hdop` REAL NOT NULL, `speedLimit` INTEGER NOT NULL)")
        // Non-unique index so that fetching all points of one roadbook does not scan the whole
        // table. onValidateSchema expects exactly this name, column and order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_TrackRecording_rbId` ON `TrackRecording` (`rbId`)")
        // Stores key/value integers per roadbook. Only id is unique, so the schema itself allows
        // the same key to appear more than once for one roadbookId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `RoadbookResult` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadbookId` TEXT NOT NULL, `key` TEXT NOT NULL, `value` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_RoadbookResult_roadbookId` ON `RoadbookResult` (`roadbookId`)")
        // Room's own bookkeeping table. It is not an entity and is not dropped or cleared by the
        // methods below.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row whose hash must match the delegate's identity hash.
        // If a later open finds a different hash stored at the same version, Room refuses to open
        // the file.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39ca846f8bd8ab67d87ca079efffeafb')")
      }

      // Room calls this when it rebuilds the schema destructively, then runs createAllTables
      // again, so all stored rows in the four tables are lost. room_master_table is left in place,
      // and createAllTables overwrites its row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `RoadbookData`")
        connection.execSQL("DROP TABLE IF EXISTS `LocalRoadbook`")
        connection.execSQL("DROP TABLE IF EXISTS `TrackRecording`")
        connection.execSQL("DROP TABLE IF EXISTS `RoadbookResult`")
      }

      // Left empty, so no seed rows are inserted and every table starts empty after creation.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Must run on each open so that the invalidation tracker prepares its tracking state on this
      // connection. Without it, observed queries would not be re-run when the tables change.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration and removes the sync triggers Room keeps for FTS tables, so a
      // migration cannot trip over them. The shadow-table map in createInvalidationTracker is
      // empty, so none are expected here.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No extra work after migrations. onValidateSchema still checks the result and rejects a
      // migration that left a table different from its entity.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in a fixed order: for each one it builds the expected TableInfo, reads
      // the actual one from the connection, and returns a failed result at the first mismatch, so
      // later tables go unchecked. Room turns a failed result into an exception, so the database
      // does not open with a drifted schema.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsRoadbookData: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments, in order, are the name, type affinity, notNull, position in the
        // primary key (0 means not part of it, 1 the first key column), default value and origin.
        // A null default matches the CREATE statement, which has no DEFAULT.
        _columnsRoadbookData.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("cleared", TableInfo.Column("cleared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("odo", TableInfo.Column("odo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("partialOdo", TableInfo.Column("partialOdo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("elapsedTime", TableInfo.Column("elapsedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("chronoRunning", TableInfo.Column("chronoRunning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("speedPenalties", TableInfo.Column("speedPenalties", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("specialStages", TableInfo.Column("specialStages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("waypoints", TableInfo.Column("waypoints", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("page", TableInfo.Column("page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("pageTop", TableInfo.Column("pageTop", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("inSpeedZone", TableInfo.Column("inSpeedZone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("speedLimit", TableInfo.Column("speedLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("markedNotes", TableInfo.Column("markedNotes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("tech", TableInfo.Column("tech", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("missedStops", TableInfo.Column("missedStops", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("openSS", TableInfo.Column("openSS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("neutralisationTime", TableInfo.Column("neutralisationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("chronoBeguz", TableInfo.Column("chronoBeguz", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("sysTime", TableInfo.Column("sysTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("chronoPaused", TableInfo.Column("chronoPaused", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("highlights", TableInfo.Column("highlights", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("currentTarget", TableInfo.Column("currentTarget", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("dismissSpeedZone", TableInfo.Column("dismissSpeedZone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("statsTime", TableInfo.Column("statsTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookData.put("statsDistance", TableInfo.Column("statsDistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty because the CREATE statement declares no foreign keys and no
        // indices. An index created only by a migration would therefore make the comparison fail.
        val _foreignKeysRoadbookData: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRoadbookData: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRoadbookData: TableInfo = TableInfo("RoadbookData", _columnsRoadbookData, _foreignKeysRoadbookData, _indicesRoadbookData)
        // Reads the live table description from SQLite through this connection, including its
        // columns, foreign keys and indices, so that it can be compared with the expected one.
        val _existingRoadbookData: TableInfo = read(connection, "RoadbookData")
        // Fails on any difference in column set, type, nullability or key position, and on an
        // extra or missing index or foreign key.
        if (!_infoRoadbookData.equals(_existingRoadbookData)) {
          // The message names the table and its entity class, followed by the expected and found
          // descriptions, so the resulting error shows which part differs. trimMargin strips the
          // leading | markers from each line.
          return RoomOpenDelegate.ValidationResult(false, """
              |RoadbookData(com.evvavel.rds.storage.RoadbookData).
              | Expected:
              |""".trimMargin() + _infoRoadbookData + """
              |
              | Found:
              |""".trimMargin() + _existingRoadbookData)
        }
        // Same procedure for LocalRoadbook, reached only if RoadbookData matched.
        val _columnsLocalRoadbook: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Position 1 makes id the first column of the composite key. Changing the positions would
        // describe a different key from the one createAllTables builds.
        _columnsLocalRoadbook.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Position 2 makes userUid the second key column, matching PRIMARY KEY(`id`, `userUid`) in
        // createAllTables.
        _columnsLocalRoadbook.put("userUid", TableInfo.Column("userUid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("filename", TableInfo.Column("filename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("opens", TableInfo.Column("opens", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("expires", TableInfo.Column("expires", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("bannerUrl", TableInfo.Column("bannerUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("notes2close", TableInfo.Column("notes2close", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("loop", TableInfo.Column("loop", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("categories", TableInfo.Column("categories", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("countryISO2", TableInfo.Column("countryISO2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("distance", TableInfo.Column("distance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("location", TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("locationStart", TableInfo.Column("locationStart", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("locationEnd", TableInfo.Column("locationEnd", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("startLat", TableInfo.Column("startLat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("startLon", TableInfo.Column("startLon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("endLat", TableInfo.Column("endLat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("endLon", TableInfo.Column("endLon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("ter01name", TableInfo.Column("ter01name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("ter01value", TableInfo.Column("ter01value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("ter02name", TableInfo.Column("ter02name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("ter02value", TableInfo.Column("ter02value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("ter03name", TableInfo.Column("ter03name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("ter04value", TableInfo.Column("ter04value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("updated", TableInfo.Column("updated", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("difficulty", TableInfo.Column("difficulty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("navigation", TableInfo.Column("navigation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("autonomy", TableInfo.Column("autonomy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("waypoints", TableInfo.Column("waypoints", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("fitness", TableInfo.Column("fitness", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("seasonality", TableInfo.Column("seasonality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("fitnessPerc", TableInfo.Column("fitnessPerc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("metadataUrl", TableInfo.Column("metadataUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("claim", TableInfo.Column("claim", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("organizerUid", TableInfo.Column("organizerUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("comp", TableInfo.Column("comp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("event", TableInfo.Column("event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("liveTracking", TableInfo.Column("liveTracking", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("liveTrackingInterval", TableInfo.Column("liveTrackingInterval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("liveTrackingBegda", TableInfo.Column("liveTrackingBegda", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("liveTrackingEndda", TableInfo.Column("liveTrackingEndda", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("enforceSpeedLimit", TableInfo.Column("enforceSpeedLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("disableForceOpen", TableInfo.Column("disableForceOpen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("globalSpeedLimit", TableInfo.Column("globalSpeedLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("validateByProximity", TableInfo.Column("validateByProximity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("orgaNumber", TableInfo.Column("orgaNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("downloadThreshold", TableInfo.Column("downloadThreshold", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("sku", TableInfo.Column("sku", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("duration", TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The only REAL column in this table. Numeric values such as distance and coordinates
        // above are stored as TEXT, so they compare and sort as strings, not numbers.
        _columnsLocalRoadbook.put("price", TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("rentalEndda", TableInfo.Column("rentalEndda", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("eventItinerary", TableInfo.Column("eventItinerary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRoadbook.put("ignoreWpts", TableInfo.Column("ignoreWpts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalRoadbook: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalRoadbook: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalRoadbook: TableInfo = TableInfo("LocalRoadbook", _columnsLocalRoadbook, _foreignKeysLocalRoadbook, _indicesLocalRoadbook)
        val _existingLocalRoadbook: TableInfo = read(connection, "LocalRoadbook")
        if (!_infoLocalRoadbook.equals(_existingLocalRoadbook)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |LocalRoadbook(com.evvavel.rds.storage.LocalRoadbook).
              | Expected:
              |""".trimMargin() + _infoLocalRoadbook + """
              |
              | Found:
              |""".trimMargin() + _existingLocalRoadbook)
        }
        // TrackRecording is checked third. Unlike the first two tables, its expected description
        // includes an index.
        val _columnsTrackRecording: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // INTEGER with key position 1 matches the AUTOINCREMENT primary key. SQLite reports it as
        // a single-column key.
        _columnsTrackRecording.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackRecording.put("rbId", TableInfo.Column("rbId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackRecording.put("lat", TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackRecording.put("lon", TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackRecording.put("ts", TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackRecording.put("elevation", TableInfo.Column("elevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackRecording.put("speed", TableInfo.Column("speed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackRecording.put("hdop", TableInfo.Column("hdop", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackRecording.put("speedLimit", TableInfo.Column("speedLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrackRecording: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrackRecording: MutableSet<TableInfo.Index> = mutableSetOf()
        // The expected index must match name, uniqueness (false here), column list and sort order.
        // ASC corresponds to the default order in the CREATE INDEX statement.
        _indicesTrackRecording.add(TableInfo.Index("index_TrackRecording_rbId", false, listOf("rbId"), listOf("ASC")))
        val _infoTrackRecording: TableInfo = TableInfo("TrackRecording", _columnsTrackRecording, _foreignKeysTrackRecording, _indicesTrackRecording)
        val _existingTrackRecording: TableInfo = read(connection, "TrackRecording")
        if (!_infoTrackRecording.equals(_existingTrackRecording)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |TrackRecording(com.evvavel.rds.storage.TrackRecording).
              | Expected:
              |""".trimMargin() + _infoTrackRecording + """
              |
              | Found:
              |""".trimMargin() + _existingTrackRecording)
        }
        // RoadbookResult is checked last, with the same steps and one expected index.
        val _columnsRoadbookResult: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRoadbookResult.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookResult.put("roadbookId", TableInfo.Column("roadbookId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookResult.put("key", TableInfo.Column("key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoadbookResult.put("value", TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRoadbookResult: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRoadbookResult: MutableSet<TableInfo.Index> = mutableSetOf()
        // Must mirror index_RoadbookResult_roadbookId from createAllTables. Dropping the index in
        // a migration would fail validation here.
        _indicesRoadbookResult.add(TableInfo.Index("index_RoadbookResult_roadbookId", false, listOf("roadbookId"), listOf("ASC")))
        val _infoRoadbookResult: TableInfo = TableInfo("RoadbookResult", _columnsRoadbookResult, _foreignKeysRoadbookResult, _indicesRoadbookResult)
        val _existingRoadbookResult: TableInfo = read(connection, "RoadbookResult")
        if (!_infoRoadbookResult.equals(_existingRoadbookResult)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |RoadbookResult(com.evvavel.rds.storage.RoadbookResult).
              | Expected:
              |""".trimMargin() + _infoRoadbookResult + """
              |
              | Found:
              |""".trimMargin() + _existingRoadbookResult)
        }
        // Reached only when all four tables matched their expected descriptions. The null means
        // there is no error message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Lists the tables whose writes notify observers of Room queries. The empty maps mean there are
   * no FTS shadow tables and no views to map back to base tables, and a table left out here would
   * change without observers re-running.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "RoadbookData", "LocalRoadbook", "TrackRecording", "RoadbookResult")
  }

  public override fun clearAllTables() {
    // Deletes every row in the four tables but keeps their structure. The false flag says no
    // foreign keys are in use, which matches the empty foreign-key sets above. Room rejects this
    // call on the main thread.
    super.performClear(false, "RoadbookData", "LocalRoadbook", "TrackRecording", "RoadbookResult")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that any converters supplied to the builder cover what these DAOs need.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(RoadbookDataDao::class, RoadbookDataDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LocalRoadbookDao::class, LocalRoadbookDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TrackRecordingDao::class, TrackRecordingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RoadbookResultDao::class, RoadbookResultDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so Room requires no auto-migration spec instances from the builder.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are generated, so an upgrade to this version must come from migrations or
   * fallback behaviour configured on the builder.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading .value forces the lazy field, so every call on this database instance returns the same
   * DAO object.
   */
  public override fun roadbookDataDao(): RoadbookDataDao = _roadbookDataDao.value

  public override fun localRoadbookDao(): LocalRoadbookDao = _localRoadbookDao.value

  /**
   * Returns the cached DAO for track points, creating it on the first call only.
   */
  public override fun trackRecordingDao(): TrackRecordingDao = _trackRecordingDao.value

  /**
   * Last of the four accessors. Like the others, its DAO stays bound to this database instance for
   * its whole life.
   */
  public override fun roadbookResultDao(): RoadbookResultDao = _roadbookResultDao.value
}
