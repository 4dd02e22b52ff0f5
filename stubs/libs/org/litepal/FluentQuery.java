/*
 * Stand-in for LitePal's FluentQuery (LitePal is not served by any registry here), written from
 * the app's callers: LitePal.where(...) and LitePal.order(...) chained with order/find/findFirst/
 * findLast.
 */
package org.litepal;

import org.litepal.crud.ModelTable;

import java.util.List;

/**
 * A query being built: the conditions (a WHERE clause with "?" marks, then its arguments) and the
 * order (an ORDER BY clause), run on the table of the class given to find.
 */
public class FluentQuery {

    private final String[] conditions;
    private String order;

    FluentQuery(String[] conditions, String order) {
        this.conditions = conditions;
        this.order = order;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return ModelTable.of(modelClass).find(modelClass, conditions, order);
    }

    /** The first match in the query's order (by id when none is set), or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> models = ModelTable.of(modelClass).find(modelClass, conditions, order == null ? "id" : order);
        return models.isEmpty() ? null : models.get(0);
    }

    /** The last match in the query's order (by id when none is set), or null. */
    public <T> T findLast(Class<T> modelClass) {
        List<T> models = ModelTable.of(modelClass).find(modelClass, conditions, order == null ? "id" : order);
        return models.isEmpty() ? null : models.get(models.size() - 1);
    }
}
