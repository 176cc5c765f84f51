/*
 * Stand-in for LitePal (org.litepal), which no package registry serves: written from the app's
 * calls. The base of the stored entities (see org.litepal.LitePal for the table layout).
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

public class LitePalSupport {
    private long baseObjId;

    /** Called by LitePal when the entity is read or saved. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    /** Inserts the entity (or updates its row when already saved) and sets its id. */
    public boolean save() {
        if (baseObjId > 0) {
            return update(baseObjId) > 0;
        }
        long id = LitePal.getDatabase().insert(LitePal.table(getClass()), null, LitePal.values(this));
        if (id <= 0) {
            return false;
        }
        assignBaseObjId(id);
        LitePal.setId(this, id);
        return true;
    }

    /** Writes every non-null field to the row with this id; returns the rows changed. */
    public int update(long id) {
        // Fields holding 0 or false are written too, unlike LitePal, which skips default values
        // unless setToDefault names the field.
        ContentValues values = LitePal.values(this);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.update(getClass(), values, id);
    }
}
