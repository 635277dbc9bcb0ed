/*
 * Room data access for LocalRoadbook rows, built on three prepared-statement adapters created once
 * in init: an INSERT OR REPLACE over all 56 columns, a DELETE matched on id and userUid, and an
 * UPDATE OR ABORT that sets every column and matches on the same pair. Each public DAO call goes
 * through Room's performBlocking with the database. Writes run as non-read-only transactional work
 * and reads run read-only without a transaction, each handing over a RoadbookDaoAction or
 * RoadbookQuery object. The companion's static performInsert and performUpdate expose the private
 * adapters, given the DAO instance and an open connection. The single-roadbook lookup is answered
 * in memory from the per-user list.
 */
package com.evvavel.rds.storage

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements LocalRoadbookDao on a RoomDatabase; the unchecked-cast suppression covers the casts
 * of performBlocking results to List<LocalRoadbook> in the two list queries.
 */
@Suppress("UNCHECKED_CAST")
public class LocalRoadbookDao_Impl(
  __db: RoomDatabase,
) : LocalRoadbookDao {
  /**
   * Database handle passed to every performBlocking call; assigned in init from the constructor
   * argument of the same name.
   */
  private val __db: RoomDatabase

  /**
   * With INSERT OR REPLACE, a new row that collides with an existing one under a uniqueness
   * constraint replaces that row instead of failing.
   */
  private val __insertAdapterOfLocalRoadbook: EntityInsertAdapter<LocalRoadbook>

  private val __deleteAdapterOfLocalRoadbook: EntityDeleteOrUpdateAdapter<LocalRoadbook>

  /**
   * Under UPDATE OR ABORT a constraint violation aborts that statement with an error, while a
   * roadbook whose id and userUid match no row changes zero rows without any error.
   */
  private val __updateAdapterOfLocalRoadbook: EntityDeleteOrUpdateAdapter<LocalRoadbook>

  /**
   * All four fields are vals without initializers, so each must be assigned exactly once here; the
   * adapters only carry query text and binding code, so building them touches no database.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfLocalRoadbook = object : EntityInsertAdapter<LocalRoadbook>() {
      // The column list and the 56 placeholders must stay in step with the bind positions below:
      // adding a column means a new name here, one more ?, and one more bound position, or values
      // land in the wrong columns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `LocalRoadbook` (`id`,`userUid`,`name`,`filename`,`opens`,`expires`,`bannerUrl`,`notes2close`,`loop`,`categories`,`countryISO2`,`distance`,`location`,`locationStart`,`locationEnd`,`startLat`,`startLon`,`endLat`,`endLon`,`ter01name`,`ter01value`,`ter02name`,`ter02value`,`ter03name`,`ter04value`,`updated`,`description`,`difficulty`,`navigation`,`autonomy`,`waypoints`,`fitness`,`seasonality`,`fitnessPerc`,`metadataUrl`,`claim`,`organizerUid`,`comp`,`event`,`liveTracking`,`liveTrackingInterval`,`liveTrackingBegda`,`liveTrackingEndda`,`status`,`enforceSpeedLimit`,`disableForceOpen`,`globalSpeedLimit`,`validateByProximity`,`orgaNumber`,`downloadThreshold`,`sku`,`duration`,`price`,`rentalEndda`,`eventItinerary`,`ignoreWpts`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds every parameter by its 1-based position in the INSERT text, from 1 for id up to 56
      // for ignoreWpts.
      protected override fun bind(statement: SQLiteStatement, entity: LocalRoadbook) {
        statement.y(1, entity.id)
        statement.y(2, entity.userUid)
        statement.y(3, entity.name)
        statement.y(4, entity.filename)
        statement.d(5, entity.opens)
        statement.d(6, entity.expires)
        statement.y(7, entity.bannerUrl)
        statement.d(8, entity.notes2close)
        // Boolean fields go in as 0 or 1: loop = true gives _tmp = 1, bound as 1L at position 9;
        // the same pattern repeats for comp, liveTracking, enforceSpeedLimit, disableForceOpen,
        // validateByProximity and ignoreWpts.
        val _tmp: Int = if (entity.loop) 1 else 0
        statement.d(9, _tmp.toLong())
        statement.y(10, entity.categories)
        statement.y(11, entity.countryISO2)
        statement.y(12, entity.distance)
        statement.y(13, entity.location)
        statement.y(14, entity.locationStart)
        statement.y(15, entity.locationEnd)
        statement.y(16, entity.startLat)
        statement.y(17, entity.startLon)
        statement.y(18, entity.endLat)
        statement.y(19, entity.endLon)
        statement.y(20, entity.ter01name)
        statement.y(21, entity.ter01value)
        statement.y(22, entity.ter02name)
        statement.y(23, entity.ter02value)
        statement.y(24, entity.ter03name)
        statement.y(25, entity.ter03value)
        statement.y(26, entity.updated)
        statement.y(27, entity.description)
        statement.y(28, entity.difficulty)
        statement.y(29, entity.navigation)
        statement.y(30, entity.autonomy)
        statement.y(31, entity.waypoints)
        statement.y(32, entity.fitness)
        statement.y(33, entity.seasonality)
        statement.y(34, entity.fitnessPerc)
        statement.y(35, entity.metadataUrl)
        statement.y(36, entity.claim)
        statement.y(37, entity.organizerUid)
        val _tmp_1: Int = if (entity.comp) 1 else 0
        statement.d(38, _tmp_1.toLong())
        statement.y(39, entity.event)
        val _tmp_2: Int = if (entity.liveTracking) 1 else 0
        statement.d(40, _tmp_2.toLong())
        statement.d(41, entity.liveTrackingInterval)
        statement.d(42, entity.liveTrackingBegda)
        statement.d(43, entity.liveTrackingEndda)
        statement.y(44, entity.status)
        val _tmp_3: Int = if (entity.enforceSpeedLimit) 1 else 0
        statement.d(45, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.disableForceOpen) 1 else 0
        statement.d(46, _tmp_4.toLong())
        statement.d(47, entity.globalSpeedLimit)
        val _tmp_5: Int = if (entity.validateByProximity) 1 else 0
        statement.d(48, _tmp_5.toLong())
        statement.y(49, entity.orgaNumber)
        statement.d(50, entity.downloadThreshold)
        statement.y(51, entity.sku)
        statement.d(52, entity.duration)
        statement.a(53, entity.price)
        statement.d(54, entity.rentalEndda)
        statement.y(55, entity.eventItinerary)
        val _tmp_6: Int = if (entity.ignoreWpts) 1 else 0
        statement.d(56, _tmp_6.toLong())
      }
    }
    this.__deleteAdapterOfLocalRoadbook = object : EntityDeleteOrUpdateAdapter<LocalRoadbook>() {
      // A row is matched only when both id and userUid agree, so a roadbook with the right id but
      // a different userUid is left in place.
      protected override fun createQuery(): String = "DELETE FROM `LocalRoadbook` WHERE `id` = ? AND `userUid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LocalRoadbook) {
        statement.y(1, entity.id)
        statement.y(2, entity.userUid)
      }
    }
    this.__updateAdapterOfLocalRoadbook = object : EntityDeleteOrUpdateAdapter<LocalRoadbook>() {
      // The WHERE clause takes the same id and userUid as the SET list, so an update cannot move a
      // row to a new key; it rewrites every column of the row found under the entity's current
      // key.
      protected override fun createQuery(): String = "UPDATE OR ABORT `LocalRoadbook` SET `id` = ?,`userUid` = ?,`name` = ?,`filename` = ?,`opens` = ?,`expires` = ?,`bannerUrl` = ?,`notes2close` = ?,`loop` = ?,`categories` = ?,`countryISO2` = ?,`distance` = ?,`location` = ?,`locationStart` = ?,`locationEnd` = ?,`startLat` = ?,`startLon` = ?,`endLat` = ?,`endLon` = ?,`ter01name` = ?,`ter01value` = ?,`ter02name` = ?,`ter02value` = ?,`ter03name` = ?,`ter04value` = ?,`updated` = ?,`description` = ?,`difficulty` = ?,`navigation` = ?,`autonomy` = ?,`waypoints` = ?,`fitness` = ?,`seasonality` = ?,`fitnessPerc` = ?,`metadataUrl` = ?,`claim` = ?,`organizerUid` = ?,`comp` = ?,`event` = ?,`liveTracking` = ?,`liveTrackingInterval` = ?,`liveTrackingBegda` = ?,`liveTrackingEndda` = ?,`status` = ?,`enforceSpeedLimit` = ?,`disableForceOpen` = ?,`globalSpeedLimit` = ?,`validateByProximity` = ?,`orgaNumber` = ?,`downloadThreshold` = ?,`sku` = ?,`duration` = ?,`price` = ?,`rentalEndda` = ?,`eventItinerary` = ?,`ignoreWpts` = ? WHERE `id` = ? AND `userUid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LocalRoadbook) {
        statement.y(1, entity.id)
        statement.y(2, entity.userUid)
        statement.y(3, entity.name)
        statement.y(4, entity.filename)
        statement.d(5, entity.opens)
        statement.d(6, entity.expires)
        statement.y(7, entity.bannerUrl)
        statement.d(8, entity.notes2close)
        val _tmp: Int = if (entity.loop) 1 else 0
        statement.d(9, _tmp.toLong())
        statement.y(10, entity.categories)
        statement.y(11, entity.countryISO2)
        statement.y(12, entity.distance)
        statement.y(13, entity.location)
        statement.y(14, entity.locationStart)
        statement.y(15, entity.locationEnd)
        statement.y(16, entity.startLat)
        statement.y(17, entity.startLon)
        statement.y(18, entity.endLat)
        statement.y(19, entity.endLon)
        statement.y(20, entity.ter01name)
        statement.y(21, entity.ter01value)
        statement.y(22, entity.ter02name)
        statement.y(23, entity.ter02value)
        statement.y(24, entity.ter03name)
        statement.y(25, entity.ter03value)
        statement.y(26, entity.updated)
        statement.y(27, entity.description)
        statement.y(28, entity.difficulty)
        statement.y(29, entity.navigation)
        statement.y(30, entity.autonomy)
        statement.y(31, entity.waypoints)
        statement.y(32, entity.fitness)
        statement.y(33, entity.seasonality)
        statement.y(34, entity.fitnessPerc)
        statement.y(35, entity.metadataUrl)
        statement.y(36, entity.claim)
        statement.y(37, entity.organizerUid)
        val _tmp_1: Int = if (entity.comp) 1 else 0
        statement.d(38, _tmp_1.toLong())
        statement.y(39, entity.event)
        val _tmp_2: Int = if (entity.liveTracking) 1 else 0
        statement.d(40, _tmp_2.toLong())
        statement.d(41, entity.liveTrackingInterval)
        statement.d(42, entity.liveTrackingBegda)
        statement.d(43, entity.liveTrackingEndda)
        statement.y(44, entity.status)
        val _tmp_3: Int = if (entity.enforceSpeedLimit) 1 else 0
        statement.d(45, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.disableForceOpen) 1 else 0
        statement.d(46, _tmp_4.toLong())
        statement.d(47, entity.globalSpeedLimit)
        val _tmp_5: Int = if (entity.validateByProximity) 1 else 0
        statement.d(48, _tmp_5.toLong())
        statement.y(49, entity.orgaNumber)
        statement.d(50, entity.downloadThreshold)
        statement.y(51, entity.sku)
        statement.d(52, entity.duration)
        statement.a(53, entity.price)
        statement.d(54, entity.rentalEndda)
        statement.y(55, entity.eventItinerary)
        val _tmp_6: Int = if (entity.ignoreWpts) 1 else 0
        statement.d(56, _tmp_6.toLong())
        // Positions 57 and 58 fill the WHERE clause after the 56 SET values, taking the key from
        // the same entity as positions 1 and 2; for example id r1 with userUid u1 touches only the
        // row stored under r1 and u1.
        statement.y(57, entity.id)
        statement.y(58, entity.userUid)
      }
    }
  }

  /**
   * Every write call passes false and true to performBlocking. Every read call passes true and
   * false.
   */
  public override fun insert(vararg roadbooks: LocalRoadbook) {
    // With isReadOnly false and inTransaction true, several roadbooks passed together are written
    // in one transaction, so an exception part way rolls back the earlier rows too. Insert and
    // update differ only in the trailing 0 or 1 given to RoadbookDaoAction.
    performBlocking(__db, false, true, RoadbookDaoAction(this, roadbooks, 0))
  }

  public override fun deleteByUserUid(userUid: String) {
    // Runs as a write transaction like insert; it shares RoadbookQuery with the two lookups below,
    // and only the trailing integer (0 here, 2 and 1 there) tells the three calls apart.
    performBlocking(__db, false, true, RoadbookQuery(userUid, 0))
  }

  /**
   * Read-only with no surrounding transaction; the result is cast to List<LocalRoadbook>, and
   * findByIdAndUserUid builds on this list.
   */
  public override fun findAllByUserUid(userUid: String): List<LocalRoadbook> = performBlocking(__db, true, false, RoadbookQuery(userUid, 2)) as List<LocalRoadbook>

  public override fun update(vararg roadbooks: LocalRoadbook) {
    performBlocking(__db, false, true, RoadbookDaoAction(this, roadbooks, 1))
  }

  /**
   * Loads every roadbook of the user and returns the first whose id equals the argument, so its
   * cost grows with that user's list. The result is null when the user has no rows or none carries
   * that id: ids [a, b] searched for c gives null.
   */
  public override fun findByIdAndUserUid(id: String, userUid: String): LocalRoadbook? = findAllByUserUid(userUid).firstOrNull { it.id == id }

  /**
   * Same read-only, non-transactional path as findAllByUserUid, differing only in the integer 1
   * given to RoadbookQuery.
   */
  public override fun findAllByOrganizerUid(userUid: String): List<LocalRoadbook> = performBlocking(__db, true, false, RoadbookQuery(userUid, 1)) as List<LocalRoadbook>

  /**
   * Helpers in the companion can read the private adapter fields of the instance they receive,
   * which code outside the class cannot.
   */
  public companion object {
    // Updates each non-null roadbook in turn, reading the changed row count after every step
    @JvmStatic
    public fun performUpdate(impl: LocalRoadbookDao_Impl, roadbooks: Array<out LocalRoadbook?>, _connection: SQLiteConnection) {
      // The changed-row total that handleMultiple returns is not used, so a roadbook whose key
      // matches no row passes without notice.
      val adapter = impl.__updateAdapterOfLocalRoadbook
      adapter.handleMultiple(_connection, roadbooks)
    }

    // Hands the whole array to the insert adapter on the caller's connection; under INSERT OR
    // REPLACE an existing row under the same key is overwritten rather than raising an error.
    @JvmStatic
    public fun performInsert(impl: LocalRoadbookDao_Impl, roadbooks: Array<out LocalRoadbook?>, _connection: SQLiteConnection) {
      impl.__insertAdapterOfLocalRoadbook.insert(_connection, roadbooks)
    }

    // Empty: this DAO names no Room type converters that the database has to supply.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
