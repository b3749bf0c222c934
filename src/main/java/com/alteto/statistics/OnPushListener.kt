/*
 * Callbacks a push task uses to report whether a batch's upload succeeded or failed.
 */
package com.alteto.statistics

import com.alteto.statistics.entry.Event

/**
 * Desc:上报结果回调
 */
interface OnPushListener {
    fun onPushSuccess(events: List<Event>)
    fun onPushFail(events: List<Event>)
}
