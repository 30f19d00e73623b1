/*
 * Implements the subscriber-tab DAO on a Room database. The constructor builds three helpers once:
 * an insert adapter, a delete adapter keyed on site and tab, and a shared delete-by-site
 * statement. The suspend methods then reuse them. Each write runs through CoroutinesRoom.execute
 * inside its own transaction, and that transaction commits only if setTransactionSuccessful is
 * reached. insertAll instead wraps the parent class's implementation in withTransaction. Reads go
 * through rawQuery, which returns a Flow that re-queries when subscriber_tab is invalidated and
 * maps each row with a converter that tolerates missing columns. SelectedGymIdProvider turns the
 * type group id list into a string on writes and back into a list on reads.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity;

import converters.SelectedGymIdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SubscriberTabDao2 extends SubscriberTabDao {
  private final RoomDatabase __db;

  // A single converter instance shared by both binding adapters and the cursor converter, so list
  // encoding and decoding always go through the same object.
  private final SelectedGymIdProvider __selectedGymIdProvider;

  private final EntityInsertionAdapter<SubscriberTabEntity> __insertionAdapterOfSubscriberTabEntity;

  private final EntityDeletionOrUpdateAdapter<SubscriberTabEntity> __deletionAdapterOfSubscriberTabEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteForSite;

  public SubscriberTabDao2(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__selectedGymIdProvider = new SelectedGymIdProvider();
    this.__insertionAdapterOfSubscriberTabEntity = new EntityInsertionAdapter<SubscriberTabEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With OR IGNORE, a row that conflicts with an existing key is skipped rather than
        // replacing the stored row. The bind order below must follow this column list exactly.
        return "INSERT OR IGNORE INTO `subscriber_tab` (`tab_id`,`consumer_mode_name`,`sort_order`,`is_reservation`,`is_enrollment`,`is_appointment`,`type_group_ids`,`tab_data`,`site_id`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SubscriberTabEntity entity) {
        statement.bindLong(1, entity.getTabId());
        if (entity.getConsumerModeName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getConsumerModeName());
        }
        statement.bindLong(3, entity.getSortOrder());
        // Booleans are stored as 1 or 0. When reading back, any nonzero value counts as true.
        final int _tmp = entity.isReservation() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.isEnrollment() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = entity.isAppointment() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        // A null list binds NULL without calling listToString. If listToString itself returns
        // null, the second check also binds NULL instead of passing null to bindString.
        final String _tmp_3;
        if (entity.getTypeGroupIds() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = __selectedGymIdProvider.listToString(entity.getTypeGroupIds());
        }
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_3);
        }
        if (entity.getTabData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTabData());
        }
        // siteId and timestamp are primitives, so they are bound directly with no null check.
        statement.bindLong(9, entity.getSiteId());
        statement.bindLong(10, entity.getTimestamp());
      }
    };
    this.__deletionAdapterOfSubscriberTabEntity = new EntityDeletionOrUpdateAdapter<SubscriberTabEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `subscriber_tab` WHERE `site_id` = ?11 AND `tab_id` = ?12";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SubscriberTabEntity entity) {
        statement.bindLong(1, entity.getTabId());
        if (entity.getConsumerModeName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getConsumerModeName());
        }
        statement.bindLong(3, entity.getSortOrder());
        final int _tmp = entity.isReservation() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.isEnrollment() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = entity.isAppointment() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final String _tmp_3;
        if (entity.getTypeGroupIds() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = __selectedGymIdProvider.listToString(entity.getTypeGroupIds());
        }
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_3);
        }
        if (entity.getTabData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTabData());
        }
        statement.bindLong(9, entity.getSiteId());
        statement.bindLong(10, entity.getTimestamp());
        // Only parameters 11 and 12 appear in the statement; they repeat parameters 9 and 1. Rows
        // are therefore matched by the entity's current site_id and tab_id.
        statement.bindLong(11, entity.getSiteId());
        statement.bindLong(12, entity.getTabId());
      }
    };
    // A single compiled statement shared by deleteForSite calls. Callers must acquire it and later
    // release it.
    this.__preparedStmtOfDeleteForSite = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM subscriber_tab WHERE site_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<? extends SubscriberTabEntity> subscriberTabs,
      final Continuation<? super Unit> $completion) {
    // Whatever the parent class's insertAll does runs inside one database transaction. If it
    // throws, every row it wrote in that call is rolled back.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> SubscriberTabDao2.super.insertAll(subscriberTabs, __cont), $completion);
  }

  @Override
  public Object insert(final SubscriberTabEntity subscriberTab,
      final Continuation<? super Long> $completion) {
    // Passing true marks this as a transactional write, so Room runs it on its transaction
    // executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped, so endTransaction in
        // the finally block rolls back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSubscriberTabEntity.insertAndReturnId(subscriberTab);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final SubscriberTabEntity subscriberTab,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns how many rows were deleted. Because the match is on site_id and tab_id,
          // an entity with no stored counterpart yields 0.
          final Integer _result = __deletionAdapterOfSubscriberTabEntity.handle(subscriberTab);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteForSite(final long siteId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction begins. It is released in the
        // finally block after endTransaction, so it goes back for reuse even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForSite.acquire();
        _stmt.bindLong(1, siteId);
        __db.beginTransaction();
        try {
          // The affected-row count is discarded, so the caller gets Unit whether zero or many rows
          // matched siteId.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteForSite.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  protected Flow<List<SubscriberTabEntity>> rawQuery(final RawSqlQuery rawQuery) {
    // The false flag means the query is not wrapped in a transaction. Listing subscriber_tab makes
    // the Flow emit a fresh list after any write that invalidates that table.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"subscriber_tab"}, new Callable<List<SubscriberTabEntity>>() {
      @Override
      @NonNull
      public List<SubscriberTabEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, rawQuery, false, null);
        try {
          // The list is presized from the cursor's row count. An empty result gives an empty list,
          // never null.
          final List<SubscriberTabEntity> _result = new ArrayList<SubscriberTabEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SubscriberTabEntity _item;
            _item = __entityCursorConverter_comWeldazaFmaCoreDataCacheEntitiesSubscriberTabEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Columns missing from the raw query's result fall back to default values.
  private SubscriberTabEntity __entityCursorConverter_comWeldazaFmaCoreDataCacheEntitiesSubscriberTabEntity(
      @NonNull final Cursor cursor) {
    // getColumnIndex returns -1 for an absent column, and each read below checks for -1 before
    // touching the cursor. For example, a query selecting only tab_id and site_id gives null
    // strings, false flags, a sort order of 0 and a null type group list.
    final int _cursorIndexOfTabId = cursor.getColumnIndex("tab_id");
    final int _cursorIndexOfConsumerModeName = cursor.getColumnIndex("consumer_mode_name");
    final int _cursorIndexOfSortOrder = cursor.getColumnIndex("sort_order");
    final int _cursorIndexOfIsReservation = cursor.getColumnIndex("is_reservation");
    final int _cursorIndexOfIsEnrollment = cursor.getColumnIndex("is_enrollment");
    final int _cursorIndexOfIsAppointment = cursor.getColumnIndex("is_appointment");
    final int _cursorIndexOfTypeGroupIds = cursor.getColumnIndex("type_group_ids");
    final int _cursorIndexOfTabData = cursor.getColumnIndex("tab_data");
    final int _cursorIndexOfSiteId = cursor.getColumnIndex("site_id");
    final int _cursorIndexOfTimestamp = cursor.getColumnIndex("timestamp");
    final int _tmpTabId = _cursorIndexOfTabId == -1 ? 0 : cursor.getInt(_cursorIndexOfTabId);
    final String _tmpConsumerModeName = _cursorIndexOfConsumerModeName == -1 || cursor.isNull(_cursorIndexOfConsumerModeName)
        ? null : cursor.getString(_cursorIndexOfConsumerModeName);
    final int _tmpSortOrder = _cursorIndexOfSortOrder == -1 ? 0 : cursor.getInt(_cursorIndexOfSortOrder);
    // The boolean is true only when the column exists and holds a nonzero value. A stored 2 reads
    // as true, while a stored 0 or a missing column reads as false.
    final boolean _tmpIsReservation = _cursorIndexOfIsReservation != -1 && cursor.getInt(_cursorIndexOfIsReservation) != 0;
    final boolean _tmpIsEnrollment = _cursorIndexOfIsEnrollment != -1 && cursor.getInt(_cursorIndexOfIsEnrollment) != 0;
    final boolean _tmpIsAppointment = _cursorIndexOfIsAppointment != -1 && cursor.getInt(_cursorIndexOfIsAppointment) != 0;
    final List<Integer> _tmpTypeGroupIds;
    // An absent column yields null without calling the converter. A column that is present but
    // NULL still calls stringToList with null, and whatever that returns is used.
    if (_cursorIndexOfTypeGroupIds == -1) {
      _tmpTypeGroupIds = null;
    } else {
      final String _tmp = cursor.isNull(_cursorIndexOfTypeGroupIds) ? null : cursor.getString(_cursorIndexOfTypeGroupIds);
      _tmpTypeGroupIds = __selectedGymIdProvider.stringToList(_tmp);
    }
    final String _tmpTabData = _cursorIndexOfTabData != -1 && !cursor.isNull(_cursorIndexOfTabData)
        ? cursor.getString(_cursorIndexOfTabData) : null;
    final long _tmpSiteId = _cursorIndexOfSiteId == -1 ? 0L : cursor.getLong(_cursorIndexOfSiteId);
    final SubscriberTabEntity _entity = new SubscriberTabEntity(_tmpTabId, _tmpConsumerModeName, _tmpSortOrder,
        _tmpIsReservation, _tmpIsEnrollment, _tmpIsAppointment, _tmpTypeGroupIds, _tmpTabData, _tmpSiteId);
    // The timestamp is not a constructor argument. When the column is absent, the entity keeps
    // whatever timestamp its constructor assigns.
    if (_cursorIndexOfTimestamp != -1) {
      _entity.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
    }
    return _entity;
  }

  // An empty list means the database builder need not supply any converter instances for this DAO.
  // Its converter is created directly in the constructor.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
