package app.reports.order;

import android.database.Cursor;

import app.data.PromotionQueries2;

import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;

/**
 * The assignment tab of the promotion details: the products the promotion gives (its assignment
 * product group), laid out like the qualification tab. After a long click on a range row
 * (PromotionMinMaxFragment) it lists the assignment of that slab, with quantities scaled from the
 * smallest slab's promotion amount to the chosen one.
 */
public class AssignmentFragment extends QualificationFragment {

    @Override
    public boolean isQualification() {
        return false;
    }

    @Override
    public int getSelectedValue() {
        return PromotionDetailsMainV1.flagG;
    }

    @Override
    public int getMinValue() {
        return PromotionDetailsMainV1.flagH;
    }

    @Override
    public void clearSelection() {
        PromotionDetailsMainV1.flagG = 0;
        PromotionDetailsMainV1.flagH = 0;
    }

    @Override
    public Cursor getSlabRows(PromotionQueries2 queries, int planNumber) {
        return queries.getPromotionAssignmentForSlab(planNumber);
    }
}
