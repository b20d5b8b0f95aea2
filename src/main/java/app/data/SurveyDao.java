/*
 * Reads survey definitions, questions, answers and stored responses from the app's database, and
 * writes a visit's responses back. Every query method checks AppSettings.getSurveyMode() on each
 * call to pick its tables; getRecommendScore is the exception and always reads RtSurveyControl.
 * Filters come from CustomerSession, RouteSession and VisitSession, plus the surveyId field, which
 * callers set through setSurveyId before getSurveyQuestions, getSurveyAnswers or the delete step
 * of saveSurveyResponses reads it. Most SQL is built by concatenating values into text; two
 * lookups in the non-1 mode go through app.database.buildNamedQuery with a parameter map. Each
 * query method catches its exceptions, logs them with FileLogger and returns a fallback value.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads survey definitions and stores survey responses.
 * Survey mode 1 uses the Xn/xd tables, any other mode the Rt tables.
 */
public class SurveyDao {
    /**
     * Application object taken from the Context in the constructor; all reads and writes go
     * through its database member.
     */
    public XnappPreSalesMain app;
    /**
     * Holds the cursor from the latest getSurveyQuestions call and is returned from it. Each call
     * replaces the reference, so a caller keeping an earlier cursor must hold its own reference to
     * it.
     */
    public Cursor questionCursor;
    /**
     * Holds the cursor from the latest getSurveyAnswers call, with the same replace-on-each-call
     * behaviour as questionCursor.
     */
    public Cursor answerCursor;

