/*
 * Stores analytics events in a local greenDAO table and hands batches of them to a push task class
 * supplied by the bridge. init must run first: it sets the application, initialises DaoManager,
 * clears stale locks, and then calls updateConfig, which stores the bridge and pushes every
 * unlocked event. Each onEvent overload ends in saving an Event, followed by checkCountPush, which
 * lets the bridge decide from the pending and failed counts whether to push. A push locks rows
 * before sending them; success deletes the rows, while failure unlocks them and flags them for
 * retry.
 */
package com.alteto.statistics

import android.app.Application
import android.content.Context
import com.alteto.statistics.dao.EventDao
import com.alteto.statistics.entry.Event
import com.alteto.statistics.utils.LogUtils
import java.util.UUID

class Statistics private constructor(){
    init {
        // Throwing here blocks instantiation even when the private constructor is reached by
        // reflection; all use goes through the companion.
        throw Error("不能实例化该类！")
    }

    companion object {
        val TAG = Statistics::class.java.simpleName
        /**
         * Reading application or bridge before init has assigned them throws
         * UninitializedPropertyAccessException.
         */
        lateinit var application: Application
        lateinit var bridge: IBridge

        fun init(app: Application, bridge: IBridge) {
            application = app
            // The bridge parameter shadows the field here, because the field is assigned only
            // later in updateConfig.
            DaoManager.init(app, bridge.debugMode)
            // At start no push is in flight, so events still locked were left by a process that
            // ended mid-push: they are unlocked here, and pushAll sends them again.
            val dao = DaoManager.dao(EventDao::class.java)
            dao.updateInTx(dao.queryBuilder().where(EventDao.Properties.Locked.eq(true)).list().onEach { it.locked = false })
            updateConfig(bridge)
        }

        /**
         *  [bridge]配置更新。如数据上报地址等信息更改，可通过此方法将最新配置更新进来
         */
        fun updateConfig(bridge: IBridge) {
            this.bridge = bridge
            LogUtils.enable = bridge.debugMode
            DaoManager.init(application, bridge.debugMode)//初始化数据库
            pushAll()
        }

        /**
         * 上报事件，单个 key-value 作为事件数据
         */
        fun onEvent(ctx: Context, type: EventType, key: String, value: String) {
            val map = HashMap<String, String>().apply {
                put(key, value)
            }
            onEvent(ctx, type, map)
        }

        fun onEvent(ctx: Context, type: EventType, data: Map<String, String>) {
            // UNKNOWN events are dropped without being stored or logged.
            if (type == EventType.UNKNOWN) {
                return
            }
            onEvent(ctx, type.field, data)
        }

        /**
         * 上报事件，单个 key-value 作为事件数据
         */
        fun onEvent(ctx: Context, type: String, key: String, value: String) {
            val map = HashMap<String, String>().apply {
                put(key, value)
            }
            onEvent(ctx, type, map)
        }

        fun onEvent(ctx: Context, type: String, data: Map<String, String>) {
            val event = Event().apply {
                this.type = type
                // The map is copied, so later changes by the caller do not alter the stored event.
                this.data = HashMap(data)
                this.timestamp = System.currentTimeMillis()
                // changeParams tags the event with the bridge's current params, and checkCountPush
                // filters on this tag.
                this.changeParams = bridge.getPushChangeParams()
            }
            onEvent(ctx, event)
        }

        /**
         * 完全自定义event 。允许上报未完全定义好的事件。一般不要使用这种方式
         */
        fun onEvent(ctx: Context, event: Event) {
            // A uuid the caller already set is kept; only a null or blank one is replaced.
            if (event.uuid.isNullOrBlank()) {
                event.uuid = UUID.randomUUID().toString()
            }
            val dao = DaoManager.dao(EventDao::class.java)
            dao.save(event)
            checkCountPush()
        }

        fun checkCountPush() {
            val dao = DaoManager.dao(EventDao::class.java)
            val group = bridge.mapToString(bridge.getPushChangeParams())
            //统计未上报栏位
            val queryBuilder = dao.queryBuilder()
                    .where(EventDao.Properties.PushFailed.eq(false), EventDao.Properties.Locked.eq(false))
            // When the params string is blank, the group filter is skipped and events from every
            // group are counted.
            if (!group.isBlank()) {
                queryBuilder.where(EventDao.Properties.ChangeParams.eq(group))
            }
            val list = queryBuilder.list()
            //统计上报失败栏位
            val failQueryBuilder = dao.queryBuilder()
                    .where(EventDao.Properties.PushFailed.eq(true), EventDao.Properties.Locked.eq(false))
            if (!group.isBlank()) {
                failQueryBuilder.where(EventDao.Properties.ChangeParams.eq(group))
            }
            val failList = failQueryBuilder.list()
            // The bridge decides from the two counts alone; for example, with 3 pending and 1
            // failed it receives (3, 1). If it returns false, nothing is sent.
            if (!bridge.canCountPush(list.size, failList.size)) {
                return
            }
            val allList = arrayListOf<Event>().apply {
                // Failed events are placed ahead of fresh ones in the batch.
                addAll(failList)
                addAll(list)
            }
            push(allList)
        }

        /**
         * 启动时全面批量上报一次
         */
        fun pushAll() {
            //上报以前没上送完成的
            val dao = DaoManager.dao(EventDao::class.java)
            // Unlike checkCountPush, this query applies no group filter, so it picks up both
            // failed and fresh events from every group.
            val unpushEventList = dao.queryBuilder()
                    .where(EventDao.Properties.Locked.eq(false))
                    .list()
            push(unpushEventList)
        }

        /**
         * 提交事件列表
         */
        fun push(events: List<Event>) {
            if (events.isEmpty()) {
                return
            }
            val dao = DaoManager.dao(EventDao::class.java)
            //提交后加锁防止再次上报
            events.forEach {
                // The lock is persisted before sending, so queries run during the push skip these
                // rows.
                it.locked = true
            }
            dao.updateInTx(events)

            //提交至任务任务
            val listener = object : OnPushListener {
                override fun onPushSuccess(events: List<Event>) {
                    //上报成功后删除数据库中数据
                    dao.deleteInTx(events)
                }

                override fun onPushFail(events: List<Event>) {
                    //上报失败后解锁，等待再次上报
                    events.forEach {
                        it.pushFailed = true
                        it.locked = false
                    }
                    dao.updateInTx(events)
                }
            }

            try {
                // pushTaskClazz needs a public constructor that takes one OnPushListener; if it
                // lacks one, the resulting exception is caught below.
                val constructor = bridge.pushTaskClazz.getConstructor(OnPushListener::class.java)
                constructor.newInstance(listener).push(events)
            } catch (e: Throwable) {
                e.printStackTrace()
                LogUtils.e(TAG, "上报统计事件出现错误", e)
                // Any Throwable from building or running the task marks the whole batch as failed
                // and unlocks it.
                listener.onPushFail(events)
            }
        }
    }

}
