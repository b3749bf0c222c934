/*
 * Holds one statistics event as a single row: a key, a uuid, a type, two string maps, a timestamp
 * and two flags. EventDao.readEntity calls the full constructor for each row. The empty
 * constructor leaves the id and both maps null, the timestamp 0 and both flags false, to be filled
 * in through setters. The annotations mark the key and name MapConverter as the way each map is
 * kept as text.
 */
package com.alteto.statistics.entry;

import com.alteto.statistics.converter.MapConverter;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.Map;

/**
 * Desc: 统计事件，数据库 statistics.db 中的一行
 */
@Entity
public class Event {
    @Id
    private Long id;
    private String uuid;
    private String type;
    @Convert(converter = MapConverter.class, columnType = String.class)
    private Map<String, String> data;
    /**
     * This field is primitive, so it is never null; it matches the NOT NULL TIMESTAMP column and
     * is 0 when never set.
     */
    private long timestamp;
    @Convert(converter = MapConverter.class, columnType = String.class)
    private Map<String, String> changeParams;
    /*上报中，加锁防止再次上报*/
    private boolean locked;
    /*上报失败过*/
    private boolean pushFailed;

    public Event(Long id, String uuid, String type, Map<String, String> data, long timestamp,
                 Map<String, String> changeParams, boolean locked, boolean pushFailed) {
        this.id = id;
        this.uuid = uuid;
        this.type = type;
        // The map is kept as passed, not copied, so later changes by the caller show through this
        // object.
        this.data = data;
        this.timestamp = timestamp;
        this.changeParams = changeParams;
        this.locked = locked;
        this.pushFailed = pushFailed;
    }

    public Event() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getData() {
        return this.data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, String> getChangeParams() {
        return this.changeParams;
    }

    public void setChangeParams(Map<String, String> changeParams) {
        this.changeParams = changeParams;
    }

    /**
     * EventDao calls these flag getters by these get names.
     */
    public boolean getLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getPushFailed() {
        return this.pushFailed;
    }

    public void setPushFailed(boolean pushFailed) {
        this.pushFailed = pushFailed;
    }
}
