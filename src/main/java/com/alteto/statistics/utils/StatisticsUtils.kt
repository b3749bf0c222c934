/*
 * Turns events and string maps into the upload text format: entries as "key:value" joined by
 * commas, with each event ended by ";". toUploadString writes the type and timestamp parts, then
 * the event data through mapToString. Config.pushInfo also relies on mapToString for the device
 * fields.
 */
package com.alteto.statistics.utils

import com.alteto.statistics.entry.Event

internal class StatisticsUtils private constructor() {
    companion object {
        const val DELIMITER = ";"
        const val COMMA = ","
        const val COLON = ":"

        /**
         * 将Event转化为想要的格式
         *
         * @param event 事件
         * @return 转化的字符串
         */
        fun toUploadString(event: Event): String {
            val sb = StringBuilder()
            // 传递了且有效
            event.type?.let {
                if (it.isNotBlank()) {
                    // The trailing comma is kept in case data follows; it is trimmed below when no
                    // data is appended.
                    sb.append("""t:${event.type},""")
                }
            }

            if (event.timestamp > 0) {
                sb.append("""ts:${event.timestamp},""")
            }

            // An empty map becomes null. A map whose entries are all blank yields "" and also
            // counts as no data. For example, type "click", timestamp 5 and no data give
            // "t:click,ts:5;".
            val data = event.data?.let { if (it.isNotEmpty()) mapToString(it) else null }
            if (data != null && data.isNotBlank()) {
                sb.append(data)
            } else {
                if (sb.isNotEmpty()) {
                    sb.deleteCharAt(sb.length - 1)
                }
            }

            // An event with no valid fields returns "" with no delimiter, so it adds nothing to
            // the packet.
            if (sb.isNotEmpty()) {
                sb.append(DELIMITER)
            }

            return sb.toString()
        }

        /**
         * 将Map转为String数据
         */
        fun mapToString(map: Map<String, String>): String {
            val sb = StringBuilder()
            for (entry in map) {
                if (entry.key.isBlank() || entry.value.isBlank()) {
                    continue
                }
                sb.append("""${entry.key}:${entry.value},""")
            }

            if (sb.isNotEmpty()) {
                sb.deleteCharAt(sb.length - 1)
            }

            return sb.toString()
        }
    }

    init {
        throw Error("不能初始化该工具类！")
    }
}
