// Working replacement for xUtils 2's DbUtils: a versioned SQLite database (android.database.sqlite) with
// one table per entity class, a column per public field and the @Id field as key (auto-increment for an
// int or long id left at 0).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private static final String TAG = "DbUtils";

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private boolean debug;

    private DbUtils(Context context, String dbName) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    /** Stores dbVersion; the listener runs when the database on disk has an older, non-zero version. */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        // Each call opens a new database handle, whereas xUtils's create hands back one cached
        // DbUtils per database name.
        DbUtils db = new DbUtils(context, dbName);
        int oldVersion = db.database.getVersion();
        if (oldVersion < dbVersion) {
            // With no listener, an older database keeps its tables here; xUtils drops all tables
            // in that case.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /** Each call here is a single statement, which SQLite runs atomically anyway. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Field id = idField(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(entityType)).append(" (");
        String separator = "";
        for (Field field : columns(entityType)) {
            sql.append(separator).append('"').append(field.getName()).append("\" ").append(sqlType(field));
            if (field.equals(id)) {
                sql.append(isAutoId(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            separator = ", ";
        }
        execNonQuery(sql.append(')').toString());
    }

    /** Inserts the entity as a new row; an auto-increment id is then set to the one the row got. */
    public void save(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        Field id = idField(type);
        try {
            boolean newId = isAutoId(id) && ((Number) id.get(entity)).longValue() == 0;
            List<Field> fields = new ArrayList<>();
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Field field : columns(type)) {
                if (newId && field.equals(id)) {
                    continue;
                }
                names.append(fields.isEmpty() ? "" : ", ").append('"').append(field.getName()).append('"');
                marks.append(fields.isEmpty() ? "?" : ", ?");
                fields.add(field);
            }
            String sql = "INSERT INTO " + table(type) + " (" + names + ") VALUES (" + marks + ")";
            log(sql);
            SQLiteStatement statement = database.compileStatement(sql);
            for (int i = 0; i < fields.size(); i++) {
                bind(statement, i + 1, fields.get(i).get(entity));
            }
            long rowId = statement.executeInsert();
            statement.close();
            if (rowId == -1) {
                throw new DbException("insert failed: " + sql);
            }
            // xUtils's save leaves the entity's id as it was, and only its saveBindingId writes
            // the row id back; here save does both.
            if (newId) {
                id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (IllegalAccessException | SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * Only the selector's entity type is used, here and in findAll, so its where clause, order and
     * limit are ignored; xUtils builds the query from the whole selector.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> rows = query(selector.getEntityType(), " LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector.getEntityType(), "");
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        createTableIfNotExist(entityType);
        execute("DELETE FROM " + table(entityType) + " WHERE \"" + idField(entityType).getName() + "\" = ?", idValue);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        createTableIfNotExist(entityType);
        execute("DELETE FROM " + table(entityType));
    }

    public void execNonQuery(String sql) throws DbException {
        execute(sql);
    }

    private void execute(String sql, Object... args) throws DbException {
        log(sql);
        try {
            database.execSQL(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Class<?> type, String limit) throws DbException {
        createTableIfNotExist(type);
        String sql = "SELECT * FROM " + table(type) + limit;
        log(sql);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                Object entity = type.newInstance();
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                rows.add((T) entity);
            }
        } catch (InstantiationException | IllegalAccessException | SQLException e) {
            throw new DbException(e);
        }
        return rows;
    }

    private static String table(Class<?> type) {
        return '"' + type.getName().replace('.', '_') + '"';
    }

    /**
     * Only public fields, inherited ones included, become columns; xUtils maps declared fields of
     * any access in the class and its superclasses.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field field : columns(type)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        throw new DbException("no public @Id field in " + type.getName());
    }

    private static boolean isAutoId(Field id) {
        Class<?> t = id.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    /**
     * xUtils also stores types such as java.util.Date, byte[], short and char, which throw
     * DbException here.
     */
    private static String sqlType(Field field) throws DbException {
        Class<?> t = field.getType();
        if (t == String.class) {
            return "TEXT";
        } else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        throw new DbException("unsupported column type " + t.getName() + " of " + field.getName());
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof String) {
            statement.bindString(index, (String) value);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else {
            statement.bindLong(index, ((Number) value).longValue());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(index);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
