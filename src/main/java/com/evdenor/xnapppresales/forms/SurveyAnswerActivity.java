/*
 * Shows one survey question from a list handed over in the launching Intent, collects its answer
 * and sends the whole updated list back to the caller. onCreate picks the question by its 1-based
 * number and chooses an input by question type: a text field for types 2 and 5, a single-choice
 * radio list for type 6 and for type 1 unless finalAnswerType is 1, a checkbox list for type 1
 * with finalAnswerType 1, and only layout visibility changes for types 3 and 4. Choices are read
 * through SurveyDao in loadAnswers. The text watcher and list listeners keep the answer in shared
 * fields or write it straight into the question's SurveyData. The next menu item runs
 * saveResponse, which copies that state into the question, returns NEXT_POSITION and SurveyDatas
 * as the result, and closes the screen.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.adapter.SurveyCheckboxAdapter;
import app.adapter.SurveyRadioAdapter;
import app.data.SurveyDao;
import app.util.AppLogger;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class SurveyAnswerActivity extends XnappBaseActivity {

    /**
     * The full list received from the caller and returned to it; only the element at questionIndex
     * is edited.
     */
    public ArrayList<SurveyData> surveyDatas;
    /**
     * Stays -1 until onCreate reads it; saveResponse acts only on types 1, 2 and 5.
     */
    public int questionType = -1;
    /**
     * Validation type of a text question; 1 switches the field to decimal number input.
     */
    public int numericKind = 0;
    /**
     * Radio titles in the same order as answerTitles, answerIds and answerScores, so one row index
     * picks matching entries in all four.
     */
    public String[] choiceTitles = null;
    public EditText numericText;
    public ListView pickListView;
    public String responseItem;
    public SurveyRadioAdapter radioAdapter;
    public SurveyCheckboxAdapter checkboxAdapter;
    /**
     * Read only for type 1 questions; 1 selects checkbox mode, and it defaults to 0 when the extra
     * is missing.
     */
    public int finalAnswerType;
    /**
     * Must be set before loadAnswers runs, because it is handed to SurveyDao before the query.
     */
    public int surveyId;
    /**
     * One flag per checkbox title; saveResponse uses its length to tell whether any choices were
     * loaded.
     */
    public boolean selectedFlags[];
    /**
     * Checked answers, shared with the checkbox adapter and changed by the click listener;
     * saveResponse reads it.
     */
    public ArrayList<SurveyV2.AnswerItem> selectedAnswers;
    /**
     * Zero-based index into surveyDatas, for example QuestionNumer 3 gives index 2; a missing
     * extra gives -1, get(-1) throws, and onCreate logs it.
     */
    public int questionIndex;
    /**
     * Current typed answer as a one-element list, or null when the field is blank.
     */
    public ArrayList<String> answerTexts;
    public ArrayList<String> answerTitles;
    public ArrayList<Integer> answerIds;
    public ArrayList<Float> answerScores;

    /**
     * One-based, shown as "3." beside the question and returned as NEXT_POSITION.
     */
    public int questionNumber;

    /**
     * Builds one AnswerItem per cursor row. AnswerID and AnswerType are read as text and parsed,
     * so a non-numeric value throws; the exception is logged and the items gathered before it are
     * returned. No cursor or no rows gives an empty list.
     */
    public final ArrayList<SurveyV2.AnswerItem> loadAnswers(int answerId) {

        ArrayList<SurveyV2.AnswerItem> answerItems = new ArrayList<>();

        try {
            SurveyDao surveyDao = new SurveyDao(SurveyAnswerActivity.this);
            surveyDao.setSurveyId(surveyId);
            Cursor storeChecks = surveyDao.getSurveyAnswers(answerId);

            if (storeChecks != null) {
                if (storeChecks.moveToFirst()) {
                    do {
                        SurveyV2.AnswerItem answer = new SurveyV2.AnswerItem();

                        answer.setAnswerId(Integer.valueOf(storeChecks.getString(storeChecks.getColumnIndex("AnswerID"))));
                        answer.setAnswerTitle(storeChecks.getString(storeChecks.getColumnIndex("AnswerTitle")));
                        answer.setAnswerType(Integer.valueOf(storeChecks.getString(storeChecks.getColumnIndex("AnswerType"))));
                        answer.setScore(storeChecks.getFloat(storeChecks.getColumnIndex("AnswerScore")));
                        answer.setWeightage(storeChecks.getInt(storeChecks.getColumnIndex("AnswerWeightage")));

                        answerItems.add(answer);
                    } while (storeChecks.moveToNext());
                }
                storeChecks.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadSurveyAnswer", ex, SurveyAnswerActivity.class.getSimpleName());
        }

        return answerItems;
    }

    public final void loadMultipleChoice(final int position, final ArrayList<SurveyData> surveyDatas) {
        try {

            // The question's surveyID field is the key passed to the answer query.
            ArrayList<SurveyV2.AnswerItem> answers = loadAnswers(surveyDatas.get(position).surveyID);
            String[] titles = new String[answers.size()];

            for (int i = 0; i < answers.size(); i++) {
                titles[i] = answers.get(i).getAnswerTitle();
            }

            selectedFlags = new boolean[titles.length];
            selectedAnswers = new ArrayList<>();

            // Preselect the answers already stored for this question
            for (int i = 0; i < titles.length; i++) {

                // Without stored answers nothing is preselected and selectedAnswers stays empty.
                if (surveyDatas.get(position).getAnswers() != null) {

                    for (int j = 0; j < surveyDatas.get(position).getAnswers().size(); j++) {

                        // Stored answers are matched to choices by title, and the break adds each
                        // choice at most once. Example: stored ["Red","Blue"] with titles
                        // ["Blue","Green","Red"] gives flags [true,false,true] and selectedAnswers
                        // [Blue, Red] in title order.
                        if (surveyDatas.get(position).getAnswers().get(j) != null && surveyDatas.get(position).getAnswers().get(j).equals(titles[i])) {
                            selectedFlags[i] = true;
                            selectedAnswers.add(answers.get(i));
                            break;
                        }
                    }
                }
            }

            // The adapter receives the same selectedAnswers list the listener changes, not a copy.
            checkboxAdapter = new SurveyCheckboxAdapter(SurveyAnswerActivity.this, selectedAnswers, answers);

            pickListView.setAdapter(checkboxAdapter);

            pickListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view != null) {
                        CheckBox cbSelection = (CheckBox) view.findViewById(R.id.cbSelection);
                        cbSelection.setChecked(!cbSelection.isChecked());

                        // Any existing equal entry is removed first, so re-adding a checked row
                        // cannot leave a duplicate.
                        for (int i = 0; i < selectedAnswers.size(); i++) {
                            if (selectedAnswers.get(i).equals(answers.get(position))) {
                                selectedAnswers.remove(i);
                                break;
                            }
                        }

                        if (cbSelection.isChecked()) {
                            selectedAnswers.add(answers.get(position));
                        } else {
                            selectedAnswers.remove(answers.get(position));
                        }
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("getMultipleChoiceDialog", ex, SurveyAnswerActivity.class.getSimpleName());
        }
    }

    public final void loadPickList(final int position, final ArrayList<SurveyData> surveyDatas) {
        try {

            ArrayList<SurveyV2.AnswerItem> answers = loadAnswers(surveyDatas.get(position).surveyID);

            answerTitles = new ArrayList<>();
            answerIds = new ArrayList<>();
            answerScores = new ArrayList<>();

            // Fills three parallel lists in answer order so a tapped index maps to its title, id
            // and score.
            for (SurveyV2.AnswerItem answer : answers) {
                answerIds.add(answer.getAnswerId());
                answerTitles.add(answer.getAnswerTitle());
                answerScores.add(answer.getScore());
            }

            choiceTitles = new String[answerTitles.size()];
            choiceTitles = answerTitles.toArray(choiceTitles);

            // With no stored answer yet, the list opens with nothing selected.
            String storedAnswer = (surveyDatas.get(position).getAnswers() != null && !surveyDatas.get(position).getAnswers().isEmpty())
                    ? surveyDatas.get(position).getAnswers().get(0) : "";
            radioAdapter = new SurveyRadioAdapter(SurveyAnswerActivity.this, choiceTitles, storedAnswer);
            pickListView.setAdapter(radioAdapter);
            pickListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                    if (view != null) {
                        RadioButton rbSelect = (RadioButton) view.findViewById(R.id.radioBtn);
                        rbSelect.setChecked(!rbSelect.isChecked());
                    }

                    // Single-element lists, since a pick list holds exactly one answer.
                    ArrayList<String> answer = new ArrayList<>();
                    answer.add(answerTitles.get(index));
                    surveyDatas.get(position).setAnswers(answer);

                    ArrayList<Integer> answerId = new ArrayList<>();
                    answerId.add(answerIds.get(index));
                    surveyDatas.get(position).setAnswerIds(answerId);

                    ArrayList<Float> answerScore = new ArrayList<>();
                    answerScore.add(answerScores.get(index));
                    surveyDatas.get(position).setAnswerScores(answerScore);

                    // Updates the adapter's selection to the tapped row and redraws so only that
                    // row shows as checked.
                    radioAdapter.setSelectedItem(index,
                            surveyDatas.get(position).getAnswers().get(0));

                    radioAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception ex) {
            AppLogger.logException("getPickList", ex, SurveyAnswerActivity.class.getSimpleName());
        }
    }

    /**
     * Returns true only for item_next, leaving all other menu items to the caller of this hook.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.item_next: {
                saveResponse();
                break;
            }
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Any exception is logged and skips setResult and finish, so the screen stays open with no
     * result set.
     */
    public void saveResponse() {
        try {
            if (questionType == 1) {
                if (finalAnswerType == 0) {

                    // A null or empty answerTexts leaves the stored answers as they are.
                    if (answerTexts != null && answerTexts.size() > 0) {
                        surveyDatas.get(questionIndex).setAnswers(answerTexts);
                    }
                } else {

                    ArrayList<String> selectedTitles = new ArrayList<>();
                    ArrayList<Integer> selectedAnswerIds = new ArrayList<>();
                    ArrayList<Float> selectedScores = new ArrayList<>();

                    // Builds titles, ids and scores from the checked items in their current order.
                    for (int i = 0; i < selectedAnswers.size(); i++) {
                        selectedTitles.add(selectedAnswers.get(i).getAnswerTitle());
                        selectedAnswerIds.add(selectedAnswers.get(i).getAnswerId());
                        selectedScores.add(selectedAnswers.get(i).getScore());
                    }

                    // Whenever choices were loaded the stored answers are overwritten, even with
                    // nothing checked, so unchecking every box clears them; only an empty choice
                    // list keeps the old answers.
                    if (selectedTitles.size() > 0 || selectedFlags.length > 0) {
                        surveyDatas.get(questionIndex).setAnswers(selectedTitles);
                        surveyDatas.get(questionIndex).setAnswerIds(selectedAnswerIds);
                        surveyDatas.get(questionIndex).setAnswerScores(selectedScores);
                    }
                }

            } else if (questionType == 2 || questionType == 5) {

                if (answerTexts != null && answerTexts.size() > 0)
                    surveyDatas.get(questionIndex).setAnswers(answerTexts);
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("NEXT_POSITION", questionNumber);
            // The whole list goes back as a Serializable extra, carrying this question's edits
            // along with the rest.
            returnIntent.putExtra("SurveyDatas", surveyDatas);
            setResult(RESULT_OK, returnIntent);

            finish();

        } catch (Exception ex) {
            AppLogger.logException("btnSaveResponse", ex, SurveyAnswerActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_survey_answer);

            // The toolbar offers item_next only, which is how saveResponse is reached.
            setupToolbars(true, true, true, false, false,
                    new int[] {R.id.item_next}, new int[0], getString(R.string.AdvList_Survey));

            questionNumber = getIntent().getIntExtra("QuestionNumer", 0);
            questionIndex = questionNumber - 1;

            // Unchecked cast; the caller must put an ArrayList of SurveyData under this key.
            surveyDatas = (ArrayList<SurveyData>) getIntent().getSerializableExtra("SurveyDatas");
            questionType = surveyDatas.get(questionIndex).getQuestionType();

            if (questionType == 2 || questionType == 5) {

                // Answer is typed into a text field
                findViewById(R.id.llSNumericText).setVisibility(View.VISIBLE);

                numericKind = surveyDatas.get(questionIndex).getValidationType();

                questionNumber = getIntent().getIntExtra("QuestionNumer", 0);
                // Prefills the field; a missing extra leaves it empty.
                responseItem = getIntent().getStringExtra("arrResponseItem");

                TextView qTitle = findViewById(R.id.tvQTitle);
                qTitle.setText(surveyDatas.get(questionIndex).getQuestionText());

                TextView qNumber = findViewById(R.id.tvQNumber);
                qNumber.setText(questionNumber + ".");

                numericText = (EditText) findViewById(R.id.edtNumericText);
                numericText.setText(responseItem);

                //Numeric datatype validation
                if (numericKind == 1)
                    numericText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                else if(questionType == 2)
                    numericText.setInputType(InputType.TYPE_CLASS_NUMBER);
                else if(questionType == 5)
                    numericText.setInputType(InputType.TYPE_CLASS_TEXT);

                // Keeps the question's answer in step with every edit, not only on save.
                numericText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Whitespace-only text counts as empty and stores null; other text is kept
                        // untrimmed, so "  12 " is saved as "  12 ".
                        SurveyData sd = surveyDatas.get(questionIndex);

                        answerTexts = new ArrayList<>();

                        if (numericText.getText().toString().trim().length() > 0) {
                            answerTexts.add(numericText.getText().toString());
                        } else {
                            answerTexts = null;
                        }

                        sd.setAnswers(answerTexts);
                    }
                });

            } else if (questionType == 3) {

                // Types 3 and 4 only switch layout sections; nothing here records an answer for
                // them.
                findViewById(R.id.llSNumericText).setVisibility(View.GONE);
                findViewById(R.id.llSPickList).setVisibility(View.GONE);
                findViewById(R.id.llRangeNumericText).setVisibility(View.VISIBLE);

            } else if (questionType == 4) {

                findViewById(R.id.llSNumericText).setVisibility(View.GONE);
                findViewById(R.id.llSPickList).setVisibility(View.GONE);
                findViewById(R.id.llRangeNumericText).setVisibility(View.GONE);
                findViewById(R.id.llRangeDropDown).setVisibility(View.VISIBLE);
            } else if (questionType == 1){

                findViewById(R.id.llSNumericText).setVisibility(View.GONE);
                findViewById(R.id.llSPickList).setVisibility(View.VISIBLE);

                TextView qTitle = findViewById(R.id.tvQTitle);
                // Pick-list questions show the title field, while text questions show
                // getQuestionText.
                qTitle.setText(surveyDatas.get(questionIndex).title);

                TextView qNumber = findViewById(R.id.tvQNumber);
                qNumber.setText(questionNumber + ".");

                pickListView = (ListView) findViewById(R.id.lvPickList);
                // surveyId must be read before the list loaders, which query answers with it.
                surveyId = getIntent().getIntExtra("SurveyID", 0);
                finalAnswerType = getIntent().getIntExtra("finalAnswerType", 0);

                // finalAnswerType 1 allows several answers, anything else a single one
                if (finalAnswerType != 1){
                    loadPickList(questionIndex, surveyDatas);
                } else {
                    loadMultipleChoice(questionIndex, surveyDatas);
                }

            } else if (questionType == 6){

                // Type 6 never reads finalAnswerType and always shows a single-choice list.
                findViewById(R.id.llSNumericText).setVisibility(View.GONE);
                findViewById(R.id.llSPickList).setVisibility(View.VISIBLE);

                TextView qTitle = findViewById(R.id.tvQTitle);
                qTitle.setText(surveyDatas.get(questionIndex).title);

                TextView qNumber = findViewById(R.id.tvQNumber);
                qNumber.setText(questionNumber + ".");

                pickListView = (ListView) findViewById(R.id.lvPickList);
                surveyId = getIntent().getIntExtra("SurveyID", 0);

                loadPickList(questionIndex, surveyDatas);
            }
        } catch (Exception ex) {

            // A failure anywhere above is logged and the screen stays with whatever layout was
            // already set up.
            AppLogger.logException("onCreate", ex, SurveyAnswerActivity.class.getSimpleName());
        }
    }
}
