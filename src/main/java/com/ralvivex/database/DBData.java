/*
 * One row of the local DataCache table, holding ride point or order values as strings and tagged
 * by type.
 */
package com.ralvivex.database;

import com.lidroid.xutils.db.annotation.Id;

public class DBData {
    /**
     * This key is the id that DataCache.deleteById takes; it is an int here, while Data.id is a
     * String.
     */
    @Id
    public int id;
    /**
     * 本地缓存点数据对应1  ， 本地缓存订单完成后需要上传的数据类型对应2
     */
    public int type;

    public String orderSeq;
    public String lockSeq;
    public String high;
    public String longitude;
    public String latitude;
    public String currentSpeed;
    public String rideDistance;
    public String sessionKey;
}
