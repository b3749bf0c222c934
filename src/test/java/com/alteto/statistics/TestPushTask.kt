package com.alteto.statistics

import com.alteto.statistics.entry.Event

/**
 * The app's push task in the tests: records each batch and what it would send, and answers as
 * [outcome] says: "success", "fail", "error" or "exception" (throws one).
 */
class TestPushTask(listener: OnPushListener) : AbsPushTask(listener) {
    companion object {
        var outcome = "success"
        val batches = mutableListOf<List<Event>>()
        val payloads = mutableListOf<String>()
    }

    override fun push(events: List<Event>) {
        batches.add(events.toList())
        payloads.add(getPushInfo() + "|" + getEvents(events))
        when (outcome) {
            "fail" -> listener.onPushFail(events)
            "error" -> throw Error("push task broke")
            "exception" -> throw IllegalStateException("push task broke")
            else -> listener.onPushSuccess(events)
        }
    }
}

/** The app's bridge in the tests: its thresholds and change params are set by each test. */
class TestBridge(
    private val params: Map<String, String> = emptyMap(),
    count: Int = 3,
    failedCount: Int = 2
) : IBridge("TestBridge") {
    override var pushTaskClazz: Class<out AbsPushTask> = TestPushTask::class.java

    init {
        setThresholds(count, failedCount)
    }

    fun setThresholds(count: Int, failedCount: Int) {
        countPush = count
        countPushFailed = failedCount
    }

    override fun getPushChangeParams(): Map<String, String> = params
}
