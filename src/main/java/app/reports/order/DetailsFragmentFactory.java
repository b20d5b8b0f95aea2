package app.reports.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.core.model.OrderLines;
import app.core.model.OrderLines.UnitOption;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.MerchandiseReplenish;
import com.evdenor.xnapppresales.forms.MerchandiseStockCheck;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetails;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetailsMain;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetailsMainV1;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * The summary tab of the merchandise stock details: the stock, pick quantity, MRP or facing and
 * competitor fields of one category (brandOrItem) or item, from the stock check (screenType 1) or
 * replenish (2, read-only but for one field) lists. Its fields are the ones
 * MerchandiseStockDetails.saveCategoryValues / saveItemValues read when the details screen saves,
 * and keypad values arrive through setValue into the field last touched.
 */
public class DetailsFragmentFactory extends Fragment {

    public boolean brandOrItem = true;
    public int screenType = 1;
    public int categoryType;
    public int idNumber;
    public View rootView;
    public EditText activeField;
    public ArrayList<UnitOption> units;
    public int unitIndex = 0;

    public static DetailsFragmentFactory create(boolean brandOrItem, int screenType, int categoryType, int idNumber) {
        DetailsFragmentFactory fragment = new DetailsFragmentFactory();
        Bundle args = new Bundle();
        args.putBoolean("BRAND_OR_ITEM", brandOrItem);
        args.putInt("SCREEN_TYPE", screenType);
        args.putInt("CATEGORY_TYPE", categoryType);
        args.putInt("ID_NUMBER", idNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            brandOrItem = getArguments().getBoolean("BRAND_OR_ITEM", true);
            screenType = getArguments().getInt("SCREEN_TYPE", 1);
            categoryType = getArguments().getInt("CATEGORY_TYPE", 0);
            idNumber = getArguments().getInt("ID_NUMBER", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_merchandise_stockdetails, container, false);
        initViews();
        return rootView;
    }

    /** Puts a keypad value into the field last touched. */
    public void setValue(String value) {
        if (activeField != null) {
            activeField.setText(value);
        }
    }

    private EditText bindField(int id, boolean numeric) {
        final EditText field = (EditText) rootView.findViewById(id);
        if (numeric) {
            field.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    activeField = field;
                    if (getActivity() instanceof MerchandiseStockDetailsMainV1) {
                        ((MerchandiseStockDetailsMainV1) getActivity()).showKeypad();
                    }
                    return false;
                }
            });
        }
        return field;
    }

    /** The row of idNumber in the list the screen type uses, -1 when it is not there. */
    public final int findIndex() {
        try {
            if (screenType == 1 || screenType == 2) {
                if (brandOrItem) {
                    ArrayList<MerchandiseStockCheck.CategoryStock> rows = screenType == 1 ? MerchandiseStockCheck.categoryStockList : MerchandiseReplenish.categoryStockRows;
                    for (int i = 0; i < rows.size(); i++)
                        if (idNumber == Integer.valueOf(rows.get(i).getCategoryNumber())) return i;
                } else {
                    ArrayList<MerchandiseStockCheck.ItemStock> rows = screenType == 1 ? MerchandiseStockCheck.itemStockList : MerchandiseReplenish.itemStockRows;
                    for (int i = 0; i < rows.size(); i++)
                        if (idNumber == Integer.valueOf(rows.get(i).getItemNumber())) return i;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("findIndex", ex, DetailsFragmentFactory.class.getSimpleName());
        }
        return -1;
    }

    public final void initViews() {
        try {
            MerchandiseStockDetails.totalQtyEdit = bindField(R.id.etTotalQty, true);
            MerchandiseStockDetails.pickQtyEdit = bindField(R.id.etPickQty, true);
            MerchandiseStockDetails.mrpFacingEdit = bindField(R.id.etMRPFacing, true);
            MerchandiseStockDetails.cmp1NameEdit = bindField(R.id.etCmp1Name, false);
            MerchandiseStockDetails.cmp1MrpFacingEdit = bindField(R.id.etCmp1MRPFacing, true);
            MerchandiseStockDetails.cmp2NameEdit = bindField(R.id.etCmp2Name, false);
            MerchandiseStockDetails.cmp2MrpFacingEdit = bindField(R.id.etCmp2MRPFacing, true);
            MerchandiseStockDetails.cmpOtherNameEdit = bindField(R.id.etCmpOtherName, false);
            MerchandiseStockDetails.cmpOtherMrpFacingEdit = bindField(R.id.etCmpOtherMRPFacing, true);
            MerchandiseStockDetails.unitText = (TextView) rootView.findViewById(R.id.txtUnit);

            // The save methods of MerchandiseStockDetails and the other tabs read these.
            MerchandiseStockDetails.screenType = screenType;
            int index = findIndex();
            if (index != -1) {
                MerchandiseStockDetailsMain.itemPosition = index;
            }
            MerchandiseStockDetails.itemIndex = MerchandiseStockDetailsMain.itemPosition;

            ImageButton oosButton = (ImageButton) rootView.findViewById(R.id.imageButtonOOS);
            ImageButton unitButton = (ImageButton) rootView.findViewById(R.id.imageButtonUNIT);
            oosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markOutOfStock();
                }
            });
            unitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextUnit();
                }
            });

            if (screenType == 2) {
                setFieldsReadOnly();
            }
            int itemVisibility = brandOrItem ? View.INVISIBLE : View.VISIBLE;
            MerchandiseStockDetails.totalQtyEdit.setVisibility(itemVisibility);
            rootView.findViewById(R.id.txtQty).setVisibility(itemVisibility);
            MerchandiseStockDetails.unitText.setVisibility(itemVisibility);
            if (screenType != 2) {
                oosButton.setVisibility(itemVisibility);
                unitButton.setVisibility(itemVisibility);
            }
            ((TextView) rootView.findViewById(R.id.txtFacingOrMRP)).setText(brandOrItem ? "Facing" : "MRP");

            if (brandOrItem) {
                loadCategoryValues();
            } else {
                loadItemValues();
            }
        } catch (Exception ex) {
            AppLogger.logException("initViews", ex, DetailsFragmentFactory.class.getSimpleName());
        }
    }

    /** Replenish shows the stock check values; only total quantity (items) or facing (categories) stays open. */
    public final void setFieldsReadOnly() {
        EditText[] fields = {MerchandiseStockDetails.pickQtyEdit, MerchandiseStockDetails.cmp1NameEdit,
                MerchandiseStockDetails.cmp1MrpFacingEdit, MerchandiseStockDetails.cmp2NameEdit,
                MerchandiseStockDetails.cmp2MrpFacingEdit, MerchandiseStockDetails.cmpOtherNameEdit,
                MerchandiseStockDetails.cmpOtherMrpFacingEdit};
        for (EditText field : fields) {
            field.setEnabled(false);
            field.setBackgroundResource(R.drawable.edit_readonly_bg);
        }
        if (!brandOrItem) {
            MerchandiseStockDetails.mrpFacingEdit.setEnabled(false);
            MerchandiseStockDetails.mrpFacingEdit.setBackgroundResource(R.drawable.edit_readonly_bg);
        }
        rootView.findViewById(R.id.imageButtonOOS).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.imageButtonUNIT).setVisibility(View.INVISIBLE);
    }

    public final void loadItemValues() {
        int i = MerchandiseStockDetails.itemIndex;
        if (i == -1 || (screenType != 1 && screenType != 2)) {
            return;
        }
        try {
            MerchandiseStockCheck.ItemStock row = (screenType == 1 ? MerchandiseStockCheck.itemStockList : MerchandiseReplenish.itemStockRows).get(i);
            units = UomConverter.getBUOMListByItemCode(getActivity(), row.getItemCode(), true);
            addDefaultUnits();
            MerchandiseStockDetails.unitText.setText(row.getUnitsOfMeasure());
            MerchandiseStockDetails.totalQtyEdit.setText(AppUtils.truncateToPrecision(row.getTotalQtyBefore(), 2));
            MerchandiseStockDetails.mrpFacingEdit.setText(AppUtils.truncateToPrecision(row.getMrp(), 2));
            MerchandiseStockDetails.pickQtyEdit.setText(AppUtils.truncateToPrecision(row.getPickQty(), 2));
            MerchandiseStockDetails.cmp1NameEdit.setText(row.getCmp1Name());
            MerchandiseStockDetails.cmp1MrpFacingEdit.setText(AppUtils.truncateToPrecision(row.getCmp1Mrp(), 2));
            MerchandiseStockDetails.cmp2NameEdit.setText(row.getCmp2Name());
            MerchandiseStockDetails.cmp2MrpFacingEdit.setText(AppUtils.truncateToPrecision(row.getCmp2Mrp(), 2));
            MerchandiseStockDetails.cmpOtherNameEdit.setText(row.getCmpOtherName());
            MerchandiseStockDetails.cmpOtherMrpFacingEdit.setText(AppUtils.truncateToPrecision(row.getCmpOtherMrp(), 2));
        } catch (Exception ex) {
            AppLogger.logException("loadItemValues", ex, DetailsFragmentFactory.class.getSimpleName());
        }
    }

    public final void loadCategoryValues() {
        int i = MerchandiseStockDetails.itemIndex;
        if (i == -1 || (screenType != 1 && screenType != 2)) {
            return;
        }
        try {
            MerchandiseStockCheck.CategoryStock row = (screenType == 1 ? MerchandiseStockCheck.categoryStockList : MerchandiseReplenish.categoryStockRows).get(i);
            MerchandiseStockDetails.mrpFacingEdit.setText(AppUtils.truncateToPrecision(row.getTotalFacingBefore(), 2));
            MerchandiseStockDetails.pickQtyEdit.setText(AppUtils.truncateToPrecision(row.getPickQty(), 2));
            MerchandiseStockDetails.cmp1NameEdit.setText(row.getCmp1Name());
            MerchandiseStockDetails.cmp1MrpFacingEdit.setText(AppUtils.truncateToPrecision(row.getCmp1TotalFacing(), 2));
            MerchandiseStockDetails.cmp2NameEdit.setText(row.getCmp2Name());
            MerchandiseStockDetails.cmp2MrpFacingEdit.setText(AppUtils.truncateToPrecision(row.getCmp2TotalFacing(), 2));
            MerchandiseStockDetails.cmpOtherNameEdit.setText(row.getCmpOther());
            MerchandiseStockDetails.cmpOtherMrpFacingEdit.setText(AppUtils.truncateToPrecision(row.getCmpOtherTotalFacing(), 2));
        } catch (Exception ex) {
            AppLogger.logException("loadCategoryValues", ex, DetailsFragmentFactory.class.getSimpleName());
        }
    }

    /** Out of stock (stock check only): the row keeps the quantity entered so far, the field shows 0. */
    public final void markOutOfStock() {
        int i = MerchandiseStockDetails.itemIndex;
        try {
            if (i != -1 && screenType == 1) {
                MerchandiseStockCheck.itemStockList.get(i).setMerchLocationId(String.valueOf(MerchandiseStockDetailsMain.merchLocationId));
                MerchandiseStockCheck.itemStockList.get(i).setTotalQtyBefore(AppUtils.parseDoubleSafe(MerchandiseStockDetails.totalQtyEdit.getText().toString()));
                MerchandiseStockDetails.totalQtyEdit.setText("0");
            }
        } catch (Exception ex) {
            AppLogger.logException("markOutOfStock", ex, DetailsFragmentFactory.class.getSimpleName());
        }
    }

    /** Cycles through the item's units (its own, then KGS and LTS) and stores the choice on the row. */
    public final void nextUnit() {
        try {
            if (units == null || units.isEmpty()) {
                return;
            }
            unitIndex = (unitIndex + 1) % units.size();
            MerchandiseStockDetails.unitText.setText(units.get(unitIndex).getUnitName());
            MerchandiseStockCheck.itemStockList.get(MerchandiseStockDetails.itemIndex).setUnitsOfMeasure(units.get(unitIndex).getUnitName());
        } catch (Exception ex) {
            AppLogger.logException("nextUnit", ex, DetailsFragmentFactory.class.getSimpleName());
        }
    }

    public final void addDefaultUnits() {
        OrderLines orderLines = new OrderLines();
        for (String code : new String[]{"KGS", "LTS"}) {
            UnitOption unitOption = orderLines.new UnitOption();
            unitOption.setUomLevel("1");
            unitOption.setConversionFactor(1);
            unitOption.setBaseQtyFactor(1);
            unitOption.setBaseUomFlag("1");
            unitOption.setUomCode(code);
            units.add(unitOption);
        }
    }
}
