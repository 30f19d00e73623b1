/*
 * Implements the DAO for user_business_link rows, which are mapped to FamilyAccountEntity. The
 * constructor builds an insert adapter, a delete adapter keyed on cache_id and a shared delete-all
 * statement. insert and delete each run in their own transactional write through
 * CoroutinesRoom.execute, rolling back if the adapter throws. findLink is a one-shot, cancellable
 * read by id and site that returns the first matching row or null.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.FamilyAccountEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserBusinessLinkDao2 extends UserBusinessLinkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FamilyAccountEntity> __insertionAdapterOfFamilyAccountEntity;

  private final EntityDeletionOrUpdateAdapter<FamilyAccountEntity> __deletionAdapterOfFamilyAccountEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserBusinessLinkDao2(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFamilyAccountEntity = new EntityInsertionAdapter<FamilyAccountEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column list includes cache_id, so the entity's own cache id is stored as given. OR
        // IGNORE skips a conflicting row instead of overwriting it.
        return "INSERT OR IGNORE INTO `user_business_link` (`cache_id`,`id`,`client_id`,`site_id`,`timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FamilyAccountEntity entity) {
        // Each of the three string fields binds NULL when its getter returns null. siteId and
        // timestamp are primitives and are bound directly.
        if (entity.getCacheId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCacheId());
        }
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getId());
        }
        if (entity.getClientId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getClientId());
        }
        statement.bindLong(4, entity.getSiteId());
        statement.bindLong(5, entity.getTimestamp());
      }
    };
    this.__deletionAdapterOfFamilyAccountEntity = new EntityDeletionOrUpdateAdapter<FamilyAccountEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `user_business_link` WHERE `cache_id` = ?6";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FamilyAccountEntity entity) {
        if (entity.getCacheId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCacheId());
        }
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getId());
        }
        if (entity.getClientId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getClientId());
        }
        statement.bindLong(4, entity.getSiteId());
        statement.bindLong(5, entity.getTimestamp());
        // Parameter 6, the only one in the statement, is the WHERE key. A null cache_id binds NULL,
        // and cache_id = NULL is never true in SQL, so such an entity deletes no row.
        if (entity.getCacheId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCacheId());
        }
      }
    };
    // This statement takes no parameters and removes every row in the table, whatever its site.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM user_business_link";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final FamilyAccountEntity family,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The id returned comes from the adapter's insert. The explicit transaction rolls back
          // if the insert throws.
          final Long _result = __insertionAdapterOfFamilyAccountEntity.insertAndReturnId(family);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final FamilyAccountEntity link,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows removed, which is 0 when no stored row has this
          // cache_id.
          final Integer _result = __deletionAdapterOfFamilyAccountEntity.handle(link);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object findLink(final String id, final long siteId,
      final Continuation<? super FamilyAccountEntity> $completion) {
    // The query is acquired outside the callable with room for 2 arguments. It is released in the
    // callable's finally block after the cursor closes, so each findLink call uses its own
    // statement once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_business_link WHERE id = ? AND site_id = ?", 2);
    // A null id binds NULL, and id = NULL never matches in SQL, so findLink then returns null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    _statement.bindLong(2, siteId);
    // The signal is passed to execute, so cancelling the calling coroutine can abort the running
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FamilyAccountEntity>() {
      @Override
      public FamilyAccountEntity call() throws Exception {
        FamilyAccountEntity _result = null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Unlike a tolerant lookup, getColumnIndexOrThrow fails if SELECT * lacks any of the
          // five columns. It throws rather than filling in a default.
          final int _cursorIndexOfCacheId = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
          final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Only the first row is read. With no rows the result stays null, and with several rows
          // sharing id and site, which one is returned is undefined because the query has no ORDER
          // BY.
          if (_cursor.moveToFirst()) {
            final String _tmpCacheId = _cursor.isNull(_cursorIndexOfCacheId) ? null : _cursor.getString(_cursorIndexOfCacheId);
            final String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
            final String _tmpClientId = _cursor.isNull(_cursorIndexOfClientId) ? null : _cursor.getString(_cursorIndexOfClientId);
            final long _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
            _result = new FamilyAccountEntity(_tmpCacheId, _tmpId, _tmpClientId, _tmpSiteId);
            // The timestamp is not a constructor argument, so it is copied onto the entity after
            // construction.
            _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
          }
        } finally {
          _cursor.close();
          _statement.release();
        }
        return _result;
      }
    }, $completion);
  }

  // An empty list means this DAO requires no externally supplied type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
