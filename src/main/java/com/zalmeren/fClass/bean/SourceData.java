/*
 * An ORMLite entity stored in table tb_source_data, one row per liveId, recording a size, a local
 * path or URL, a use time and a cache state. The public constants give the column names, so the
 * annotations and any caller refer to the same strings.
 */
package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_source_data")
public class SourceData {
    public static final String LIVEId = "liveId";
    public static final String SIZE = "size";
    public static final String LOCALURL = "localUrl";
    public static final String USETIME = "useTime";
    public static final String ISCACHE = "isCache";

    /**
     * id = true makes liveId the primary key, so each liveId maps to at most one row.
     */
    @DatabaseField(columnName = LIVEId, id = true)
    private String liveId;
    @DatabaseField(columnName = SIZE)
    private long size;
    @DatabaseField(columnName = LOCALURL)
    private String localUrl;
    @DatabaseField(columnName = USETIME)
    private long useTime;
    /**
     * The Java field is cacheState, but its column is named isCache through the ISCACHE constant.
     */
    @DatabaseField(columnName = ISCACHE)
    private int cacheState;

    /**
     * ORMLite builds rows through a no-argument constructor. This class relies on the implicit
     * default one, which is lost if another constructor is added without one.
     */
    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public int getCacheState() {
        return cacheState;
    }

    public void setCacheState(int cacheState) {
        this.cacheState = cacheState;
    }

    @Override
    public String toString() {
        return "SourceData{" +
                "liveId='" + liveId + '\'' +
                ", size=" + size +
                ", localUrl='" + localUrl + '\'' +
                ", useTime=" + useTime +
                ", cacheState=" + cacheState +
                '}';
    }
}
