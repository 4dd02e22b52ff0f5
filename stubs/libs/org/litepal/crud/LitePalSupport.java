/*
 * Stand-in for LitePal's LitePalSupport (LitePal is not served by any registry here), written from
 * the app's callers: the base of the app's stored models, with save() and update(id).
 */
package org.litepal.crud;

/**
 * Base class of a model stored in its own table (see {@link ModelTable}). A model loaded from the
 * table or saved once is bound to its row, so a later save() rewrites that row.
 */
public class LitePalSupport {

    /** The algorithm name that the models give to @Encrypt. */
    public static final String AES = "AES";

    /** Id of the row this model is bound to, 0 before it is saved; not sent by Gson. */
    transient long baseObjId;

    /**
     * Inserts the model and puts the row id into its id field, or, when it is already bound to a
     * row, rewrites all the columns of that row.
     */
    public boolean save() {
        ModelTable table = ModelTable.of(getClass());
        if (baseObjId > 0) {
            return table.update(this, baseObjId, true) > 0;
        }
        table.setId(this, table.insert(this));
        return true;
    }

    /**
     * Writes into the row with the given id only the fields whose values are not the defaults
     * (null, 0, false), so a fresh model changes just the fields set on it. Returns the number of
     * rows changed.
     */
    public int update(long id) {
        return ModelTable.of(getClass()).update(this, id, false);
    }
}
