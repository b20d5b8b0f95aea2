/*
 * Shows a dialog where the user picks a return type (good or damage) and a reason for the return
 * lines held by ReturnsDamages, then writes the choice back. The chosen ids sit in reasonId and
 * returnTypeId as strings, with "-1" meaning nothing is chosen. The last choice is kept in
 * ReturnsDamages.lastReasonCode and lastTransactionType, and both loaders read those values to
 * restore the selections. The context must be a ReturnsDamages screen, because Done casts it to
 * refresh that screen's list.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.core.model.OrderLines;
import app.data.DbCommon;
import app.data.LocationConfig;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class ReturnReasonDialog extends Dialog {

    public Spinner reasonSpinner, returnTypeSpinner;
    public Button reasonButton, returnTypeButton;
    public TextView reasonCode;
    /**
     * reasons holds the rows of both list types 8 and 51, each tagged through getType. returnTypes
     * holds ids 2 and/or 3 in spinner order, without the blank row.
     */
    public ArrayList<DbCategoryBase> reasons, returnTypes;
    /**
     * "-1" means no selection. Done stores these values even when they are "-1", unless a reason
     * is mandatory.
     */
    public String reasonId="-1", returnTypeId = "-1";
    /**
     * Kept as a field because the return-type listener clears and refills it whenever the type
     * changes.
     */
    public ArrayAdapter<String> reasonAdapter;
    public Context mContext;

    public ReturnReasonDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mContext.getResources().getString(R.string.LblText_SelectReason));
        setContentView(R.layout.return_reason);
        reasonCode=(TextView)findViewById(R.id.txtCodeData);
        reasonSpinner =(Spinner)findViewById(R.id.spinnerReason);
        reasonButton=findViewById(R.id.btnSpinnerReason);
        returnTypeSpinner = (Spinner)findViewById(R.id.spinnerReturnType);
        returnTypeButton=findViewById(R.id.btnSpinnerReturnType);
        // loadReasons must run first, because the return-type listener set in loadReturnTypes
        // reads reasons and reasonAdapter, which loadReasons creates.
        loadReasons();
        loadReturnTypes();
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A reason is required only when AppConfig.jobCount is 1. With any other
                    // value, Done accepts "-1" and closes.
                    if (AppConfig.jobCount == 1&&reasonId.equals("-1")){
                        Toast.makeText(mContext, mContext.getString(R.string.Msg_ReasonMandatory), Toast.LENGTH_LONG).show();
                    } else {
                        // Saved before the lines are stamped, so the next time the dialog opens it
                        // restores this type and reason.
                        ReturnsDamages.lastReasonCode = reasonId;
                        ReturnsDamages.lastTransactionType = returnTypeId;
                        if(AppConfig.jobCount==1) {
                            try {
                                // Only lines with a quantity above 0 take the type and reason;
                                // zero-quantity lines keep their earlier values. A failure inside
                                // this loop is logged and the dialog still goes on to close.
                                for (int i = 0; i < ReturnsDamages.returnsItems.size(); i++) {
                                    OrderLines.OrderLine item = ReturnsDamages.returnsItems.get(i);
                                    if (item.getQuantity() > 0) {
                                        item.setReturnType(returnTypeId);
                                        item.setReasonId(reasonId);
                                    }
                                }
                            }catch (Exception e){
                                AppLogger.logException("btnDone -ReturnReason",e,this.getClass().getSimpleName());
                            }
                        }
                        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(reasonCode.getWindowToken(), 0);
                        ((ReturnsDamages) mContext).listAdapter.notifyDataSetChanged();
                        ((ReturnsDamages) mContext).refreshView();
                        // Dismissal comes only after the host list is refreshed. If mContext is
                        // not a ReturnsDamages, the cast throws, the outer catch logs it, and the
                        // dialog stays open.
                        ReturnReasonDialog.this.dismiss();
                    }
                } catch (Exception e) {
                    AppLogger.logException("onClick Done: ", e, getClass().getSimpleName());
                }
            }
        });
    }



    /**
     * Reads list type 8 rows and then list type 51 rows into reasons, so every type-8 reason comes
     * before every type-51 one; the restore logic in loadReturnTypes depends on that order. It
     * then fills reasonAdapter with a blank row plus the descriptions that match the current or
     * last return type, restores the last reason and installs the selection listener. An exception
     * at any step is logged and leaves the later steps undone.
     */
    public final void loadReasons(){
        try {
            reasons = new ArrayList<DbCategoryBase>();
            reasonAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item);
            reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            reasonAdapter.clear();
            // Position 0 is the blank entry; both listeners map it to "-1".
            reasonAdapter.add("");
            DbCategoryBase base;
            // list type 8 holds good-return reasons, list type 51 damage reasons
            Cursor table = DbCommon.getReasonList(mContext, 8);
            if(table != null) {
                if (table.moveToFirst()) {
                    do {
                        base = new DbCategoryBase();
                        base.setId(table.getInt(table.getColumnIndex("ListIDCode")));
                        base.setCode(table.getString(table.getColumnIndex("Code")));
                        base.setDescription(table.getString(table.getColumnIndex("Description")));
                        base.setType(table.getInt(table.getColumnIndex("ListTypeCode")));
                        reasons.add(base);
                    } while (table.moveToNext());
                }
                table.close();
            }
            table=DbCommon.getReasonList(mContext, 51);
            if(table != null) {
                if (table.moveToFirst()) {
                    do {
                        base = new DbCategoryBase();
                        base.setId(table.getInt(table.getColumnIndex("ListIDCode")));
                        base.setCode(table.getString(table.getColumnIndex("Code")));
                        base.setDescription(table.getString(table.getColumnIndex("Description")));
                        base.setType(table.getInt(table.getColumnIndex("ListTypeCode")));
                        reasons.add(base);
                    } while (table.moveToNext());
                }
                table.close();
            }
            // At this point the adapter holds only the blank row; the filter below fills it.
            reasonSpinner.setAdapter(reasonAdapter);

            reasonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button opens the list only while reasonCode shows text, and the
                    // listeners set that text only when a reason is picked or restored.
                    if(reasonCode.getText().toString().length()>0) {
                        reasonSpinner.performClick();
                    }

                }
            });

            // On first load returnTypeId is still "-1", so the filter follows the last saved type.
            // For example, a saved "3" lists the blank row plus the type-51 descriptions. If
            // neither 2 nor 3 applies, only the blank row remains.
            if(returnTypeId.equals("2") || ReturnsDamages.lastTransactionType.equals("2")){
                reasonAdapter.clear();
                reasonAdapter.add("");
                for (int i = 0; i < reasons.size(); i++) {
                    if(reasons.get(i).getType()== 8) {
                        reasonAdapter.add(reasons.get(i).getDescription());
                    }
                }
            }else if (returnTypeId.equals("3") || ReturnsDamages.lastTransactionType.equals("3")){
                reasonAdapter.clear();
                reasonAdapter.add("");
                for (int i = 0; i < reasons.size(); i++) {
                    if(reasons.get(i).getType()== 51) {
                        reasonAdapter.add(reasons.get(i).getDescription());
                    }
                }
            }

            if(ReturnsDamages.lastReasonCode == null ||ReturnsDamages.lastReasonCode.equals("-1")){
                reasonSpinner.setSelection(0);
            } else{

                // Selection uses the position of the saved reason's description in the filtered
                // adapter.
                for (int i = 0; i < reasons.size(); i++) {
                    if (String.valueOf(reasons.get(i).getId()).equals(ReturnsDamages.lastReasonCode)) {
                        int pos = reasonAdapter.getPosition(reasons.get(i).getDescription());
                        // pos 0 is the blank row, and a description missing from the filtered
                        // adapter gives -1; in both cases the selection stays at its current
                        // position.
                        if (pos > 0) {
                            reasonSpinner.setSelection(pos);
                        }
                    }
                }
            }

            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String reason = reasonSpinner.getItemAtPosition(position).toString();
                    // Position 0 clears both the id and the code text shown.
                    if(position!=0) {
                        for (int i = 0; i < reasons.size(); i++) {
                            DbCategoryBase base = reasons.get(i);
                            // Matching is by description within the selected return type, so when
                            // two reasons share a description the later one in the list wins.
                            if (base.getDescription().equals(reason)
                                    && (!returnTypeId.equals("2") || base.getType() == 8)
                                    && (!returnTypeId.equals("3") || base.getType() == 51)) {
                                reasonId = String.valueOf(base.getId());
                                reasonCode.setText(base.getCode());
                            }
                        }
                    } else{
                        reasonId = "-1";
                        reasonCode.setText("");
                    }
                    // The button always mirrors the chosen text, which is blank at position 0.
                    reasonButton.setText(reason);




                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            AppLogger.logException("loadReasonList", e, ReturnReasonDialog.class.getSimpleName());
        }
    }

    /**
     * Offers a blank row plus good return (id 2) and damage return (id 3), trimmed by
     * LocationConfig.getSequenceStart: 1 keeps only good, 2 keeps only damage, and any other value
     * keeps both. returnTypes and the adapter are trimmed together, so adapter position p maps to
     * returnTypes index p-1.
     */
    public final void loadReturnTypes(){
        try {
            returnTypes  = new ArrayList<DbCategoryBase>();
            ArrayAdapter<String> returnTypeAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item);
            returnTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            returnTypeAdapter.add("");
            DbCategoryBase base = new DbCategoryBase();
            base.setId(2);
            base.setDescription(mContext.getString(R.string.TitleText_Good_Return));
            returnTypes.add(base);
            returnTypeAdapter.add(base.getDescription());
            base = new DbCategoryBase();
            base.setId(3);
            base.setDescription(mContext.getString(R.string.TitleText_Damage_Return));
            returnTypes.add(base);
            returnTypeAdapter.add(base.getDescription());

           // Example: with sequence start 1, returnTypes is [2] and the adapter is ["", good];
           // picking position 1 reads returnTypes.get(0), which gives id 2.
           if (LocationConfig.getSequenceStart() == 1) {
                returnTypes.remove(1);
                returnTypeAdapter.remove(mContext.getString(R.string.TitleText_Damage_Return));
            } else if(LocationConfig.getSequenceStart() == 2){
                returnTypes.remove(0);
                returnTypeAdapter.remove(mContext.getString(R.string.TitleText_Good_Return));
            }
            returnTypeSpinner.setAdapter(returnTypeAdapter);
            returnTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnTypeSpinner.performClick();
                }
            });

            if(ReturnsDamages.lastTransactionType == null ||ReturnsDamages.lastTransactionType.equals("-1")){
                returnTypeSpinner.setSelection(0);
            } else{

                // returnTypes index i sits at adapter position i+1 because of the blank row.
                for (int i = 0; i < returnTypes.size(); i++) {
                    if(String.valueOf(returnTypes.get(i).getId()).equals(ReturnsDamages.lastTransactionType)){
                        returnTypeSpinner.setSelection(i + 1);
                    }
                }
            }


            returnTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing the type also clears the reason, since the reason list depends on
                    // the type.
                    if(position!=0) {
                        DbCategoryBase base = returnTypes.get(position - 1);
                        returnTypeId = String.valueOf(base.getId());
                    } else{
                        returnTypeId = "-1";
                        reasonId = "-1";
                        reasonCode.setText("");
                    }
                    returnTypeButton.setText(returnTypeSpinner.getItemAtPosition(position).toString());
                    // Refills the reason list as loadReasons does, but this time from the newly
                    // chosen type only. With type "-1" the previous list is left as it was.
                    if(returnTypeId.equals("2")) {
                        reasonAdapter.clear();
                        reasonAdapter.add("");
                        for (int i = 0; i < reasons.size(); i++) {
                            if(	reasons.get(i).getType()== 8 ) {
                                reasonAdapter.add(reasons.get(i).getDescription());
                            }
                        }
                    }else if(returnTypeId.equals("3")){
                        reasonAdapter.clear();
                        reasonAdapter.add("");
                        for (int i = 0; i < reasons.size(); i++) {
                            if( reasons.get(i).getType()== 51) {
                                reasonAdapter.add(reasons.get(i).getDescription());
                            }
                        }
                    }
                    // The reason resets to blank when no reason was saved or when the chosen type
                    // differs from the saved one; otherwise the saved reason is restored below.
                    if(ReturnsDamages.lastReasonCode.equals("-1")||!returnTypeId.equals(ReturnsDamages.lastTransactionType)) {
                        reasonButton.setText(reasonSpinner.getItemAtPosition(0).toString());
                        reasonId="-1";
                        reasonCode.setText("");
                        if (reasonId == null || reasonId.equals("-1")) {
                            reasonSpinner.setSelection(0);
                        }
                    }
                    else{
                        // Type-8 reasons come first in reasons, so index i maps to adapter
                        // position i+1. For other rows, index counts the non-type-8 rows, so the
                        // k-th type-51 reason maps to position k. Example: reasons [8a, 8b, 51x]
                        // with 51x saved under type 3 gives index 1, and the filtered adapter ["",
                        // x] selects position 1.
                        DbCategoryBase base;
                        String code = ReturnsDamages.lastReasonCode, reason = "";
                        int index=0;
                        for (int i = 0; i < reasons.size(); i++) {
                            base = reasons.get(i);
                            if(base.getType()==8) {
                                if(String.valueOf(base.getId()).equals(code)){
                                    reason = base.getCode();
                                    reasonSpinner.setSelection(i+1);
                                    reasonButton.setText(reasonSpinner.getItemAtPosition(i+1).toString());
                                }
                            } else{
                                index++;
                                if(String.valueOf(base.getId()).equals(code)){
                                    reason = base.getCode();
                                    reasonSpinner.setSelection(index);
                                    reasonButton.setText(reasonSpinner.getItemAtPosition(index).toString());
                                }
                            }
                            // These are set on every pass. reason keeps the matched code once it
                            // is found, so the loop ends with the saved id and its code, or with
                            // empty code text when no reason matches.
                            reasonId = code;
                            reasonCode.setText(reason);
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            AppLogger.logException("loadReturnTypeList", e, ReturnReasonDialog.class.getSimpleName());
        }
    }
}
