/*
 * Lists the tracked event kinds, each with a description and the short field string stored with
 * events. find maps a field string back to its kind.
 */
package com.alteto.statistics

import androidx.annotation.Keep

@Keep
enum class EventType(val des: String, val field: String) {
    /**
     * 分享
     */
    SHARE("分享", "share"),

    /**
     * 点击按钮
     */
    CLICK_BUTTON("点击按钮", "btncli"),

    /**
     * 点击推荐位
     */
    CLICK_OP("点击推荐位", "opcli"),

    /**
     * 未知
     */
    UNKNOWN("未知", "unknown");

    companion object {
        /**
         * The match is exact and case-sensitive; any string with no match, empty included, gives
         * UNKNOWN.
         */
        fun find(field: String): EventType {
            values().forEach {
                if (field == it.field) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
