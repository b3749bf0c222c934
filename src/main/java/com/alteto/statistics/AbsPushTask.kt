/*
 * Base for upload tasks: a subclass sends a batch in push and reports the outcome through the
 * listener given at construction, building its payload from getPushInfo and getEvents.
 */
package com.alteto.statistics

import com.alteto.statistics.entry.Event

abstract class AbsPushTask(val listener: OnPushListener) {
    /**
     * 上报入口
     * @param events Event[]
     */
    abstract fun push(events: List<Event>)

    /**
     * 获取固定的基础参数
     * @return String
     */
    protected fun getPushInfo() = Statistics.bridge.pushInfoString

    /**
     * 以下格式可以自行定义
     * 例如：t:type1,data1:value1,data2:value2;t:type2...
     */
    protected fun getEvents(events: List<Event>): String {
        return StringBuilder().apply {
            events.forEach {
                val eventString = Statistics.bridge.eventToString(it)
                // Events whose bridge string is blank are skipped, so an all-blank batch yields an
                // empty payload.
                if (eventString.isNotBlank()) {
                    append(eventString)
                }
            }
        }.toString()
    }
}
