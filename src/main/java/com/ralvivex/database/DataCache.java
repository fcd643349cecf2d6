/*
 * Keeps DBData rows in a local xUtils database file and hands out one shared instance through the
 * two getInstance overloads. Whichever overload runs first builds the object, and every later call
 * returns it and ignores its arguments. Each read and write catches DbException itself. Callers
 * therefore get false, null, an empty result, or nothing at all, never an exception.
 */
package com.ralvivex.database;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DataCache {
    private DbUtils dbutil;
    /**
     * Shared instance, built on the first getInstance call of either overload and never replaced
     * afterwards.
     */
    private static DataCache db;
    private String DB_NAME = "dataLogCache.db";

    /**
     * Uses DbUtils defaults: no version, no upgrade listener, and no transaction or debug
     * settings.
     */
    public DataCache(Context context) {
        dbutil = DbUtils.create(context, DB_NAME);
    }
    /**
     * 若DbutilManager中的表创建修改或删除需要改变该变量
     */
    public DataCache(Context context,int DBVERSION,boolean isDebugModel) {
        // Only this constructor passes a schema version and an upgrade listener, and only it turns
        // on transactions and debug logging.
        dbutil = DbUtils.create(context, DB_NAME,DBVERSION,new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                try {
                    // Because this is createTableIfNotExist, an existing DBData table is left as
                    // it is and the upgrade does not fail on it.
                    dbUtils.createTableIfNotExist(DBData.class);
                    dbUtils.execNonQuery("this is desc");
                } catch (Exception e) {
                    // A failure here is only logged, so construction still finishes and dbutil is
                    // still configured below.
                    Log.d("CLEAN_MANAGER", "DepartmentCacheDB create errpr : " + e.getMessage());
                }
            }
        });
        //设置可以开启事物
        dbutil.configAllowTransaction(true);
        //打开输出log
        dbutil.configDebug(isDebugModel);
    }

    public static DataCache getInstance(Context context) {
        if (db == null) {
            db = new DataCache(context);
        }
        return db;
    }

    /**
     * The arguments count only on the very first call. For example, getInstance(ctx) followed by
     * getInstance(ctx, 2, true) still returns the unversioned instance built by the first call.
     */
    public static DataCache getInstance(Context context,int DBVERSION,boolean isDebugModel) {
        if (db == null) {
            db = new DataCache(context,DBVERSION,isDebugModel);
        }
        return db;
    }

    public boolean save(DBData bean) {
        try {
            dbutil.save(bean);
        } catch (DbException e) {
            e.printStackTrace();
            // Returns false after printing the stack trace, so the caller has to check the result
            // to learn that nothing was stored.
            return false;
        }
        return true;
    }

    /**
     * 获取数据
     *
     * @return
     */
    public DBData getData() {
        DBData bean = null;
        try {
            // The query has no filter and no order, so it returns whichever row the database
            // yields first. The method returns null if the query throws.
            bean =  dbutil.findFirst(Selector.from(DBData.class));
        } catch (DbException e) {
        }
        return bean;
    }
    /**
     *  缓存中是否没有数据
     * @return
     */
    public boolean isEmpty(){
        boolean isEmpty=true;
        try {
            List<DBData> datBbeans =  dbutil.findAll(Selector.from(DBData.class));
            // A null list, an empty list or a query that throws all leave isEmpty true.
            if(datBbeans!=null&&!(datBbeans.size()==0)){
                isEmpty=false;
            }
        } catch (DbException e) {
        }
        return isEmpty;
    }

    public void deleteById(int id){
        try {
            // The id is the @Id field of DBData; a failure is printed and then ignored.
            dbutil.deleteById(DBData.class,id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除所有数据
     */
    public void deleteAll() {
        try {
            // Removes rows of every type, both point rows and order rows, and silently ignores any
            // failure.
            dbutil.deleteAll(DBData.class);
        } catch (DbException e) {
        }
    }
}
