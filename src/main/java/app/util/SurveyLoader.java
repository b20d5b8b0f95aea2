/*
 * Reads survey data through SurveyDao and turns it into menu rows and question objects.
 * loadMenuItems maps each survey type found to a fixed icon and title, loadSurveyMenuItems lists
 * the surveys of one type, and loadSurveyQuestions builds the questions of one survey, optionally
 * with their saved answers and numbering. Each method replaces the matching list field and returns
 * it, so a later call discards the earlier result.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import app.data.LocationConfig;
import app.data.SurveyDao;
import app.model.MenuItem3;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class SurveyLoader {

	public ArrayList<MenuItem3> surveyMenuItems;
	public ArrayList<SurveyData> surveyQuestions;
	public Context context;

	public SurveyLoader(Context context) {
		this.context = context;
	}

	public ArrayList<MenuItem3> loadMenuItems() {

		ArrayList<Integer> list = new ArrayList<Integer>();
		SurveyDao surveyDao = new SurveyDao(context);

		// This loader has no try block, so a cursor error reaches the caller instead of being
		// logged.
		Cursor table = surveyDao.getSurveyTypes();
		if (table != null) {
			if (table.moveToFirst()) {
				do {
					list.add(table.getInt(table
							.getColumnIndex("SurveyType")));
				} while (table.moveToNext());
			}
			table.close();
		}

		MenuItem3 item;

		surveyMenuItems = new ArrayList<MenuItem3>();

		// Output follows cursor order, and a repeated type gives a repeated item; for example,
		// rows [2, 7, 2] give two Competitor entries.
		for (int i = 0; i < list.size(); i++) {

			// survey types without a menu entry are skipped
			switch (list.get(i)) {

			case 1:
				item = new MenuItem3();
				item.iconResource = R.drawable.menu_icon_customer;
				item.title = context.getString(R.string.MenuBtnText_Customer);
				item.type = list.get(i);
				surveyMenuItems.add(item);
				break;

			case 2:
				item = new MenuItem3();
				item.iconResource = R.drawable.menu_icon_competitor;
				item.title = context.getString(R.string.MenuBtnText_Competitor);
				item.type = list.get(i);
				surveyMenuItems.add(item);
				break;

			case 3:
				item = new MenuItem3();
				item.iconResource = R.drawable.menu_icon_survey_execute;
				item.title = context.getString(R.string.MenuBtnText_Execution);
				item.type = list.get(i);
				surveyMenuItems.add(item);
				break;

			case 4:
				item = new MenuItem3();
				item.iconResource = R.drawable.menu_icon_perfect_store;
				item.title = context.getString(R.string.Msg_PerfectStore);
				item.type = list.get(i);
				surveyMenuItems.add(item);
				break;

			case 5:
				item = new MenuItem3();
				item.iconResource = R.drawable.menu_icon_prospect_survey;
				item.title = context
						.getString(R.string.LblText_Prospect_Survey);
				item.type = list.get(i);
				surveyMenuItems.add(item);
				break;
				
			case 6:
				item = new MenuItem3();
				item.iconResource = R.drawable.menu_icon_display;
				item.title = context.getString(R.string.MenuBtnText_Display_Set);
				item.type = list.get(i);
				surveyMenuItems.add(item);
				break;
			}
		}
		return surveyMenuItems;
	}

	/**
	 * On any error the items read so far are still returned after the error is logged. The finally
	 * closes the cursor when the loop threw before its own close.
	 */
	public ArrayList<MenuItem3> loadSurveyMenuItems(byte type) {
		Cursor table = null;
		surveyMenuItems = new ArrayList<MenuItem3>();

		try {
			SurveyDao surveyDao = new SurveyDao(context);
			table = surveyDao.getSurveyDetails(type);
			MenuItem3 item;

			if (table != null) {
				if (table.moveToFirst()) {
					do {
						item = new MenuItem3();
						item.title = table.getString(table
								.getColumnIndex("SurveyTitle"));
						item.information = table.getString(table
								.getColumnIndex("EndDate"));
						// SurveyID is read as text and parsed, so a non-numeric value throws
						// NumberFormatException and the list ends before that row.
						item.id = Integer.parseInt(table.getString(table
								.getColumnIndex("SurveyID")));
						surveyMenuItems.add(item);

					} while (table.moveToNext());
				}
				table.close();
			}
		} catch (Exception ex) {
			AppLogger.logException("getSurveyMenuListItems", ex, getClass()
					.getSimpleName());

		} finally {
			if (table != null && !table.isClosed()) {
				table.close();
			}
		}
		return surveyMenuItems;
	}

	/**
	 * Returns questions in cursor order. With isAnswerNeeded set, each question gets a one-element
	 * answer list from getSurveyResponse, which runs one query per row.
	 */
	public ArrayList<SurveyData> loadSurveyQuestions(boolean isAnswerNeeded,int surveyId) {
		Cursor table = null;
		surveyQuestions = new ArrayList<SurveyData>();
		try {

			SurveyData surveyData;
			SurveyDao surveyDao = new SurveyDao(context);
			surveyDao.setSurveyId(surveyId);
			table = surveyDao.getSurveyQuestions();
			String answer;
			if (table != null) {
				if (table.moveToFirst()) {
					// questionNumber numbers top-level questions. childNumber numbers child questions and
					// restarts at 1 on each top-level question.
					int questionNumber = 0,
							childNumber = 1;

					do {
						surveyData = new SurveyData();

						surveyData.surveyID = table.getInt(table
								.getColumnIndex("SurveyID"));

						surveyData.questionID = table.getInt(table
								.getColumnIndex("QuestionID"));

						surveyData.questionTitle = table.getString(table
								.getColumnIndex("QuestionTitle"));

						surveyData.questionType = table.getInt(table
								.getColumnIndex("QuestionType"));

						surveyData.displayType = table.getInt(table
								.getColumnIndex("DisplayType"));

						surveyData.minVal = table.getInt(table
								.getColumnIndex("MinVal"));

						surveyData.maxVal = table.getInt(table
								.getColumnIndex("MaxVal"));

						surveyData.remarks = table.getInt(table
								.getColumnIndex("EnableRemarks"));

						surveyData.responseLength = table.getInt(table
								.getColumnIndex("ResponseLength"));

						surveyData.displayDecimal = table.getInt(table
								.getColumnIndex("AllowDecimal"));

						surveyData.questionSequence = table.getInt(table
								.getColumnIndex("QuestionSequence"));

						surveyData.pageNo = table.getInt(table
								.getColumnIndex("PageNo"));

						surveyData.parentQuestionID = table.getInt(table
								.getColumnIndex("ParentQuestionID"));

						surveyData.weightage = table.getInt(table
								.getColumnIndex("ThresholdWeightage"));

						surveyData.mandatory = table.getInt(table
								.getColumnIndex("AnswerMandatory"));

						surveyData.questionRules = table.getString(table
								.getColumnIndex("QuestionRules"));

						surveyData.anwerRules = table.getString(table
								.getColumnIndex("AnswersRules"));

						surveyData.questionCode = table.getString(table
								.getColumnIndex("QuestionCode"));
								
						if (isAnswerNeeded) {

							ArrayList<String> list = new ArrayList<String>();

							answer = surveyDao.getSurveyResponse(
									surveyData.questionID, surveyData.surveyID);
							
							list.add(answer);
							surveyData.setAnswer(list);
							
						}

						// When flag 510 is 1, top-level questions number 1, 2, 3 in questionNo,
						// and each child gets questionNoAlpha from its parent's number. Example:
						// rows P, C1 (parent P), C2 (parent P), Q give P 1, C1 "1.1", C2 "1.2" and
						// Q 2. Otherwise both fields are cleared.
						if(LocationConfig.getFlag510()==1){
							if (surveyData.parentQuestionID != 0) {

								// The parent is searched only among rows already added. A child
								// listed before its parent gets no number and does not advance
								// childNumber.
								for (int i = 0; i < surveyQuestions.size(); i++) {

									if (surveyQuestions.get(i).questionID == surveyData
											.parentQuestionID) {
										surveyData.questionNoAlpha = surveyQuestions
												.get(i).questionNo + "."+ childNumber;
										childNumber++;
										break;
									}
								}

							} else {
								questionNumber++;
								surveyData.questionNo = questionNumber;
								childNumber = 1;
							}
						}else{
							surveyData.questionNo = 0;
							surveyData.questionNoAlpha = "";

						}

						// Any question with non-empty rules is flagged for validation.
						if (surveyData.questionRules != null && surveyData.questionRules.length()>0) {
							surveyData.setValidate(true);
						}
						surveyQuestions.add(surveyData);

					} while (table.moveToNext());
				}
			}
		} catch (Exception ex) {
			// The rows added before the error are still returned.
			AppLogger.logException("getSurveyQuestions", ex, getClass()
					.getSimpleName());
		} finally {
			// The question loop has no close of its own, so this is the only place the cursor is
			// closed.
			if (table != null && !table.isClosed()) {
				table.close();
			}
		}
		return surveyQuestions;
	}
}
