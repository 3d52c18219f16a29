/*
 * Maps TestingResult objects to rows of the TESTING_RESULT table for greenDAO. Column position
 * ties the Properties ordinals, the CREATE TABLE order, the 1-based bindings in bindValues and the
 * cursor offsets in both readEntity methods together, so a reordered column must change in all
 * four. Two fields need conversion both ways: the Date travels as epoch milliseconds and the
 * Boolean as 0 or 1. After an insert binds the values, updateKeyAfterInsert stores the new row id
 * in the entity.
 */
package cn.talvizo.jxb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "TESTING_RESULT".
 */
public class TestingResultDao extends AbstractDao<TestingResult, Long> {

    public static final String TABLENAME = "TESTING_RESULT";

    /**
     * Properties of entity TestingResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The Date is stored as its epoch milliseconds in an INTEGER column.
         */
        public final static Property TestingTime = new Property(1, Date.class, "testingTime", false, "TESTING_TIME");
        public final static Property SimpleTestingTime = new Property(2, String.class, "simpleTestingTime", false, "SIMPLE_TESTING_TIME");
        public final static Property TestType = new Property(3, Integer.class, "testType", false, "TEST_TYPE");
        /**
         * Stored as INTEGER 0 or 1.
         */
        public final static Property IsUpload = new Property(4, Boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property Data = new Property(5, String.class, "data", false, "DATA");
    }

    public TestingResultDao(DaoConfig config) {
        super(config);
    }

    public TestingResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TESTING_TIME is UNIQUE, so inserting a second result with the same timestamp, to the
        // millisecond, fails with a constraint error. Rows with a NULL time are exempt, because
        // SQLite treats NULLs as distinct.
        db.execSQL("CREATE TABLE " + constraint + "\"TESTING_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TESTING_TIME\" INTEGER UNIQUE ," + // 1: testingTime
                "\"SIMPLE_TESTING_TIME\" TEXT," + // 2: simpleTestingTime
                "\"TEST_TYPE\" INTEGER," + // 3: testType
                "\"IS_UPLOAD\" INTEGER," + // 4: isUpload
                "\"DATA\" TEXT);"); // 5: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TESTING_RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TestingResult entity) {
        // The statement is reused and null fields are left unbound, so clearing keeps the previous
        // entity's values from leaking into this row; cleared parameters bind as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Date testingTime = entity.getTestingTime();
        if (testingTime != null) {
            // A Date 1500 ms past the epoch is bound as 1500, and readEntity rebuilds it with new
            // Date(1500).
            stmt.bindLong(2, testingTime.getTime());
        }

        String simpleTestingTime = entity.getSimpleTestingTime();
        if (simpleTestingTime != null) {
            stmt.bindString(3, simpleTestingTime);
        }

        Integer testType = entity.getTestType();
        if (testType != null) {
            // The Integer is widened and bound as a long; readEntity narrows it back with getInt.
            stmt.bindLong(4, testType);
        }

        Boolean isUpload = entity.getIsUpload();
        if (isUpload != null) {
            // true is stored as 1 and false as 0; reading maps any nonzero value back to true.
            stmt.bindLong(5, isUpload ? 1L : 0L);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(6, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which is nonzero when they
        // follow other columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TestingResult readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before conversion, so a NULL time or flag stays null
        // instead of becoming the epoch or false.
        TestingResult entity = new TestingResult( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // testingTime
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // simpleTestingTime
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // testType
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isUpload
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TestingResult entity, int offset) {
        // Refills an existing object in place, with the same offsets and conversions as the
        // constructing readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTestingTime(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setSimpleTestingTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTestType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsUpload(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(TestingResult entity, long rowId) {
        // An entity inserted with a null id afterwards carries the id SQLite assigned, so later
        // updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TestingResult entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
