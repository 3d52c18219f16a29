/*
 * Opens one greenDAO-backed SQLite database named after the current user id and wraps insert,
 * query, update and delete calls for testing results and push messages. getInstance builds the
 * shared instance lazily. The constructor opens a writable database, wraps it in a DaoMaster and a
 * session, and caches the two DAOs that every method goes through. Read queries and the
 * push-message delete lock on the DAO they use.
 */
package cn.talvizo.jxb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.talvizo.jxb.DaoMaster;
import cn.talvizo.jxb.DaoSession;
import cn.talvizo.jxb.PushMsg;
import cn.talvizo.jxb.PushMsgDao;
import cn.talvizo.jxb.TestingResult;
import cn.talvizo.jxb.TestingResultDao;
import cn.talvizo.jxb.TalvizoContext;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Date;
import java.util.List;

public class DatabaseManager{

	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private final TestingResultDao testingResultDao;
	private final PushMsgDao pushMsgDao;
	/**
	 * Shared instance, built by getInstance and cleared by close.
	 */
	private static DatabaseManager instance;

	private DatabaseManager(Context context){
		// The user id is passed as the database name, so each user id gets its own file, and the
		// id must already be set when the instance is first built.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, TalvizoContext.getInstance().getUserId(), null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		testingResultDao = daoSession.getTestingResultDao();
		pushMsgDao = daoSession.getPushMsgDao();
	}

	/**
	 * The context is only used when no instance exists yet. Later calls return the cached instance
	 * and ignore it. The second null check inside the lock stops two racing threads from both
	 * building one.
	 */
	public static DatabaseManager getInstance(Context context){
		if(instance == null){
			synchronized(DatabaseManager.class){
				if(instance == null){
					instance = new DatabaseManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Closes the database and clears the cached instance, so the next getInstance opens the
	 * database again under the then-current user id.
	 */
	public void close(){
		db.close();
		instance = null;
	}

	/**
	 * A null argument is skipped silently rather than inserted.
	 */
	public void insertTestingResult(TestingResult testingResult){
		if(testingResult != null){
			testingResultDao.insert(testingResult);
		}
	}

	/**
	 * Sorting newest-first with limit 1 gives a list of at most one row, or an empty list when the
	 * type has no rows. testType is spliced into the SQL as a plain integer.
	 */
	public List<TestingResult> getLastTestingResult(int testType){
		synchronized (testingResultDao){
			return testingResultDao.queryBuilder().where(
					new WhereCondition.StringCondition("test_type = " + testType))
					.orderDesc(TestingResultDao.Properties.TestingTime).limit(1).list();
		}

	}

	public List<TestingResult> getAllTestingResult(){
		synchronized (testingResultDao){
			return testingResultDao.loadAll();
		}

	}

	/**
	 * Selects the same rows as getNonUploadedData, through the IsUpload property instead of a raw
	 * column condition.
	 */
	public List<TestingResult> getNonUpdateTestingResult(){
		synchronized (testingResultDao){
			return testingResultDao.queryBuilder().where(
					TestingResultDao.Properties.IsUpload.eq(false)).list();
		}

	}

	/**
	 * SQL BETWEEN includes rows exactly at startTime or endTime.
	 */
	public List<TestingResult> getTestingResultByTime(Date startTime, Date endTime){
		synchronized (testingResultDao){
			return testingResultDao.queryBuilder().where(
					TestingResultDao.Properties.TestingTime.between(startTime,endTime)).list();
		}
	}

	public void updateTestingResult(TestingResult testingResult){
		testingResultDao.update(testingResult);
	}

	public void deleteTestingResult(TestingResult testingResult){
		testingResultDao.delete(testingResult);
	}

	/**
	 * updateInTx writes the whole list in a single transaction.
	 */
	public void updateTestingResult(List<TestingResult> testingResults) {
		testingResultDao.updateInTx(testingResults);
	}

	/**
	 * The newest count rows of the type whose testing time is at or before offset (in ms).
	 */
	public List<TestingResult> getTestingData(int testType,final long offset,final int count){
		synchronized (testingResultDao){
			// The descending sort is appended inside the raw condition string. The limit then
			// keeps the newest count rows.
			final Query<TestingResult> query = testingResultDao.queryBuilder().where(
					TestingResultDao.Properties.TestingTime.le(new Date(offset)),
					new WhereCondition.StringCondition("test_type = "+testType+
							" ORDER BY testing_time DESC")).limit(count).build();
			return query.list();
		}

	}

	public List<TestingResult> getNonUploadedData(){
		synchronized (testingResultDao){
			final Query<TestingResult> query = testingResultDao.queryBuilder().where(
					new WhereCondition.StringCondition("IS_UPLOAD = 0")).build();
			return query.list();
		}

	}


	public void insertPushMsg(PushMsg pushMsg){
		if(pushMsg != null){
			pushMsgDao.insert(pushMsg);
		}
	}
	public List<PushMsg> getAllPushMsg(){
		synchronized (pushMsgDao){
			return pushMsgDao.queryBuilder().orderDesc(PushMsgDao.Properties.Time).list();
		}

	}

	public void deleteAllPushMsg(){
		synchronized (pushMsgDao){
			pushMsgDao.deleteAll();
		}

	}


}
