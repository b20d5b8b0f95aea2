package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A customer survey taken in the visit (merchandising menu → SurveyMenu → SurveyList → Survey) is saved for the visit. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void aCustomerSurveyAnsweredInTheVisitIsSaved() throws Exception {
        AppRun.installRouteDatabase(); // the shipped route: its surveys by the customer's survey keys (SurveyMode 1, parameter 528)
        Activity menu = VisitSteps.open(VisitSteps.merchandizeMenu(1001), 6); // the merchandising menu's survey
        assertEquals(AppRun.screen(menu), "SurveyMenu", menu.getClass().getSimpleName());

        ReportsMainV1Test.tapRow(menu.findViewById(R.id.lv_MainMenu), 0); // the customer surveys
        Activity list = AppRun.next(menu);
        assertEquals("SurveyList", list.getClass().getSimpleName());
        assertEquals(AppRun.screen(list), 2, ((SurveyList) list).rows.size()); // both customer surveys of the plan
        ListView surveys = list.findViewById(R.id.listViewSurvey);
        int row = -1;
        for (int i = 0; i < surveys.getAdapter().getCount(); i++) {
            if ("Competitor activity".equals(((SurveyList) list).rows.get(i).get("Survey"))) row = i;
        }
        ReportsMainV1Test.tapRow(surveys, row);
        Activity survey = AppRun.next(list);
        assertEquals("Survey", survey.getClass().getSimpleName());
        assertEquals(2, AppRun.lastIntent.getIntExtra(Survey.surveyIdExtra, 0));

        ExpandableListView questions = survey.findViewById(R.id.expandableList);
        View question = questions.getChildAt(0);
        question.findViewById(R.id.lstTitle).performClick(); // the answers to pick from
        AppRun.idle(300);
        AlertDialog answers = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = answers.getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0); // Yes
        answers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        save(survey);

        assertTrue(survey.isFinishing());
        try (Cursor c = VisitSteps.query("SELECT CustomerID, QuestionID, AnswerID FROM xdSurveyResponse WHERE SurveyID = 2")) {
            assertTrue("no response saved", c.moveToFirst());
            assertEquals(1001, c.getInt(0));
            assertEquals(3, c.getInt(1));
            assertEquals(3, c.getInt(2)); // Yes
        }
    }

    @Test
    public void aCountOutOfItsRangeIsRefusedNamingItsQuestion() throws Exception {
        AppRun.installRouteDatabase(); // the shipped route's surveys
        Activity survey = openSurvey("Shelf availability");

        // "How many facings?" takes 0 to 50: 60 keyed
        ExpandableListView questions = survey.findViewById(R.id.expandableList);
        View count = questions.getExpandableListAdapter().getChildView(1, 0, true, null, questions);
        ((android.widget.EditText) count.findViewById(R.id.etNumeric)).setText("60");
        if (!AppRun.clickToolbarItem(survey, R.id.item_next)) shadowOf(survey).clickMenuItem(R.id.item_next);
        AppRun.idle(300);
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.contains("How many facings?"));
        assertTrue(message, message.contains("between 0 and 50"));
    }

    @Test
    public void aCountShownOnEitherShelfAnswerOpensOnceTheColaIsAnswered() throws Exception {
        android.database.sqlite.SQLiteDatabase setup = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, 0);
        // "How many facings?" is asked once the cola (COLA) or the pepsi question (PEPSI) is answered
        setup.execSQL("UPDATE XnSurveyDefinition SET QuestionCode = 'COLA' WHERE QuestionID = 1");
        setup.execSQL("UPDATE XnSurveyDefinition SET QuestionRules = 'COLA^PEPSI', AnswersRules = 'Yes' WHERE QuestionID = 2");
        setup.execSQL("INSERT INTO XnSurveyDefinition (SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, MinVal, MaxVal, QuestionSequence, PageNo, ParentQuestionID, AnswerMandatory, EnableRemarks, QuestionCode)"
                + " VALUES (1, 6, 'Is the pepsi on the shelf?', 1, 1, 0, 0, 3, 1, 0, 0, 0, 'PEPSI')");
        setup.execSQL("INSERT INTO XnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence, AnswerScore, AnswerWeightage)"
                + " VALUES (1, 6, 9, 'Yes', 1, 1, 1, 1), (1, 6, 10, 'No', 1, 2, 0, 1)");
        setup.close();
        Activity survey = openSurvey("Shelf availability");

        ExpandableListView questions = survey.findViewById(R.id.expandableList);
        questions.getChildAt(0).findViewById(R.id.lstTitle).performClick(); // the cola: Yes
        AppRun.idle(300);
        AlertDialog answers = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = answers.getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        answers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        View count = questions.getExpandableListAdapter().getChildView(1, 0, true, null, questions);
        assertTrue("the count stays locked", count.findViewById(R.id.etNumeric).isEnabled()); // was locked: the rule "COLA^PEPSI" was matched whole
        ((android.widget.EditText) count.findViewById(R.id.etNumeric)).setText("12");
        save(survey);
        assertEquals("1:Yes,2:12", VisitRun.query(
                "SELECT group_concat(QuestionID || ':' || SurveyResponse) FROM (SELECT QuestionID, SurveyResponse FROM xdSurveyResponse WHERE SurveyID = 1 ORDER BY QuestionID)"));
    }

    @Test
    public void aOneAnswerToggleTappedLeavesTheSurveyToBeSaved() throws Exception {
        android.database.sqlite.SQLiteDatabase setup = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, 0);
        // "Competitor promotion seen?" as a toggle (answer type 0) with the one answer Yes
        setup.execSQL("UPDATE XnSurveyAnswerDetail SET AnswerType = 0 WHERE SurveyID = 2");
        setup.execSQL("DELETE FROM XnSurveyAnswerDetail WHERE SurveyID = 2 AND AnswerID = 4");
        setup.close();
        Activity survey = openSurvey("Competitor activity");

        ExpandableListView questions = survey.findViewById(R.id.expandableList);
        questions.getChildAt(0).findViewById(R.id.lstTitle).performClick(); // was a crash: the toggle read a second answer
        AppRun.idle(300);
        save(survey);
        assertTrue(survey.isFinishing());
    }

    @Test
    public void aSurveyWhoseSaveFailsStaysOpen() throws Exception {
        android.database.sqlite.SQLiteDatabase setup = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, 0);
        // the device's storage is full: no response row can be written
        setup.execSQL("CREATE TRIGGER storageFull BEFORE INSERT ON xdSurveyResponse BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END");
        setup.close();
        Activity survey = openSurvey("Competitor activity");

        ((ExpandableListView) survey.findViewById(R.id.expandableList)).getChildAt(0).findViewById(R.id.lstTitle).performClick();
        AppRun.idle(300);
        AlertDialog answers = (AlertDialog) ShadowDialog.getLatestDialog();
        answers.getListView().performItemClick(answers.getListView().getAdapter().getView(0, null, answers.getListView()), 0, 0); // Yes
        answers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        save(survey);
        assertFalse("closed as if saved", survey.isFinishing()); // was closed: the failed save was only logged
        assertEquals("0", VisitRun.query("SELECT count(*) FROM xdSurveyResponse"));
    }

    /** The survey of the given title, opened from customer 1001's visit: merchandising menu, Survey, the customer surveys. */
    static Activity openSurvey(String title) throws Exception {
        Activity menu = VisitSteps.open(VisitSteps.merchandizeMenu(1001), 6);
        ReportsMainV1Test.tapRow(menu.findViewById(R.id.lv_MainMenu), 0);
        Activity list = AppRun.next(menu);
        ListView surveys = list.findViewById(R.id.listViewSurvey);
        int row = -1;
        for (int i = 0; i < surveys.getAdapter().getCount(); i++) {
            if (title.equals(((SurveyList) list).rows.get(i).get("Survey"))) row = i;
        }
        ReportsMainV1Test.tapRow(surveys, row);
        return AppRun.next(list);
    }

    /** Next, and Yes to the save question. */
    static void save(Activity survey) {
        if (!AppRun.clickToolbarItem(survey, R.id.item_next)) shadowOf(survey).clickMenuItem(R.id.item_next);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
    }
}
