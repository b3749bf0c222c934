/*
 * Collects the device and app key-value pairs sent with each upload, and the thresholds that
 * decide when cached events get pushed. Instances come only from default(ctx). init writes
 * platform, brand, model, version and sid straight into the map itself. pushInfo flattens those
 * entries through StatisticsUtils.mapToString into "key:value,key:value". needPush switches to the
 * failed-upload threshold once any failure has been counted.
 */
package com.alteto.statistics

import android.content.Context
import android.os.Build

import androidx.annotation.Keep

import com.alteto.library.common.utils.AppUtil
import com.alteto.library.common.utils.DeviceUtil
import com.alteto.statistics.utils.LogUtils
import com.alteto.statistics.utils.StatisticsUtils

/**
 * desc:   数据中心 配置实体类：
 *
 *  上传的数据包规则：p1;p2;p3(;表示数据包之间的分割； ，表示key-value的分隔)
 */
@Keep
internal class Config private constructor(ctx: Context) : HashMap<String, String>() {
    companion object {

        val TAG: String = Config::class.java.simpleName

        // 上传数据用的固定参数
        const val PARAMS_APP_NAME = "app"

        // 默认值
        private const val DEFAULT_DEBUG_MODE = false
        private const val DEFAULT_COUNT_PUSH = 10
        private const val DEFAULT_COUNT_PUSH_FAILED = 5

        internal fun default(ctx: Context): Config {
            return Config(ctx)
        }

    }

    /**
     * 是否需要上传给后台
     * @param count 缓存的数量
     * @param failedCount 失败的数量
     * @return true：可以上传；false：不能上传
     */
    fun needPush(count: Int, failedCount: Int): Boolean {
        // With the defaults, count 6 and failedCount 1 gives 6 >= 5, so true. The same count with
        // failedCount 0 gives 6 >= 10, so false.
        return if (failedCount > 0) {
            count >= countPushFailed
        } else {
            count >= countPush
        }
    }

    /**
     * 是否是Debug模式
     */
    var debugMode = DEFAULT_DEBUG_MODE

    /**
     * 事件上报的阀值
     */
    var countPush = DEFAULT_COUNT_PUSH
        set(value) {
            // A value of zero or below throws Error, not Exception, so catch(Exception) blocks
            // will not stop it; the field keeps its previous value.
            if (value > 0) {
                field = value
            } else {
                LogUtils.e(TAG, "上报事件的阀值必须大于0")
                throw Error("上报事件的阀值必须大于0")
            }
        }

    /**
     * 事件上报的阀值，如果上报失败了会走这个逻辑
     */
    var countPushFailed = DEFAULT_COUNT_PUSH_FAILED
        set(value) {
            if (value > 0) {
                field = value
            } else {
                LogUtils.e(TAG, "上报事件的阀值必须大于0")
                throw Error("上报事件的阀值必须大于0")
            }
        }

    /**
     * push任务的实现类
     */
    var pushClazz: Class<out AbsPushTask>? = null

    /**
     * 获取上报的拼接后信息
     */
    val pushInfo: String
        get() = StatisticsUtils.mapToString(this)

    /**
     * Entries whose key or value is blank are skipped later by mapToString, so an empty version or
     * sid is left out of pushInfo rather than sent empty.
     */
    init {
        this["platform"] = "and"
        this["brand"] = Build.BRAND
        this["model"] = Build.MODEL
        this["version"] = AppUtil.getVersionName(ctx)
        this["sid"] = DeviceUtil.getSid(ctx)
    }

}
