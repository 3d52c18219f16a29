/*
 * Holds one DAO for each of the two entities, TestingResult and PushMsg, built over the given
 * database and identity scope type, and registers them so the session can route work by entity
 * class.
 */
package cn.talvizo.jxb;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig testingResultDaoConfig;

    private final DaoConfig pushMsgDaoConfig;

    private final TestingResultDao testingResultDao;
    private final PushMsgDao pushMsgDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned before its identity scope is set, so this session gets its own
        // cache while the shared map stays as passed.
        testingResultDaoConfig = daoConfigMap.get(TestingResultDao.class).clone();
        testingResultDaoConfig.initIdentityScope(type);

        pushMsgDaoConfig = daoConfigMap.get(PushMsgDao.class).clone();
        pushMsgDaoConfig.initIdentityScope(type);

        testingResultDao = new TestingResultDao(testingResultDaoConfig, this);
        pushMsgDao = new PushMsgDao(pushMsgDaoConfig, this);

        registerDao(TestingResult.class, testingResultDao);
        registerDao(PushMsg.class, pushMsgDao);
    }
    
    /**
     * Empties both identity caches, so later reads load entities from the database again.
     */
    public void clear() {
        testingResultDaoConfig.getIdentityScope().clear();
        pushMsgDaoConfig.getIdentityScope().clear();
    }

    public TestingResultDao getTestingResultDao() {
        return testingResultDao;
    }

    public PushMsgDao getPushMsgDao() {
        return pushMsgDao;
    }

}
