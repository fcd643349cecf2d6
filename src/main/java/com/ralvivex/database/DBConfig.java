/*
 * Two codes that tell the kinds of cached rows apart in DBData.type; the fields are not final, so
 * they can be reassigned at run time.
 */
package com.ralvivex.database;

public class DBConfig {
   public static  int CACHE_POINT=1;//缓存本地点数据
   public static  int CACHE_ORDER=2;// 本地缓存订单完成后需要上传的数据
}
