package com.alteto.statistics

import com.alteto.statistics.dao.EventDao
import com.alteto.statistics.entry.Event
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's example: what an app does to record events, with Robolectric as its Android host.
 * Run it with `mvn -B -q test -Dtest=UsageExample`; `mvn -B test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class UsageExample {

    /** The app's push task: prints what it would send, and reports success. */
    class PrintingPushTask(listener: OnPushListener) : AbsPushTask(listener) {
        override fun push(events: List<Event>) {
            println("Pushing a batch of ${events.size} events")
            println("  info:   ${getPushInfo()}")
            println("  events: ${getEvents(events)}")
            listener.onPushSuccess(events)
        }
    }

    /** The app's bridge: its push task, the user id as change params, and a threshold of 3. */
    class AppBridge : IBridge("AppBridge") {
        override var pushTaskClazz: Class<out AbsPushTask> = PrintingPushTask::class.java

        init {
            countPush = 3
        }

        override fun getPushChangeParams(): Map<String, String> = mapOf("uid" to "1001")
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        Statistics.init(app, AppBridge())

        Statistics.onEvent(app, EventType.SHARE, "channel", "wechat")
        Statistics.onEvent(app, EventType.CLICK_BUTTON, mapOf("button" to "buy", "page" to "home"))
        Statistics.onEvent(app, "search", "keyword", "")
        Statistics.onEvent(app, "login", mapOf("way" to "phone"))
        Statistics.onEvent(app, EventType.CLICK_OP, "position", "2")

        println("Events still stored: ${DaoManager.dao(EventDao::class.java).count()}")
    }
}
