// Working replacement for xUtils 2's Selector: which table (entity class) a query reads, in row order.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }
}