    /**
     * Survey that getSurveyQuestions, getSurveyAnswers and the delete in saveSurveyResponses
     * filter on. It stays 0 until setSurveyId is called, so those queries then match SurveyID = 0.
     */
    public int surveyId;

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * The cast requires the application object to be an XnappPreSalesMain; any other type throws
     * ClassCastException here.
     */
    public SurveyDao(Context context) {
        app = (XnappPreSalesMain)context.getApplicationContext();
    }
    /**
     * Returns a cursor of the distinct survey types planned for the current customer, leaving out
     * type 5. The result is null if building or running the query throws.
     */
    public Cursor getSurveyTypes() {
        Cursor cursor = null;

        try {
            String surveyQry = "";


            // Mode 1 matches a list of survey keys with IN(...), while the other mode matches the
            // single current key. The two branches can therefore return different sets for the
            // same customer.
            if (AppSettings.getSurveyMode() == 1) {

                // The key list is pasted between the parentheses as is, so it must already be a
                // comma-separated list of SQL values. An empty list produces IN( ), which SQLite
                // rejects, and the catch then leaves the cursor null.
                surveyQry = "SELECT DISTINCT A.SurveyType AS SurveyType FROM XnSurveyControl AS A " +
                        "INNER JOIN XnSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE B.SurveyKey IN( " +
                        CustomerSession.getSurveyKeyList() +
                        ")" +
                        " AND A.SurveyType <> " +
                        5;

            } else {

                surveyQry = "SELECT DISTINCT A.SurveyType AS SurveyType FROM RtSurveyControl AS A " +
                        "INNER JOIN RtSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE B.SurveyKey = " +
                        CustomerSession.getSurveyKey() +
                        " AND A.SurveyType <> " +
                        5;

            }


            // The cursor is handed to the caller unclosed; closing it is the caller's job.
            cursor = app.database.rawQuery(surveyQry, null);
        } catch (Exception ex) {
            FileLogger.logException("getSurveyTypes", ex, SurveyDao.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Function returns the current number of survey in a displayset
     */
    public long getDisplaySetSurveyCount() {
        // Stays 0 when the query throws, so a failure reads the same as having no type 6 surveys.
        long displaySetSurveyCount = 0L;

        try {

            String displaySSurveyCountQuery = "";

            // Unlike getSurveyTypes, mode 1 here filters on the single current survey key rather
            // than the key list.
            if (AppSettings.getSurveyMode() == 1) {
                displaySSurveyCountQuery = "SELECT count(A.SurveyType) FROM XnSurveyControl AS A " +
                        "INNER JOIN XnSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE B.SurveyKey = " +
                        CustomerSession.getSurveyKey() +
                        " AND A.SurveyType = " + 6;
            } else {


                displaySSurveyCountQuery = "SELECT count(A.SurveyType) FROM RtSurveyControl AS A " +
                        "INNER JOIN RtSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE B.SurveyKey = " +
                        CustomerSession.getSurveyKey() +
                        " AND A.SurveyType = " + 6;


            }


            // Counts the SurveyType column of the joined rows, so a survey planned under the key
            // more than once is counted once per plan row.
            displaySetSurveyCount = app.database.queryForLong(displaySSurveyCountQuery);
        } catch (Exception ex) {
            FileLogger.logException("getDisplaySetSurveyCount", ex, SurveyDao.class.getSimpleName());
        }

        return displaySetSurveyCount;
    }
    /**
     * Returns a cursor of the surveys of one type for the current customer, or null if the query
     * text comes out empty or the query throws.
     */
    public Cursor getSurveyDetails(byte surveyType) {
        String surveyQuery = "";
        Map<String, String> parameters = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            // Keys carry an escaped question mark, the regular-expression form of the ?SurveyType
            // placeholder. The byte is widened to int for Integer.toString, so a type of 6 becomes
            // "6".
            parameters.put("\\?SurveyType", Integer.toString(surveyType));
            parameters.put("\\?SurveyKey", Integer.toString(CustomerSession.getSurveyKey()));

            if (AppSettings.getSurveyMode() == 1) {

                surveyQuery = "SELECT A.SurveyID, A.SurveyTitle, A.SurveyType, A.StartDate, A.EndDate, A.Noofpages, A.Mandatory FROM XnSurveyControl AS A INNER JOIN XnSurveyPlan AS B ON A.SurveyID = B.SurveyID " +
                        "WHERE A.SurveyType = " + surveyType +
                        "  AND B.SurveyKey IN( " +
                        CustomerSession.getSurveyKeyList() +
                        ")";

            } else {

                // Only this branch uses the parameter map. Mode 1 builds its SQL inline with the
                // survey key list instead of the single key.
                surveyQuery = app.database.buildNamedQuery("clsMerchandizeSurvey_GetSurveyDetails", parameters);
            }

            // The mode 1 text is never empty, so this guard only acts when buildNamedQuery returns
            // an empty string. In that case null is returned without querying.
            if (surveyQuery.equals(""))
                return cursor;

            cursor = app.database.rawQuery(surveyQuery, null);

        } catch (Exception ex) {
            FileLogger.logException("getSurveyDetails", ex, SurveyDao.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Looks up a SurveyID for the given type. It returns 0 when the query fails, and it also
     * returns whatever queryForLong yields for no rows.
     */
    public int findSurveyIdByType(int surveyType) {
        String surveyQuery = "";
        int surveyId = 0;

        try {
            // With a positive survey key, only surveys planned for the current customer match.
            // With a key of 0 or less, any survey of that type in the control table matches.
            if (CustomerSession.getSurveyKey() > 0) {
                if (AppSettings.getSurveyMode() == 1) {
                    surveyQuery = "SELECT A.SurveyID FROM XnSurveyControl AS A INNER JOIN XnSurveyPlan AS B ON A.SurveyID = B.SurveyID " +
                            "WHERE A.SurveyType = " + surveyType + " AND B.SurveyKey = " + CustomerSession.getSurveyKey();
                } else {
                    surveyQuery = "SELECT A.SurveyID FROM RtSurveyControl AS A INNER JOIN RtSurveyPlan AS B ON A.SurveyID = B.SurveyID " +
                            "WHERE A.SurveyType = " + surveyType + " AND B.SurveyKey = " + CustomerSession.getSurveyKey();
                }
            } else {
                // This branch has no plan join, so when several surveys share the type, the
                // returned ID depends on which row queryForLong reads.
                if (AppSettings.getSurveyMode() == 1)
                    surveyQuery = "SELECT SurveyID FROM XnSurveyControl WHERE SurveyType = " + surveyType;
                else
                    surveyQuery = "SELECT SurveyID FROM RtSurveyControl WHERE SurveyType = " + surveyType;
            }

            // The long result is narrowed to int, and it is the only survey ID this method
            // returns. It does not change the surveyId field.
            if (!surveyQuery.equals(""))
                surveyId = (int)app.database.queryForLong(surveyQuery);

        } catch (Exception ex) {
            FileLogger.logException("getSurveyId", ex, SurveyDao.class.getSimpleName());
        }

        return surveyId;
    }
    /**
     * Returns a cursor over the questions of the survey in the surveyId field, sorted by
     * QuestionSequence so rows come out in display order.
     */
    public Cursor getSurveyQuestions() {
        Map<String, String> params = new LinkedHashMap<>();

        try {
            params.put("\\?SurveyID", Integer.toString(getSurveyId()));

            String questionQuery = "";

            if (AppSettings.getSurveyMode() == 1) {
                // COALESCE turns NULL in MinVal, MaxVal, ResponseLength and AllowDecimal into 0,
                // so readers of these columns never see NULL. The other columns, such as
                // ThresholdWeightage, can still be NULL.
                questionQuery = "SELECT SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, " +
                        "COALESCE(MinVal,0) AS MinVal, COALESCE(MaxVal,0) AS MaxVal, COALESCE(ResponseLength,0) AS ResponseLength, " +
                        "COALESCE(AllowDecimal,0) AS AllowDecimal, QuestionSequence, PageNo, ParentQuestionID," +
                        "ThresholdWeightage, AnswerMandatory,AnswersRules ,QuestionRules, QuestionCode,EnableRemarks FROM XnSurveyDefinition WHERE SurveyID = " +
                        getSurveyId() +
                        " ORDER BY QuestionSequence";
            } else {

                questionQuery = "SELECT SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, " +
                        "COALESCE(MinVal,0) AS MinVal, COALESCE(MaxVal,0) AS MaxVal, COALESCE(ResponseLength,0) AS ResponseLength, " +
                        "COALESCE(AllowDecimal,0) AS AllowDecimal, QuestionSequence, PageNo, ParentQuestionID," +
                        "ThresholdWeightage, AnswerMandatory,AnswersRules ,QuestionRules, QuestionCode,EnableRemarks FROM RtSurveyDefinition WHERE SurveyID = " +
                        getSurveyId() +
                        " ORDER BY QuestionSequence";
            }

            // On failure the field is not reset, so the method returns the cursor from the
            // previous successful call, or null if there was none.
            questionCursor = app.database.rawQuery(questionQuery, null);
        } catch (Exception ex) {
            FileLogger.logException("getSurveyDefinitionQuestions", ex, SurveyDao.class.getSimpleName());
        }

        return questionCursor;
    }

    /**
     * Returns the answer options for one question of the current survey, sorted by AnswerSequence.
     * As in getSurveyQuestions, the result is stored in a field that each call overwrites.
     */
    public Cursor getSurveyAnswers(int questionId) {
        Map<String, String> params = new LinkedHashMap<>();

        try {
            params.put("\\?SurveyID", Integer.toString(getSurveyId()));
            params.put("\\?QuestionID", Integer.toString(questionId));

            String answerQuery = "";

            if (AppSettings.getSurveyMode() == 1) {
                answerQuery = "SELECT SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, " +
                        "AnswerSequence,AnswerScore, AnswerWeightage FROM XnSurveyAnswerDetail " +
                        "WHERE SurveyID =" + getSurveyId() + " AND QuestionID = " + questionId +
                        " ORDER BY AnswerSequence";
            } else {
                answerQuery = "SELECT SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, " +
                        "AnswerSequence,AnswerScore, AnswerWeightage FROM RtSurveyAnswerDetail " +
                        "WHERE SurveyID =" + getSurveyId() + " AND QuestionID = " + questionId +
                        " ORDER BY AnswerSequence";
            }

            // An exception leaves answerCursor holding its earlier value, which is then returned.
            answerCursor = app.database.rawQuery(answerQuery, null);
        } catch (Exception ex) {
            FileLogger.logException("getSurveyDefinitionAnswers",ex, SurveyDao.class.getSimpleName());
        }

        return answerCursor;
    }
    /**
     * Reads RecommendScore of the type 5 survey with the given ID from RtSurveyControl, whatever
     * the survey mode. The result is 0 when no row matches or the read throws.
     */
    public float getRecommendScore(int surveyId) {
        float recommendScore = 0;
        Cursor cursor = null;
        try{
            String surveyTypeCountQuery = "";
            surveyTypeCountQuery = "SELECT RecommendScore FROM RtSurveyControl WHERE SurveyType  = 5 AND SurveyID = " +
                    surveyId;
            if (surveyTypeCountQuery!=null && !surveyTypeCountQuery.equals("")) {
                cursor = app.database.rawQuery(surveyTypeCountQuery, null);



                // Only the first row is read. moveToFirst returns false on an empty result, so the
                // score stays 0 in that case.
                if (cursor != null && cursor.moveToFirst())
                    recommendScore = cursor.getFloat(cursor.getColumnIndex("RecommendScore"));
                if (cursor != null)
                    cursor.close();

            }
        } catch (Exception ex) {
            FileLogger.logException("isCompetitorSurveyPresent", ex, getClass().getSimpleName());
        }

        return recommendScore;
    }

    /**
     * Reports whether any survey of type 2 exists in the control table, with no filter on survey
     * key or customer.
     */
    public boolean isCompetitorSurveyPresent() {
        String surveyTypeCountQuery = "";
        Cursor cursor = null;
        boolean exists = false;
        try {
            if (AppSettings.getSurveyMode() == 1)
                surveyTypeCountQuery = "SELECT SurveyID FROM XnSurveyControl WHERE SurveyType = 2";
            else
            {


                surveyTypeCountQuery = "SELECT SurveyID FROM RtSurveyControl WHERE SurveyType = 2";

            }
            if (!surveyTypeCountQuery.equals("")) {
                cursor = app.database.rawQuery(surveyTypeCountQuery, null);

                // A count above 0 means at least one matching row. The cursor is closed right
                // after, so no rows are read from it.
                if (cursor != null && cursor.getCount() > 0)
                    exists = true;
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("isCompetitorSurveyPresent", ex, getClass().getSimpleName());
        }

        return exists;
    }
    /**
     * Returns a cursor of the stored responses of one survey for the current visit, route and
     * customer, with rows grouped per question.
     */
    public Cursor getSurveyResponses(int surveyId) {
        String responseQry = "";
        Cursor cursor = null;
        try{
            StringBuilder stringBuilder = new StringBuilder();
            if (AppSettings.getSurveyMode() == 1) {
                stringBuilder.append("SELECT SurveyResponse");
                stringBuilder.append(" FROM xdSurveyResponse");
                stringBuilder.append(" Where SurveyID=" + surveyId );
                stringBuilder.append(" AND VisitKey=" + VisitSession.getVisitKey());
                stringBuilder.append(" AND RouteKey=" + RouteSession.getRouteKey() );
                stringBuilder.append(" And CustomerID=" + CustomerSession.getCustomerId()  );

                // SurveyResponse is neither grouped nor aggregated. For a question with several
                // stored answers, SQLite takes that value from one row of the group, so a
                // multi-answer question yields one response here.
                stringBuilder.append(" GROUP BY QuestionID");

            } else {
                stringBuilder.append("SELECT SurveyResponse");
                stringBuilder.append(" FROM RtSurveyResponse");
                stringBuilder.append(" Where SurveyID=" + surveyId );
                stringBuilder.append(" AND VisitKey=" + VisitSession.getVisitKey());
                stringBuilder.append(" AND RouteKey=" + RouteSession.getRouteKey() );
                stringBuilder.append(" And CustomerID=" + CustomerSession.getCustomerId() );

                stringBuilder.append(" GROUP BY QuestionID");
            }

            responseQry = stringBuilder.toString();
            // Rows saved with a prospect code only match when their CustomerID also equals the
            // session's customer ID.
            cursor = app.database.rawQuery(responseQry, null);
        }catch (Exception ex) {
            FileLogger.logException("getSurveyDefinitionQuestions", ex, SurveyDao.class.getSimpleName());
        }

        return cursor;

    }
    /**
     * Returns the stored response for one question of a survey in the current visit, route and
     * customer. On failure it returns null.
     */
    public String getSurveyResponse(int questionId,int surveyId) {
        String responseQry = "";
        String surveyResponse = null;
        try{
            StringBuilder stringBuilder = new StringBuilder();
            if (AppSettings.getSurveyMode() == 1) {
                stringBuilder.append("SELECT SurveyResponse");
                stringBuilder.append(" FROM xdSurveyResponse");
                stringBuilder.append(" Where SurveyID=" + surveyId );
                stringBuilder.append(" AND VisitKey=" + VisitSession.getVisitKey());
                stringBuilder.append(" AND RouteKey=" + RouteSession.getRouteKey() );
                stringBuilder.append(" And CustomerID=" + CustomerSession.getCustomerId()  );
                // The value is whatever app.database.queryForString returns for this text. When
                // several rows match, as with multi-answer questions, that is a single one of
                // them.
                stringBuilder.append(" And QuestionID=" + questionId );


            } else {
                stringBuilder.append("SELECT SurveyResponse");
                stringBuilder.append(" FROM RtSurveyResponse");
                stringBuilder.append(" Where SurveyID=" + surveyId );
                stringBuilder.append(" AND VisitKey=" + VisitSession.getVisitKey());
                stringBuilder.append(" AND RouteKey=" + RouteSession.getRouteKey() );
                stringBuilder.append(" And CustomerID=" + CustomerSession.getCustomerId() );
                stringBuilder.append(" And QuestionID=" + questionId );
            }

            responseQry = stringBuilder.toString();
            surveyResponse = app.database.queryForString(responseQry);
        }catch (Exception ex) {
            FileLogger.logException("getSurveyDefinitionQuestions", ex, SurveyDao.class.getSimpleName());
        }

        return surveyResponse;

    }
    /**
     * Reports whether any response rows exist for the survey in the current route and visit. It
     * ignores customer and prospect code, so it can return true for responses keyed to someone
     * else in the same visit.
     */
    public boolean hasSurveyResponses(int surveyId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        boolean surveyStatus = false;
        String sql = "";

        try {
            params.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            params.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            params.put("\\?SurveyID", Integer.toString(surveyId));

            // Mode 1 builds the count inline. The other mode relies on the named query to do the
            // same count from the route, visit and survey parameters.
            if (AppSettings.getSurveyMode() == 1) {
                sql = "SELECT COUNT(*) FROM xdSurveyResponse" +
                        " WHERE RouteKey = " + RouteSession.getRouteKey() +
                        " AND VisitKey=" + VisitSession.getVisitKey() +
                        " AND SurveyID=" + surveyId;
            } else {
                sql = app.database.buildNamedQuery("clsMerchandizeSurvey_GetSurveyStatus", params);
            }

            // Any count above 0 gives true; an empty SQL string or a thrown query leaves false.
            if (!sql.equals(""))
                surveyStatus = (int) app.database.queryForLong(sql) > 0 ? true : false;
        } catch (Exception ex) {
            FileLogger.logException("getSurveyStatus", ex, SurveyDao.class.getSimpleName());
        }

        return  surveyStatus;
    }

    /**
     * Replaces the stored responses of the current survey and visit with the given ones. Rows are
     * keyed by prospectCode when it is non-empty, otherwise by the current customer ID. Returns
     * false, with the stored responses kept, when a statement fails.
     */
    public boolean saveSurveyResponses(ArrayList<SurveyData> surveyResponses, String prospectCode) {
        // Filled on every saved response but never read by the INSERT text, which is built by
        // concatenation.
        Map<String, String> params = new LinkedHashMap<>();
        String qryStr = "";
        String surveyResponse = "";
        float answerScore = 0;
        String answerId = "0";
        try {
            // All deletes and inserts run in one transaction. Only the setTransactionSuccessful
            // call at the end commits them, so a failure anywhere rolls back both the delete and
            // the partial inserts.
            app.database.beginTransaction();
            // Checks the surveyId argument, which is the same value as getSurveyId(), inside the
            // transaction. The old rows are deleted only when that check finds responses for the
            // current route and visit.
            if (hasSurveyResponses(surveyId)) {

                //Delete previous survey responses
                if (prospectCode != null && prospectCode.length() > 0) {
                    // When a prospect code is given, only rows with that code are deleted. Rows
                    // saved for the customer in the same visit are kept.
                    if (AppSettings.getSurveyMode() == 1) {
                        qryStr = "DELETE FROM xdSurveyResponse WHERE SurveyID=" +
                                this.getSurveyId() +
                                "  AND VisitKey=" +
                                VisitSession.getVisitKey() +
                                " AND RouteKey=" +
                                RouteSession.getRouteKey() +
                                " And ProspectCode=" +
                                AppUtils.sqlQuoteOrNull(prospectCode);
                    } else {
                        qryStr = "DELETE FROM RtSurveyResponse WHERE SurveyID=" +
                                this.getSurveyId() +
                                "  AND VisitKey=" +
                                VisitSession.getVisitKey() +
                                " AND RouteKey=" +
                                RouteSession.getRouteKey() +
                                " And ProspectCode=" +
                                AppUtils.sqlQuoteOrNull(prospectCode);
                    }
                    app.database.execSql(qryStr);
                }  else {
                    // Without a prospect code, the delete is keyed by the current customer ID
                    // instead.
                    if (AppSettings.getSurveyMode() == 1) {
                        qryStr = "DELETE " +
                                " FROM xdSurveyResponse " +
                                " WHERE SurveyID=" +
                                this.getSurveyId() +
                                "  AND VisitKey=" +
                                VisitSession.getVisitKey() +
                                " AND RouteKey=" +
                                RouteSession.getRouteKey() +
                                " And CustomerID=" +
                                CustomerSession.getCustomerId();


                    } else {
                        qryStr = "DELETE " +
                                " FROM RtSurveyResponse " +
                                " WHERE SurveyID=" +
                                this.getSurveyId() +
                                "  AND VisitKey=" +
                                VisitSession.getVisitKey() +
                                " AND RouteKey=" +
                                RouteSession.getRouteKey() +
                                " And CustomerID=" +
                                CustomerSession.getCustomerId();


                    }

                    app.database.execSql(qryStr);
                }
            }
            // Each SurveyData is one question. Its responses, answer scores and answer IDs are
            // parallel lists, all read with the same index i.
            for(SurveyData surveyData  : surveyResponses) {
                params.clear();

                // Questions with a null or empty response list write nothing, but their old rows
                // were still deleted above.
                if (surveyData.getResponses() == null || surveyData.getResponses().size() == 0 )
                    continue;

                for(int i = 0; i < surveyData.getResponses().size(); i++) {
                    surveyResponse = surveyData.getResponses().get(i);

                    // Blank entries are skipped one by one. For responses ["A", "", "B"] with
                    // scores [1, 0, 2], two rows are written: "A" with score 1.0 and "B" with
                    // score 2.0.
                    if (surveyResponse == null || surveyResponse.length() == 0)
                        continue;

                    // Text longer than 200 characters is cut to its first 200. A 250-character
                    // answer is stored as characters 0 to 199.
                    if (surveyResponse.length() > 200)
                        surveyResponse = surveyResponse.substring(0, 200);

                    // Remarks belong to the question, not to a single response, so each row
                    // written for this SurveyData carries the same remarks.
                    String remarks = (surveyData.getRemarks() != null) && !surveyData.getRemarks().equals("") ? surveyData.getRemarks() : "";

                    // Reset on each iteration so a question without scores writes 0.0 rather than
                    // the previous question's score. If the score list is shorter than the
                    // responses, get(i) throws, and the whole save returns false.
                    answerScore = 0;
                    if (surveyData.getAnswerScores() != null)
                        answerScore = surveyData.getAnswerScores().get(i);

                    // Like the scores, the answer ID list must be at least as long as the response
                    // list, or get(i) throws. Without a list, 0 is written.
                    if (surveyData.getAnswerIds() != null)
                        answerId = String.valueOf(surveyData.getAnswerIds().get(i));
                    else
                        answerId = "0";

                    params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                    params.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                    params.put("\\?SurveyID", String.valueOf(surveyData.getSurveyId()));
                    params.put("\\?QuestionID", String.valueOf(surveyData.getQuestionId()));
                    params.put("\\?AnswerID", answerId);
                    params.put("\\?SurveyResponse", AppUtils.sqlQuoteOrNull(surveyResponse));
                    params.put("\\?AnswerScore", String.valueOf(answerScore));
                    // A parent question ID of 0 becomes Java null. String concatenation then
                    // writes the word null into the INSERT, which SQLite stores as NULL.
                    String parentQuestionId = String.valueOf(surveyData.getParentQuestionId());
                    if (parentQuestionId.equals("0"))
                        parentQuestionId = null;
                    params.put("\\?ParentQuestionId", parentQuestionId);
                    params.put("\\?SurveyRemarks", remarks);
                    // A non-empty prospect code fills the ProspectCode column and leaves
                    // CustomerID out of the INSERT. Otherwise the current customer ID is written
                    // and ProspectCode is left out.
                    if (prospectCode != null && prospectCode.length() > 0) {
                        params.put("\\?ProspectCode", AppUtils.sqlQuoteOrNull(prospectCode));
                        if (AppSettings.getSurveyMode() == 1) {
                            // SurveyID and QuestionID come from each SurveyData, not from the
                            // surveyId field, so rows can be saved under a survey other than the
                            // one whose rows were deleted. DATETIME('now') stamps each row with
                            // SQLite's UTC time.
                            qryStr = "INSERT INTO xdSurveyResponse ( RouteKey, VisitKey,SurveyID, QuestionID, AnswerID, SurveyResponse, SurveyDateTime" +",ProspectCode" +
                                    ",AnswerScore" + ",ParentQuestionID" + ",Remarks" + ") VALUES(" +
                                    RouteSession.getRouteKey() +
                                    "," +
                                    VisitSession.getVisitKey() +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(String.valueOf(surveyData.getSurveyId())) +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(String.valueOf(surveyData.getQuestionId())) +
                                    "," +

                                    answerId +
                                    "," +

                                    AppUtils.sqlQuoteOrNull(surveyResponse) +
                                    ",DATETIME('now')" +
                                    " ," +
                                    AppUtils.sqlQuoteOrNull(prospectCode) +
                                    "," +
                                    answerScore +
                                    "," +
                                    parentQuestionId +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(remarks) +
                                    ")";
                        } else {

                            qryStr = "INSERT INTO RtSurveyResponse ( RouteKey, VisitKey,SurveyID," + " QuestionID, AnswerID, SurveyResponse, SurveyDateTime" +",ProspectCode" + ",AnswerScore" + ",ParentQuestionID" + ",Remarks" + ") VALUES(" +
                                    RouteSession.getRouteKey() +
                                    "," +
                                    VisitSession.getVisitKey() +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(String.valueOf(surveyData.getSurveyId())) +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(String.valueOf(surveyData.getQuestionId())) +
                                    "," +
                                    answerId +
                                    "," +

                                    AppUtils.sqlQuoteOrNull(surveyResponse) +
                                    ",DATETIME('now')" +
                                    " ," +
                                    AppUtils.sqlQuoteOrNull(prospectCode) +
                                    "," +
                                    answerScore +
                                    "," +
                                    parentQuestionId +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(remarks) +
                                    ")";


                        }
                        app.database.execSql(qryStr);
                    } else {
                        // Same columns as the prospect branch except CustomerID, which is written
                        // unquoted as a number.
                        if (AppSettings.getSurveyMode() == 1) {
                            qryStr = "INSERT INTO xdSurveyResponse ( RouteKey, VisitKey, SurveyID, " + "QuestionID, AnswerID, SurveyResponse, SurveyDateTime" +",CustomerID" + ",AnswerScore" + ",ParentQuestionID" + ",Remarks" + ") VALUES(" +
                                    RouteSession.getRouteKey() +
                                    "," +
                                    VisitSession.getVisitKey() +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(String.valueOf(surveyData.getSurveyId())) +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(String.valueOf(surveyData.getQuestionId())) +
                                    "," +
                                    answerId +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(surveyResponse) +
                                    ",DATETIME('now')" +
                                    " ," +
                                    CustomerSession.getCustomerId() +
                                    "," +
                                    answerScore +
                                    "," +
                                    parentQuestionId +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(remarks) +

                                    ")";
                        } else {

                            qryStr = "INSERT INTO RtSurveyResponse ( RouteKey, VisitKey, SurveyID, " +
                                    "QuestionID, AnswerID, SurveyResponse, SurveyDateTime" +",CustomerID" + ",AnswerScore" + ",ParentQuestionID" + ",Remarks" + ") VALUES(" +
                                    RouteSession.getRouteKey() +
                                    "," +
                                    VisitSession.getVisitKey() +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(String.valueOf(surveyData.getSurveyId())) +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(String.valueOf(surveyData.getQuestionId())) +
                                    "," +
                                    answerId +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(surveyResponse) +
                                    ",DATETIME('now')" +
                                    " ," +
                                    CustomerSession.getCustomerId() +
                                    "," +
                                    answerScore +
                                    "," +
                                    parentQuestionId +
                                    "," +
                                    AppUtils.sqlQuoteOrNull(remarks) +

                                    ")";
                        }
                        app.database.execSql(qryStr);
                    }
                }

            }

            // Reached only when every delete and insert succeeded. Without this call,
            // endTransaction in the finally block rolls everything back.
            app.database.setTransactionSuccessful();
        } catch (Exception ex) {
            FileLogger.logException("setSurveyResponse", ex, SurveyDao.class.getSimpleName());
            // The finally block still runs before this return, ending the transaction without
            // commit.
            return false;
        } finally {
            // Runs on success and on failure, so the transaction opened at the start is always
            // closed.
            app.database.endTransaction();
        }
        return true;
    }

    /**
     * Same value as getDisplaySetSurveyCount: the number of type 6 surveys for the current survey
     * key.
     */
    public long getSurveyCount() {
        return getDisplaySetSurveyCount();
    }
}
