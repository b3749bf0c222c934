/*
 * Converts Map<String, String> properties to and from a single string column for greenDAO. Writing
 * delegates to the bridge's mapToString, so the stored format depends on the bridge. Reading
 * expects comma-separated "key:value" pairs.
 */
package com.alteto.statistics.converter

import com.alteto.statistics.Statistics
import com.alteto.statistics.utils.LogUtils
import org.greenrobot.greendao.converter.PropertyConverter

class MapConverter : PropertyConverter<Map<String, String>, String> {
    companion object {
        val TAG = MapConverter::class.java.simpleName
    }

    override fun convertToDatabaseValue(entityProperty: Map<String, String>?): String {
        if (entityProperty == null) {
            // A null map is stored as an empty string, which reads back as an empty map.
            return ""
        }
        return Statistics.bridge.mapToString(entityProperty)
    }

    override fun convertToEntityProperty(databaseValue: String?): Map<String, String> {
        val map = hashMapOf<String, String>()
        if (databaseValue.isNullOrBlank()) {
            return map
        }
        // For example, "a:1,b:2" gives {a=1, b=2}, and "x:1:2" keeps only x=1. An item without ":"
        // throws on split[1]; that pair is logged and skipped.
        val data = databaseValue.split(",")
        for (item in data) {
            try {
                val split = item.split(":")
                if (split[0].isNotBlank() && split[1].isNotBlank()) {
                    map.put(split[0], split[1])
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.e(TAG, "将字符串转为Map时出错！String=$databaseValue", e)
            }
        }
        return map
    }

}
