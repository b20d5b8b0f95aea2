/*
 * Runs when the user confirms the delete dialog for a long-pressed survey question. If that
 * question has answers, its answers, remark, answer ids and scores are cleared. The answers of
 * questions whose rule equals its code are cleared too, and branch enabling is recomputed before
 * the list is redrawn.
 */
package com.evdenor.xnapppresales.forms;

import android.content.DialogInterface;

import java.util.ArrayList;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final GroupLongClickListener groupListener;

    public ConfirmDeleteListener(GroupLongClickListener groupListener) {
        this.groupListener = groupListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {


        // A question with no answer list has nothing to clear, so only the final refresh runs.
        if (groupListener.adapter.getSurvey().questions.get(groupListener.position).getAnswers() != null) {

            groupListener.adapter.getSurvey()
                    .questions.get(groupListener.position)
                    .setAnswers((ArrayList<String>) null);
            groupListener.adapter.getSurvey()
                    .questions
                    .get(groupListener.position)
                    .setRemark((String) null);
            groupListener.adapter
                    .getSurvey()
                    .questions
                    .get(groupListener.position)
                    .setAnswerIds((ArrayList<Integer>) null);

            groupListener.adapter.getSurvey()
                    .questions.get(groupListener.position)
                    .setAnswerScores((ArrayList<Float>) null);

            groupListener.adapter.getSurvey().adapter.notifyDataSetChanged();

            // Dependent rows are cleared before updateBranchEnabled runs, so they are re-disabled
            // with no stale answers left.
            groupListener.adapter.getSurvey()
                    .clearChildSurveyAnswers(groupListener.adapter
                            .getSurvey().questions
                            .get(groupListener.position).getQuestionCode());

            groupListener.adapter.getSurvey()
                    .updateBranchEnabled();
        }
        groupListener.adapter.getSurvey().adapter.notifyDataSetChanged();

    }
}
