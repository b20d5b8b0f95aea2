package com.evdenor.xnapppresales.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One survey question (a row of the survey question query) with the answers given to it. The
 * list of questions travels between the survey screens as an intent extra, hence Serializable.
 *
 * Two loaders fill it under different field names: SurveyLoader (surveyID, questionID,
 * parentQuestionID, displayDecimal, weightage, mandatory, remarks, anwerRules, questionNoAlpha)
 * and Survey (surveyId, questionId, parentQuestionId, allowDecimal, thresholdWeightage,
 * answerMandatory, enableRemarks, answersRules, subQuestionNo). The getters read whichever of
 * the pair was filled, so readers that go through getters see the row either way.
 */
public class SurveyData implements Serializable {

    private static final long serialVersionUID = 1L;

    // Filled by SurveyLoader.
    public int surveyID, questionID, parentQuestionID;
    public int displayDecimal, weightage, mandatory, remarks;
    public String anwerRules;
    public String questionNoAlpha = "";

    // Filled by Survey.
    public int surveyId, questionId, parentQuestionId;
    public int allowDecimal, thresholdWeightage, answerMandatory, enableRemarks;
    public String answersRules;
    public String subQuestionNo = "";

    // Filled by both.
    public String questionTitle, questionRules, questionCode;
    public int questionType, displayType, minVal, maxVal, responseLength, questionSequence, pageNo;
    /** Number of a top-level question (1, 2, ...), 0 when numbering is off. */
    public int questionNo;

    // Read by the second survey screens.
    public int answerType, itemId, questionNumber;
    public String title, branchQuestion;

    /** The answer texts; the first one is the stored or entered response. */
    private ArrayList<String> answers;
    private ArrayList<Integer> answerIds;
    private ArrayList<Float> answerScores;
    private String remark;
    private boolean disabled = false;
    private boolean hidden = false;
    private boolean validate = false;

    private static int either(int first, int second) {
        return first != 0 ? first : second;
    }

    private static String either(String first, String second) {
        return first != null ? first : second;
    }

    public int getSurveyId() { return either(surveyId, surveyID); }

    public int getQuestionId() { return either(questionId, questionID); }

    public int getParentQuestionId() { return either(parentQuestionId, parentQuestionID); }

    public int getAllowDecimal() { return either(allowDecimal, displayDecimal); }

    /** 1: the numeric answer may have decimals. */
    public int getValidationType() { return getAllowDecimal(); }

    public int getThresholdWeightage() { return either(thresholdWeightage, weightage); }

    public int getAnswerMandatory() { return either(answerMandatory, mandatory); }

    public int getMandatory() { return getAnswerMandatory(); }

    public String getAnswersRules() { return either(answersRules, anwerRules); }

    /** The answers of the parent question that show this one (the branch rule). */
    public String getBranchAnswer() { return getAnswersRules(); }

    public String getQuestionRules() { return questionRules; }

    /** The codes of the questions this one branches to (the question rule). */
    public String getBranchQuestion() { return either(branchQuestion, questionRules); }

    public String getQuestionCode() { return questionCode; }

    public String getQuestionTitle() { return either(questionTitle, title); }

    public String getQuestionText() { return getQuestionTitle(); }

    public int getQuestionType() { return either(questionType, answerType); }

    /** The kind of input the question takes (its question type; 3 is numeric). */
    public int getInputType() { return getQuestionType(); }

    public int getMinVal() { return minVal; }

    public int getMaxVal() { return maxVal; }

    public int getMinValue() { return minVal; }

    public int getMaxValue() { return maxVal; }

    public ArrayList<String> getAnswers() { return answers; }

    public void setAnswers(ArrayList<String> answers) { this.answers = answers; }

    public void setAnswer(ArrayList<String> answers) { this.answers = answers; }

    /** The responses are the answer texts under the name the second survey screens use. */
    public ArrayList<String> getResponses() { return answers; }

    public void setResponses(ArrayList<String> responses) { this.answers = responses; }

    /** Makes sure there is a response list with a first entry to read and replace. */
    public void initResponses() {
        if (answers == null)
            answers = new ArrayList<>();
        if (answers.isEmpty())
            answers.add("");
    }

    public ArrayList<Integer> getAnswerIds() { return answerIds; }

    public void setAnswerIds(ArrayList<Integer> answerIds) { this.answerIds = answerIds; }

    public ArrayList<Float> getAnswerScores() { return answerScores; }

    public void setAnswerScores(ArrayList<Float> answerScores) { this.answerScores = answerScores; }

    public ArrayList<Float> getScores() { return answerScores; }

    public String getRemark() { return remark; }

    public String getRemarks() { return remark; }

    public void setRemark(String remark) { this.remark = remark; }

    public boolean isDisabled() { return disabled; }

    public void setDisabled(boolean disabled) { this.disabled = disabled; }

    public boolean isHidden() { return hidden; }

    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public void setValidate(boolean validate) { this.validate = validate; }
}
