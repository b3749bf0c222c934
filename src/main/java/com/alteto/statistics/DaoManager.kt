/*
 * Gives access to a single greenDAO database that is opened lazily: the first dao() call creates
 * the helper, then a master on its writable database, then a session. Each is cached until
 * closeDatabase or one of the close methods clears it. After a close, the next dao() rebuilds the
 * chain.
 */
package com.alteto.statistics

import android.app.Application
import com.alteto.statistics.dao.DaoMaster
import com.alteto.statistics.dao.DaoSession
import com.alteto.statistics.dao.EventDao
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.query.QueryBuilder

/**
 * Desc: 数据库管理，单例模式
 */
internal object DaoManager {
    private const val DB_NAME = "statistics.db"

    private lateinit var application: Application

    /**
     * Must run before any dao() call, because the helper getter reads the lateinit application.
     * Without it, that read throws.
     */
    fun init(app: Application, debugMode: Boolean) {
        application = app
        setDebugMode(debugMode)
    }

    private var daoHelper: DaoMaster.DevOpenHelper? = null
        get() {
            if (null == field) {
                field = DaoMaster.DevOpenHelper(application, DB_NAME, null)
            }
            return field
        }

    private var daoMaster: DaoMaster? = null
        get() {
            if (null == field) {
                // Asking for writableDatabase is what actually opens or creates the database file.
                field = DaoMaster(daoHelper!!.writableDatabase)
            }
            return field
        }

    private var daoSession: DaoSession? = null
        get() {
            if (null == field) {
                field = daoMaster!!.newSession()
            }
            return field
        }

    /**
     * 获取相应的Dao对象
     */
    @Synchronized
    fun <DAO : AbstractDao<*, *>> dao(cls: Class<DAO>): DAO {
        // Matching is by simple class name, and only EventDao is served. Any other class throws
        // NullPointerException instead of returning null.
        when {
            cls.simpleName == EventDao::class.java.simpleName -> {
                return daoSession!!.eventDao as DAO
            }
            else -> {
                throw NullPointerException("你要获取的DAO对象不存在！")
            }
        }
    }

    /**
     * 是否打印调试日志
     */
    fun setDebugMode(debug: Boolean) {
        QueryBuilder.LOG_SQL = debug
        QueryBuilder.LOG_VALUES = debug
    }

    /**
     * 关闭数据库
     */
    fun closeDatabase() {
        closeDaoSession()
        closeDaoHelper()
    }

    /**
     * 关闭Dao管理类
     */
    fun closeDaoSession() {
        // The master is kept, so the next dao() opens a new session on the same database.
        daoSession?.clear()
        daoSession = null
    }

    /**
     * 关闭数据库打开类
     */
    fun closeDaoHelper() {
        daoHelper?.close()
        daoHelper = null
        // The master holds the closed database, so it is dropped too and the next dao() opens anew.
        daoMaster = null
    }

}
