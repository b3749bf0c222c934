/*
 * Holds the separators used when serializing events; the private constructor and throwing init
 * block keep any instance from being made.
 */
package com.alteto.statistics

/**
 * Desc: 常量
 */
class Constants private constructor() {
    init {
        throw Error("Do not need instantiate!")
    }

    companion object {
        /*各信息之间分割的符号*/
        const val DELIMITER: String = ";"
        /*时间戳、类型、点击事件的value、点击事件、点击位置等之间，多个点击事件之间的分隔等字符*/
        const val COMMA: String = ","
        /*时间戳、类型、点击事件的value、点击事件、点击位置等之间的连接等字符*/
        const val COLON: String = ":"
    }
}
