/*
 * Stand-in for LitePal (org.litepal), which no package registry serves: written from the app's
 * calls. A query built from where/order/limit/offset, run by find/findFirst/count.
 */
package org.litepal;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private String where;
    private String[] args;
    private String order;
    private int limit = -1;
    private int offset;

    /**
     * Package-private in this stub, so only LitePal reaches it; LitePal's own FluentQuery.where is
     * public.
     */
    FluentQuery where(String... conditions) {
        where = conditions[0];
        args = Arrays.copyOfRange(conditions, 1, conditions.length);
        return this;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> cls) {
        return LitePal.query(cls, where, args, order, limit + " offset " + offset);
    }

    public <T> T findFirst(Class<T> cls) {
        List<T> list = LitePal.query(cls, where, args, order, "1 offset " + offset);
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> cls) {
        return LitePal.count(cls, where, args);
    }
}
