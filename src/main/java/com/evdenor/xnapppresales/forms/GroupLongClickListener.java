/*
 * Handles a long press on a survey question row by opening a yes/no confirmation dialog. Yes hands
 * this listener to ConfirmDeleteListener, which reads its adapter and row position to clear that
 * question. No only dismisses the dialog.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evdenor.xnappsales.ulca.R;

public class GroupLongClickListener implements View.OnLongClickListener {
    public final Survey.SurveyExpandableAdapter adapter;
    /**
     * The group position of the row, used by ConfirmDeleteListener to pick the question from the
     * survey's list.
     */
    public final int position;

    public GroupLongClickListener(Survey.SurveyExpandableAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(
                adapter.getSurvey());
        alertDialog.setTitle(adapter.getSurvey().getString(R.string.Msg_Title_Alert));

        alertDialog.setMessage(adapter.getSurvey().getString(R.string.Msg_DeleteConfirmatory));

        alertDialog.setPositiveButton(adapter.getSurvey().getString(R.string.Msg_Yes),
                new ConfirmDeleteListener(this));


        alertDialog.setNegativeButton(adapter.getSurvey().getString(R.string.Msg_No),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();


        // Returning false leaves the long click unconsumed, so the view's default long-press
        // handling can still run after the dialog opens.
        return false;
    }
}
