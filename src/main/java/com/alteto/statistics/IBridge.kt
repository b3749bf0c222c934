/*
 * Lets the host app decide how events are serialized and when they are uploaded. It names the push
 * task class, holds the upload thresholds, and builds the parameter and event strings that
 * AbsPushTask reads. Events become comma-joined key:value pairs ended by a semicolon. Fixed device
 * parameters are computed once, while changing parameters are fetched anew on each read.
 */
package com.alteto.statistics

import com.alteto.statistics.entry.Event
import com.alteto.statistics.entry.PushFixedParams
import com.alteto.statistics.utils.LogUtils

abstract class IBridge(val TAG: String) {

    companion object {
        private const val DEFAULT_DEBUG_MODE = false
        private const val DEFAULT_COUNT_PUSH = 10
        private const val DEFAULT_COUNT_PUSH_FAILED = 5
    }

    /*是否打印调试日志*/
    internal var debugMode = DEFAULT_DEBUG_MODE

    /**
     * 返回参与上报的task
     */
    abstract var pushTaskClazz: Class<out AbsPushTask>

    /**
     * 数据上报的阈值
     */
    protected open var countPush = DEFAULT_COUNT_PUSH
        set(value) {
            // Zero or negative values are logged and then thrown as Error, so a threshold can
            // never drop below 1.
            if (value > 0) {
                field = value
            } else {
                val message = "上报事件的阀值必须大于0"
                LogUtils.e(TAG, message)
                throw Error(message)
            }
        }

    /**
     * 上报失败后的阈值
     */
    protected open var countPushFailed = DEFAULT_COUNT_PUSH_FAILED
        set(value) {
            if (value > 0) {
                field = value
            } else {
                val message = "上报事件的阀值必须大于0"
                LogUtils.e(TAG, message)
                throw Error(message)
            }
        }

    /**
     * 判断是否达到上报的阈值
     */
    open fun canCountPush(count: Int, failedCount: Int): Boolean {
        // After a failure, the smaller failure threshold applies. With the defaults, failedCount 2
        // and count 5 gives true, while failedCount 0 and count 5 gives false against 10.
        return if (failedCount > 0) {
            /*上报失败，失败阈值内，数据累积到一定数量，就开始上报*/
            count >= countPushFailed
        } else {
            count >= countPush
        }
    }

    /*设备所有信息*/
    open val pushFixedParams: PushFixedParams by lazy { PushFixedParams.default(Statistics.application) }

    /**
     * 返回上报需要的参数
     */
    open val pushInfoString: String
        get() = getPushChangeParamsString().let {
            if (it.isNotBlank()) {
                "$it,${pushFixedParams.pushString}"
            } else {
                pushFixedParams.pushString
            }
        }

    /*获取经常变化的参数拼接成的String*/
    fun getPushChangeParamsString(): String = mapToString(getPushChangeParams())

    /**
     * 返回经常变化的Map格式的参数
     */
    open fun getPushChangeParams(): Map<String, String> {
        return hashMapOf()
    }

    /**
     * 事件转String
     * @param event 数据库存储的事件实体
     */
    open fun eventToString(event: Event): String {
        // Example trace: type share, timestamp 100 and data {a:1} give "t:share,ts:100,a:1;". With
        // no data, the result is "t:share,ts:100;". With nothing usable, the result is empty and
        // no delimiter is added.
        return StringBuilder().apply {
            with(event) {
                if (null != type && type.isNotBlank()) {
                    append("t:$type,")
                }
                if (timestamp > 0) {
                    append("ts:$timestamp,")
                }
                // When data is null or empty, or serializes to blank, the trailing comma left by
                // the t: or ts: part is trimmed, and null means nothing further is appended.
                val middleString = data?.takeIf { it.isNotEmpty() }?.run {
                    mapToString(this)
                }.run {
                    if (null == this || isBlank()) {
                        /*删除末尾多余的逗号*/
                        if (isNotEmpty()) {
                            deleteCharAt(length - 1)
                        }
                        null
                    } else {
                        this
                    }
                }
                if (!middleString.isNullOrBlank()) {
                    append(middleString)
                }
                if (isNotEmpty()) {
                    append(Constants.DELIMITER)
                }
            }
        }.toString()
    }

    /**
     * 加入分割符，Map变String
     * @param map Map<String, String>
     */
    open fun mapToString(map: Map<String, String>): String {
        // Pairs with a blank key or value are dropped, and the last comma is removed. For example,
        // {a:1, b:""} gives "a:1".
        return StringBuilder().apply {
            map.forEach {
                if (it.key.isNotBlank() && it.value.isNotBlank()) {
                    append("${it.key}:${it.value},")
                }
            }
            if (isNotEmpty()) {
                deleteCharAt(length - 1)
            }
        }.toString()
    }

}
