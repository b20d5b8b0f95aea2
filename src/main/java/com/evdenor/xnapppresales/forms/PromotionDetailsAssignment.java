package com.evdenor.xnapppresales.forms;

import android.database.Cursor;

import app.data.PromotionQueries2;

/**
 * The assignment tab of PromotionDetailsMain: the products the promotion gives (its assignment
 * product group), laid out like the qualification tab. After a range row is chosen it lists the
 * assignment of that slab.
 */
public class PromotionDetailsAssignment extends PromotionDetailsQualification {

    @Override
    public boolean isQualification() {
        return false;
    }

    @Override
    public Cursor getSlabRows(PromotionQueries2 queries, int slab) {
        return queries.getPromotionAssignmentForSlab(slab);
    }
}
