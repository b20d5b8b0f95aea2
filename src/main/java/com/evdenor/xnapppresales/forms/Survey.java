/*
 * Runs a survey screen. Questions read through SurveyDao become SurveyData rows in one shared
 * list, and an ExpandableListView adapter renders that list by question type. Some types get
 * inline editors; others use dialogs, a two-answer toggle, the camera or a barcode scanner. Each
 * answer path writes the answer, and for choice questions the matching ids and scores, back into
 * the list. It then calls updateBranchEnabled to enable or disable questions whose rules name a
 * parent's code and answers, and refreshes the adapter. Camera and scanner results arrive in
 * onActivityResult and are stored at selectedPosition, which the row click set first. Saving
 * validates ranges and mandatory answers, asks for confirmation, writes through SurveyDao and, for
 * prospects, may show a score-based recommendation.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.data.CustomerData;
import app.data.DbCstOpControl;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.SurveyDao;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;

public class Survey extends XnappBaseActivity {
    /**
     * Intent extra keys. A calling class of "Prospect" switches image file names to the prospect
     * id and turns on the recommendation path in saveResponse. "PerfectStore" requires a change
     * before saving. The survey id extra feeds every SurveyDao lookup.
     */
    public static String surveyTypeExtra = "surveyType";
    public static String prospectIdExtra = "prospectId";
    public static String callingClassExtra = "callingClass";
    public static String prefillExtra = "false";
    public static String surveyIdExtra = "surveyId";
    /**
     * Set to true by the multi-choice OK button, the toggle, the pickers, scans, photos and the
     * prefill extra. Prospect and PerfectStore saves refuse to proceed while it is false. Typing
     * in child editors or remarks does not set it.
     */
    public boolean dataChanged = false;
    /**
     * Must be set before loadSurveyData runs, because that method reads it per row to decide
     * whether to fetch the stored response.
     */
    public boolean prefillAnswers = false;
    /**
     * Converts density-independent pixels to pixels, rounding half up by adding 0.5 before
     * truncating. For example, 20dp at density 1.5 gives 30.5, which truncates to 30.
     */
    public final int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }
    /**
     * Returns an empty string when every enabled mandatory question has an answer. Otherwise it
     * returns a numbered list of the missing titles followed by a localized suffix; saveResponse
     * shows it and stops.
     */
    public final String validateMandatoryAnswers(ArrayList<SurveyData> questions) {
        String validationMessage = "";
        try {
            int count = 1;

            for (int i = 0; i < questions.size(); i++) {
                SurveyData record = questions.get(i);
                // Questions disabled by branching are not required, even if marked mandatory.
                if (record.isDisabled()) {
                    continue;
                }
                if (record.getAnswers() != null && record.getAnswers().size() != 0) {
                    boolean hasAnswer = true;
                    // One null or empty entry marks the whole question unanswered. For example,
                    // the list ["5", ""] counts as missing.
                    for (int n = 0; n < record.getAnswers().size(); n++) {
                        if (record.getAnswers().get(n) == null || record.getAnswers().get(n).length() == 0) {
                            hasAnswer = false;
                        }
                    }
                    // Both branches add a line only for mandatory questions, so two missing titles
                    // A and B give "1. A\n2. B\n" before the suffix.
                    if (hasAnswer == false) {
                        if(record.getAnswerMandatory() == 1) {
                            validationMessage += count + ". " + record.getQuestionTitle() + "\n";
                            count++;
                        }
                    }
                } else {
                    if(record.getAnswerMandatory() == 1) {
                        validationMessage += count + ". " + record.getQuestionTitle() + "\n";
                        count++;
                    }
                }
            }
            // The suffix is added only when something was listed, so the empty string keeps
            // meaning success.
            if (validationMessage.length() > 0) {
                validationMessage += getString(R.string.Msg_Survey_Mandatory);
            }
        } catch (Exception e) {
            FileLogger.logException("validateMandatoryAnswers", e, Survey.class.getSimpleName());
        }
        return validationMessage;
    }
    /**
     * Survey and question ids of the photo in progress. They are set before the camera starts and
     * read back in onActivityResult to rebuild the same file name.
     */
    public int pendingSurveyId;
    public int pendingQuestionId;
    /**
     * Starts the camera for the question at position with request code 100. Newer releases get a
     * FileProvider content URI with read permission granted; older ones get a plain file URI in
     * the same SURVEY directory.
     */
    public final void captureImage(int position) {
        try {

            FileLogger.writeTaggedLog("captureImage", this.getClass().getSimpleName(), Log.DEBUG, "TRACE");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Above API level 21, createCaptureImageUri both builds the URI and sets the pending
            // ids.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, createCaptureImageUri(position));
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {

                // The older path sets the pending ids itself, because createCaptureImageUri is not
                // called here.
                pendingSurveyId = questions.get(position).surveyId;
                pendingQuestionId = questions.get(position).questionId;

                File fileDir = getExternalFilesDir("/" + "SURVEY" + "/");
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // The name is route key, visit key, customer id, survey id and question id joined
                // by underscores. Route R1, visit 7, customer 42, survey 3 and question 15 give
                // "R1_7_42_3_15.jpg". onActivityResult must build the same string.
                String imageNewFilePath = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" + CustomerData.getCustomerId() + "_" + pendingSurveyId + "_" + pendingQuestionId + ".jpg";

                // Prospect surveys use the prospect id extra in place of the customer id.
                if (getIntent().getStringExtra(Survey.callingClassExtra) != null && getIntent().getStringExtra(Survey.callingClassExtra).equals("Prospect")) {
                    imageNewFilePath = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" + getIntent().getStringExtra(Survey.prospectIdExtra) + "_" + pendingSurveyId + "_" + pendingQuestionId + ".jpg";
                }

                File imageFile = new File(fileDir.getPath(), imageNewFilePath);
                Uri imageFileUri = Uri.fromFile(imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            }
            // Request code 100 matches the photo case in onActivityResult.
            startActivityForResult(cameraIntent, 100);
        } catch (Exception e) {
            FileLogger.logException("captureImage", e, Survey.class.getSimpleName());
        }

    }
    /**
     * Binds a barcode question row. Its click listener replaces the generic one set in
     * getGroupView and starts the scanner with request code 1. The scanned value comes back
     * through onActivityResult.
     */
    public final void bindBarcodeQuestion(final int position, final ArrayList<SurveyData> questions, final GroupHolder holder) {

        holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.barcode));
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    AppUtils.hideKeyboard(Survey.this);
                    holder.answerLayout.setVisibility(View.VISIBLE);
                    // Records the row so onActivityResult and the volume-key shortcut know which
                    // question gets the scan.
                    selectedPosition = position;

                    launchBarcodeScanner();


                } catch (Exception e) {
                    FileLogger.logException("barcode-onclick", e, getClass().getSimpleName());
                }
            }
        });

        // The stored scan is the first list entry.
        if (questions.get(position).getAnswers() != null) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.answerText.setText(questions.get(position).getAnswers().get(0));
        } else {
            holder.answerLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Index of the row that last started the scanner or the camera; -1 means none yet.
     * onActivityResult writes results here, so it must be set before an activity is launched.
     */
    public int selectedPosition = -1;
    /**
     * The shared question list. The adapter constructor replaces it with the list it is given, so
     * the activity and the adapter work on the same objects.
     */
    public ArrayList<SurveyData> questions = new ArrayList<SurveyData>();
    public ExpandableListView expandableList;
    /**
     * Every answer path calls notifyDataSetChanged on this after updating questions.
     */
    public BaseExpandableAdapter adapter;
    /**
     * Currently expanded group, or -1. The expand listener uses it to keep one group open.
     */
    public int selectedGroup = -1;
    /**
     * Shows a checkbox dialog of the answer titles for a multi-select question. On OK, the titles,
     * ids and scores of the checked answers are stored as three parallel lists. Cancel leaves the
     * stored answer as it was.
     */
    public final void showMultiChoiceDialog(final ArrayList<SurveyAnswer> answerList, final int position, final ArrayList<SurveyData> questions) {
        int size = answerList.size();
        final CharSequence[] choices = new CharSequence[size];
        for (int i = 0; i < answerList.size(); i++) {
            SurveyAnswer items = answerList.get(i);
            choices[i] = items.getTitle();
        }

        final boolean[] checkedChoice = new boolean[size];
        final ArrayList<SurveyAnswer> selected = new ArrayList<Survey.SurveyAnswer>();

        // Pre-checks each choice whose title equals a stored answer and seeds selected with it, so
        // OK without changes keeps the same set.
        for (int i = 0; i < size; i++) {
            if (questions.get(position).getAnswers() != null) {

                for (int j = 0; j < questions.get(position).getAnswers().size(); j++) {
                    if (questions.get(position).getAnswers().get(j).equals(choices[i])) {
                        checkedChoice[i] = true;
                        selected.add(answerList.get(i));
                        break;

                    }

                }
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMultiChoiceItems(choices, checkedChoice, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which, boolean isChecked) {
                AppUtils.hideKeyboard(Survey.this);
                // The clicked answer is removed first and re-added only if checked. Unchecking
                // drops it, and checking twice cannot add a duplicate.
                for (int i = 0; i < selected.size(); i++) {

                    SurveyAnswer selectedQuest = selected.get(i);

                    if (selectedQuest.equals(answerList.get(which))) {
                        selected.remove(i);
                        break;
                    }
                }
                if (isChecked) {
                    SurveyAnswer sa = answerList.get(which);
                    selected.add(sa);

                }
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ArrayList<String> answers = new ArrayList<String>();
                ArrayList<Integer> answerIds = new ArrayList<Integer>();
                ArrayList<Float> answerScore = new ArrayList<Float>();
                // The three lists are filled in the same order, click order, so index i of each
                // refers to one answer.
                for (int i = 0; i < selected.size(); i++) {
                    answers.add((selected.get(i)).getTitle());
                    answerIds.add(selected.get(i).getAnswerId());
                    answerScore.add(selected.get(i).getScore());
                }
                dataChanged = true;

                // With one or more choices this is true, so an empty selection stores empty lists.
                // validateMandatoryAnswers then treats the question as unanswered.
                if (answers.size() > 0 || checkedChoice.length > 0) {

                    questions.get(position).setAnswers(answers);
                    questions.get(position).setAnswerIds(answerIds);
                    questions.get(position).setAnswerScores(answerScore);
                }
                // Refresh dependent child questions
                updateBranchEnabled();
                // updateBranchEnabled runs before the refresh so dependent rows redraw with their
                // new enabled state.
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Number strings shown by the last number picker; the picker's click handler reads this field
     * by index.
     */
    public String[] choiceItems;
    /**
     * Evaluates a question rule split on "|", such as "Q1^Q2|~|Q3~Q4". Tokens holding "^" or "~"
     * go to isOrBranchEnabled or isAndBranchEnabled. A lone "~" or "^" sets how the token results
     * combine. Any other token is a single parent code. Returns true and enables the question when
     * the combination passes.
     */
    public final boolean isBarBranchEnabled(SurveyData question) {

        boolean barBranching = false;
        try {
            // For "Q1^Q2|~|Q3~Q4" the tokens are "Q1^Q2", "~" and "Q3~Q4", and branchBooleans has
            // three slots.
            String[] branchingRules = AppUtils.splitTrimmed(question.getQuestionRules(), "|");
            boolean[] branchBooleans = new boolean[branchingRules.length];

            String logicalOperator = "";
            for (int i = 0; i < branchingRules.length; i++) {
                // One-character tokens and bare operators skip evaluation, so their flags stay
                // false unless set below.
                if (branchingRules[i].length() > 1
                        && !branchingRules[i].equals("~")
                        && !branchingRules[i].equals("^")) {
                    if (branchingRules[i].contains("^")) {
                        // The sub-evaluations clear the disabled flag themselves on success, so a
                        // passing token enables the question even if the combined result fails.
                        branchBooleans[i] = isOrBranchEnabled(question,
                                branchingRules[i]);
                    } else if (branchingRules[i].contains("~")) {

                        branchBooleans[i] = isAndBranchEnabled(question,
                                branchingRules[i]);

                    } else {
                        // A plain code token enables the question directly when one of that
                        // parent's answers equals the whole answers rule, case-sensitively. Its
                        // own flag stays false.
                        for (int j = 0; j < questions.size(); j++) {

                            if (branchingRules[i].equals(questions.get(j).getQuestionCode())) {
                                if (questions.get(j).getAnswers() != null) {
                                    for (int k = 0; k < questions.get(j).getAnswers().size(); k++) {

                                        String parentAnswer = questions.get(j).getAnswers().get(k);
                                        if (parentAnswer != null
                                                && parentAnswer.length() > 0) {

                                            if (parentAnswer.equals(question.getAnswersRules())) {
                                                question.setDisabled(false);
                                                break;
                                            }

                                        }
                                    }

                                }
                                // Only the first question with a matching code is checked.
                                break;
                            }

                        }
                    }
                } else {
                    if (branchingRules[i].length() == 1
                            && branchingRules[i].equals("~")) {
                        logicalOperator = "~";
                        // The operator token itself does not count against the all-of result.
                        branchBooleans[i] = true;
                    } else if (branchingRules[i].length() == 1
                            && (branchingRules[i].equals("^"))) {
                        // A "^" token's flag stays false, which adds nothing to an any-of test.
                        logicalOperator = "^";
                    }

                }
            }


            // The last operator token seen decides the mode. With "~", every flag must be true;
            // with "^", one is enough.
            if (logicalOperator.equals("~")) {
                boolean andalone = true;
                for (int j = 0; j < branchBooleans.length; j++) {
                    if (branchBooleans[j] == false) {

                        andalone = false;
                        break;

                    }

                }
                if (andalone == false) {
                    return barBranching;
                }

            } else if (logicalOperator.equals("^")) {
                boolean orFinal = false;
                for (int j = 0; j < branchBooleans.length; j++) {
                    if (branchBooleans[j]) {
                        orFinal = true;
                        break;
                    }
                }

                if (orFinal == false) {
                    return barBranching;
                }

            } else {
                // A rule with no operator token returns false, although plain-code tokens may
                // already have enabled the question.
                return barBranching;
            }

            // Reached only when the combined test passed.
            barBranching = true;
            question.setDisabled(false);
        } catch (Exception e) {
            FileLogger.logException("getBarBranchQuestionEnabled", e, Survey.class.getSimpleName());
        }
        return barBranching;

    }
    /**
     * Evaluates a "~" parent list such as "Q1~Q2" against the question's answers rule. Each listed
     * parent is checked against its own slot of the rule. Returns true and enables the question
     * when the combination passes. In this class it is reached only with a non-empty answers rule.
     */
    public final boolean isAndBranchEnabled(SurveyData question,
                                       String parentAnswerWithAnd) {

        boolean answerWithAnd = false;
        try {
            // "Q1~Q2" becomes the parents ["Q1", "Q2"], checked in that order.
            String parentMapPositionRule[] = AppUtils.splitTrimmed(parentAnswerWithAnd, "~");

            String answerDelimiterwise[] = new String[parentMapPositionRule.length];

            // An answers rule "A|B" gives one expected value per parent, by position. A rule that
            // is exactly "|" means no values. A rule without "|" fills slot 0 only, and the other
            // slots stay null.
            if (question.getAnswersRules() != null) {
                if (question.getAnswersRules().contains("|")
                        && question.getAnswersRules().length() > 1) {
                    answerDelimiterwise = AppUtils.splitTrimmed(question.getAnswersRules(), "|");

                } else if (question.getAnswersRules().contains("|")
                        && question.getAnswersRules().length() == 1) {
                    answerDelimiterwise = null;
                } else {
                    answerDelimiterwise[0] = question.getAnswersRules();
                }
            } else {

                answerDelimiterwise = null;
            }

            // One flag per listed parent, set when that parent satisfies its slot.
            boolean[] mutipleBooleans = new boolean[parentMapPositionRule.length];

            for (int i = 0; i < parentMapPositionRule.length; i++) {

                for (int j = 0; j < questions.size(); j++) {
                    if (parentMapPositionRule[i].equals(questions.get(j)
                            .getQuestionCode())) {

                        // A slot value may be "^"-separated (any value matches) or "~"-separated
                        // (all values must match). Otherwise it is one value compared without
                        // case. An empty or null slot accepts any non-empty answer.
                        if (answerDelimiterwise != null
                                && answerDelimiterwise[i] != null
                                && !answerDelimiterwise[i].equals("")) {

                            if (answerDelimiterwise[i].contains("^")) {
                                if (matchAnyAnswer(answerDelimiterwise[i], questions
                                        .get(j).getAnswers()))
                                    mutipleBooleans[i] = true;
                            } else if (answerDelimiterwise[i].contains("~")) {
                                if (matchAllAnswers(answerDelimiterwise[i],
                                        questions.get(j).getAnswers()))
                                    mutipleBooleans[i] = true;
                            } else {
                                if (questions.get(j).getAnswers() != null) {
                                    for (int k = 0; k < questions.get(j).getAnswers()
                                            .size(); k++) {

                                        String parentKeys = questions.get(j).getAnswers()
                                                .get(k);
                                        if (parentKeys != null
                                                && parentKeys.length() > 0
                                                && parentKeys
                                                .equalsIgnoreCase(answerDelimiterwise[i])) {
                                            mutipleBooleans[i] = true;
                                            break;
                                        }
                                    }
                                }

                            }

                        } else {
                            if (questions.get(j).getAnswers() != null) {
                                for (int k = 0; k < questions.get(j).getAnswers().size(); k++) {

                                    String parentKeys = questions.get(j).getAnswers().get(k);
                                    if (parentKeys != null && !parentKeys.equals("")) {
                                        mutipleBooleans[i] = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Stops at the first question with a matching code.
                        break;
                    }
                }

            }

            // With a "|" values rule every parent must pass. For "Q1~Q2" with "A|B", it is true
            // when Q1 has an answer equal to "a" ignoring case and Q2 has one equal to "b".
            if (question.getAnswersRules().contains("|") && question.getAnswersRules().length() > 1) {
                boolean andBarFinal = true;
                for (int j = 0; j < mutipleBooleans.length; j++) {
                    if (mutipleBooleans[j] == false) {
                        andBarFinal = false;
                        break;
                    }
                }
                if (andBarFinal == false) {
                    return answerWithAnd;
                }

            } else {
                // Without "|", the per-parent flags are not consulted. Instead, every listed
                // parent found must have a non-empty answer, and at least one must exist in the
                // list.
                boolean found = false;
                for (int j = 0; j < questions.size(); j++) {
                    if (java.util.Arrays.asList(parentMapPositionRule).contains(questions.get(j)
                            .getQuestionCode())) {


                        if (questions.get(j).getAnswers() != null) {
                            boolean answered = false;
                            for (int k = 0; k < questions.get(j).getAnswers()
                                    .size(); k++) {

                                String parentKeys = questions.get(j).getAnswers()
                                        .get(k);
                                if (parentKeys != null
                                        && !parentKeys.equals("")) {
                                    answered = true;
                                    break;
                                }
                            }
                            if (answered == false) {
                                return answerWithAnd;
                            }
                        } else {
                            return answerWithAnd;
                        }

                        found = true;
                    }
                }
                if (found == false) {
                    return answerWithAnd;
                }

            }

            // Success also clears the disabled flag here, so callers see the question enabled even
            // if they stop early.
            answerWithAnd = true;
            question.setDisabled(false);
        } catch (Exception e) {
            FileLogger.logException("getANDBranchQuestionEnabled", e, Survey.class.getSimpleName());
        }
        return answerWithAnd;
    }
    /**
     * Splits the required values on "~" and returns true only when each one equals some non-empty
     * answer, ignoring case. "Red~Blue" matches ["blue", "RED"] but not ["Red"]. A null answer
     * list or a thrown exception gives false.
     */
    public final boolean matchAllAnswers(String answerWithAnd, ArrayList<String> ans) {
        try {
            String[] orAnswers = AppUtils.splitTrimmed(answerWithAnd, "~");

            boolean[] values = new boolean[orAnswers.length];
            for (int i = 0; i < orAnswers.length; i++) {
                // A null answer list leaves every flag false, so the result is false.
                if (ans != null) {
                    for(int j=0; j<ans.size(); j++) {
                        if (ans.get(j) != null && ans.get(j).length() > 0) {
                            if (orAnswers[i].equalsIgnoreCase(ans
                                    .get(j))) {
                                values[i] = true;
                                break;
                            }
                        }
                    }
                }

            }

            boolean andFinal = true;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == false) {
                    andFinal = false;
                    break;
                }
            }
            if (andFinal == true) {
                return true;
            }


        } catch (Exception e) {
            FileLogger.logException("getAnswersWithAND", e, Survey.class.getSimpleName());
        }
        return false;
    }

    /**
     * Builds the FileProvider content URI for the photo of the question at position and records
     * the pending ids as a side effect. Returns null if anything throws.
     */
    public final Uri createCaptureImageUri(int position){

        Uri outputFileUri = null;
        try {
            // These fields must be set here because onActivityResult uses them to find the
            // captured file.
            pendingSurveyId = questions.get(position).surveyId;
            pendingQuestionId = questions.get(position).questionId;
            String imageNewFilePath = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" + CustomerData.getCustomerId() + "_" + pendingSurveyId + "_" + pendingQuestionId + ".jpg";

            if (getIntent().getStringExtra(Survey.callingClassExtra) != null && getIntent().getStringExtra(Survey.callingClassExtra).equals("Prospect")) {
                imageNewFilePath = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" + getIntent().getStringExtra(Survey.prospectIdExtra) + "_" + pendingSurveyId + "_" + pendingQuestionId + ".jpg";
            }

            FileLogger.writeTaggedLog("captureImage filename" + imageNewFilePath, this.getClass().getSimpleName(), Log.DEBUG, "TRACE");
            File imagePath = getExternalFilesDir("/" + "SURVEY" + "/");
            if (!imagePath.exists()) {
                imagePath.mkdir();
            }
            if (imagePath != null) {
                File newFile = new File(imagePath.getPath(), imageNewFilePath);
                // FileProvider resolves the file only if a provider with this authority is
                // registered and its paths cover the SURVEY directory; otherwise it throws, and
                // the method returns null.
                outputFileUri = FileProvider.getUriForFile(
                        this,
                        "com.evdenor.xnappsales.ulca.provider",
                        newFile);

                FileLogger.writeTaggedLog("captureImage File Uri" + outputFileUri, this.getClass().getSimpleName(), Log.DEBUG, "TRACE");
            }
        } catch (Exception ex) {
            FileLogger.logException("getCaptureImageOutputUri", ex, Survey.class.getSimpleName());
        }
        return outputFileUri;
    }
    /**
     * Renders the shared questions list: one group row per question, plus one child editor row for
     * types 2, 3 and 5. Listeners are rebuilt on each bind, and the rows call back into the outer
     * activity to store answers and re-run branching.
     */
    public class SurveyExpandableAdapter extends BaseExpandableAdapter {
        /**
         * The holder of the most recent getGroupView call. It changes on every bind, so listeners
         * capture a local copy instead.
         */
        public GroupHolder holder = null;
        /**
         * Row whose remark the shared remark watcher writes to. It is updated on touch and before
         * each programmatic setText.
         */
        public int editingPosition = 0;

        public SurveyExpandableAdapter(int nodeLevel,
                                       ArrayList<SurveyData> nodeList, int withRemarkColumn) {
            super(nodeLevel, withRemarkColumn);

            try {
                // Assigning the outer field makes the activity's helpers and this adapter share
                // one list.
                questions = nodeList;
            } catch (Exception e) {
                FileLogger.logException("SurveyExpandableAdapter", e, SurveyExpandableAdapter.class.getSimpleName());
            }
        }

        /**
         * Only types 2, 3 and 5 have an inline editor, so only they can expand. Every other type
         * reports zero children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int returnCount = 0;
            switch (questions.get(groupPosition).questionType) {
                case 2:
                    return 1;
                case 3:
                    return 1;
                case 5:
                    return 1;
                default:
                    return returnCount;
            }
        }

        /**
         * Binds one question row. Click and touch listeners are reattached on every call because
         * rows are recycled across positions.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                // A new view gets its holder and one remark watcher. A recycled view reuses both
                // through its tag.
                if (convertView == null) {
                    holder = new GroupHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.survey_question, null);
                    holder.serialNoText = (TextView) convertView.findViewById(R.id.txt_SrNo);
                    holder.questionText = (TextView) convertView.findViewById(R.id.txt_Question);
                    holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.lstTitle);
                    holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.linAnswer);
                    holder.remarksLayout = (LinearLayout) convertView.findViewById(R.id.linRemarks);
                    holder.answerText = (TextView) convertView.findViewById(R.id.tvAnswer);
                    holder.remarkEdit = (EditText) convertView.findViewById(R.id.editTextRemark);
                    // The watcher is added once per inflated view. It writes to
                    // questions.get(editingPosition), not to a fixed row, because the view may
                    // later show a different question.
                    holder.remarkEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Remarks are limited to 500 characters
                            getSurvey().questions.get(editingPosition)
                                    .setRemark(editable.toString().substring(0,Math.min(editable.toString().length(),500)));
                        }
                    });
                    holder.iconImage = (ImageView) convertView.findViewById(R.id.imageViewicon);
                    holder.iconImage.setVisibility(View.INVISIBLE);
                    holder.separatorLayout = (LinearLayout) convertView.findViewById(R.id.linBasePackSeparator);
                    holder.capturedImage = (ImageView) convertView.findViewById(R.id.ivImageCaptured);
                    convertView.setTag(holder);

                    // Questions without numbering: collapse the serial number column
                    if (questions.get(position).questionNo == 0
                            && questions.get(position).subQuestionNo.equals("")) {
                        // The weight change is made only when the view is first inflated, so a
                        // recycled view keeps its earlier serial-number width.
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.serialNoText
                                .getLayoutParams();
                        param.weight = 0.0f;
                        holder.serialNoText.setLayoutParams(param);
                    }

                } else {
                    // A recycled view may carry a disabled title from its previous row, so the
                    // title is re-enabled first and then disabled again for rule-bearing questions
                    // that are still disabled.
                    holder = (GroupHolder) convertView.getTag();

                    holder.titleLayout.setEnabled(true);
                    if (questions.get(position).getQuestionRules() != null) {
                        if (questions.get(position).isDisabled()) {
                            holder.titleLayout.setEnabled(false);
                            if (questions.get(position).getAnswers() != null) {
                                // A disabled question that still holds answers triggers a full
                                // branching pass, which may re-enable it before the click handler
                                // checks isDisabled.
                                updateBranchEnabled();
                            }
                        }
                    }
                }

                if (holder != null) {
                    holder.capturedImage.setVisibility(View.INVISIBLE);
                    holder.serialNoText.setText(String.valueOf(questions.get(position).questionNo));
                    holder.questionText.setText(questions.get(position).questionTitle);
                    holder.answerText.setText("");
                    // Gives the answer view a per-row id of 1000 plus the position.
                    // showNumberPickerDialog and showSingleChoiceDialog look it up by that id to
                    // update the text.
                    holder.answerText.setId(1000 + position);
                    // Touching a remark field makes this row the target of the shared remark
                    // watcher before any typing happens.
                    holder.remarkEdit.setOnTouchListener(new View.OnTouchListener() {

                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View arg0, MotionEvent motionEvent) {
                            editingPosition = position;

                            return false;
                        }

                    });
                    if (questions.get(position).enableRemarks == 1) {
                        holder.remarksLayout.setVisibility(View.VISIBLE);
                        if (questions.get(position).getRemark() != null && questions
                                .get(position).getRemark()
                                .length() > 0) {
                            if (questions.get(position).getRemark() != null) {
                                // setText fires the remark watcher, so editingPosition must point
                                // at this row first; otherwise the text would be written into the
                                // last touched question.
                                editingPosition = position;
                                holder.remarkEdit.setText(questions
                                        .get(position).getRemark());
                            } else {
                                editingPosition = position;
                                holder.remarkEdit.setText("");
                            }
                        } else {
                            editingPosition = position;
                            holder.remarkEdit.setText("");
                        }

                    } else {
                        holder.remarksLayout.setVisibility(View.GONE);
                    }
                    // Questions that carry a branching rule get a distinct title background.
                    if (questions.get(position).getQuestionRules() != null
                            && !questions.get(position).getQuestionRules()
                            .equals("")) {
                        holder.titleLayout.setBackgroundColor(Color.parseColor("#bfe2db"));
                    } else {
                        holder.titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));

                    }

                    // For type 1 questions, the answer type of the first answer row selects the
                    // UI: 0 uses the two-answer toggle, and any other value, including -1 when the
                    // lookup fails, opens the multi-choice dialog.
                    int isMultiSelect = -1;
                    if (questions.get(position).questionType == 1) {
                        try {
                            isMultiSelect = loadSurveyAnswers(
                                    questions.get(position).questionId).get(0).getAnswerType();
                        } catch (Exception e) {
                        }
                    }
                    // Long press opens the delete confirmation for this row's question.
                    holder.titleLayout.setOnLongClickListener(new GroupLongClickListener(this, position));
                    final int finalIsMultiSelect = isMultiSelect;
                    // A final copy of this row's holder, because the adapter's holder field will
                    // point at another row by the time a click happens.
                    final GroupHolder rowHolder = holder;
                    holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Clicks act when the question is enabled, or when it is disabled
                                // but holds a first answer other than the text "null".
                                if (!questions.get(position).isDisabled()
                                        || questions.get(position).getAnswers() != null
                                        && !questions.get(position).getAnswers().get(0).equalsIgnoreCase("null")
                                        && questions.get(position).isDisabled()) {

                                    // Type 1 opens the multi-choice dialog unless it is a toggle
                                    // question. Types 2, 3 and 5 expand their editor. Type 6 opens
                                    // the single-choice dialog and type 4 the number picker. Other
                                    // types do nothing here.
                                    if (questions.get(position).questionType != 6
                                            && questions.get(position).questionType != 4) {
                                        if (questions
                                                .get(position).questionType == 1) {
                                            if (finalIsMultiSelect != 0) {
                                                ArrayList<SurveyAnswer> answerList = new ArrayList<SurveyAnswer>();
                                                answerList = loadSurveyAnswers(questions
                                                        .get(position).questionId);
                                                showMultiChoiceDialog(answerList,
                                                        position, questions);
                                            }
                                        } else if (questions
                                                .get(position).questionType == 2
                                                || questions
                                                .get(position).questionType == 5
                                                || questions
                                                .get(position).questionType == 3) {

                                            expandableList.expandGroup(position);
                                        }
                                    } else {
                                        rowHolder.iconImage
                                                .setVisibility(View.INVISIBLE);
                                        if (questions.get(position).questionType == 6) {

                                            rowHolder.answerLayout.setVisibility(View.VISIBLE);
                                            rowHolder.answerText
                                                    .setText("");
                                            showSingleChoiceDialog(position, questions, rowHolder);
                                        } else if (questions.get(position).questionType == 4) {
                                            rowHolder.answerLayout.setVisibility(View.VISIBLE);
                                            rowHolder.answerText
                                                    .setText("");
                                            showNumberPickerDialog(position, questions, rowHolder);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                FileLogger.logException("linlstTitleonclick", e, getClass().getSimpleName());
                            }
                        }
                    });

                    holder.serialNoText.setTypeface(Typeface.DEFAULT);
                    holder.questionText.setTypeface(Typeface.DEFAULT);
                    holder.answerText.setTypeface(Typeface.DEFAULT);

                    // For types 1 (toggle), 7 and 8, the bind helpers below replace the title
                    // click listener set above.
                    switch (questions.get(position).questionType) {

                        case 1:
                            holder.iconImage.setVisibility(View.INVISIBLE);

                            if (isMultiSelect == 0) {
                                bindChoiceQuestion(position, questions, holder);
                            }
                            // The no-op listener replaces any answer-area listener left on a
                            // recycled view, such as the image viewer set by bindImageQuestion.
                            holder.answerLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View paramView) {
                                }
                            });
                            break;
                        case 2:
                            holder.iconImage
                                    .setVisibility(View.INVISIBLE);

                            break;
                        case 3:
                            holder.iconImage
                                    .setVisibility(View.INVISIBLE);

                            break;
                        case 4:
                            holder.answerLayout.setVisibility(View.VISIBLE);
                            holder.iconImage.setVisibility(View.INVISIBLE);

                            // Single-value answers show their first entry.
                            if (questions.get(position).getAnswers() != null) {
                                holder.answerText.setText(questions
                                        .get(position).getAnswers().get(0));
                            } else {
                                holder.answerText.setText("");
                            }
                            holder.answerLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View paramView) {
                                }
                            });
                            break;
                        case 5:
                            holder.iconImage
                                    .setVisibility(View.INVISIBLE);

                            break;
                        case 6:
                            holder.answerLayout.setVisibility(View.VISIBLE);
                            holder.iconImage.setVisibility(View.INVISIBLE);

                            if (questions.get(position).getAnswers() != null) {
                                holder.answerText.setText(questions
                                        .get(position).getAnswers().get(0));
                            } else {
                                holder.answerText.setText("");
                            }
                            holder.answerLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View paramView) {
                                }
                            });
                            break;
                        case 7:
                            // Barcode rows stay disabled and keep the generic listener while the
                            // question is disabled by branching.
                            holder.titleLayout.setEnabled(false);
                            if (!questions.get(position).isDisabled()) {

                                holder.titleLayout.setEnabled(true);
                                holder.iconImage.setVisibility(View.VISIBLE);
                                bindBarcodeQuestion(position, questions, holder);
                            }
                            holder.answerLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View paramView) {
                                }
                            });
                            break;
                        case 8:
                            holder.titleLayout.setEnabled(false);
                            // Image rows are bound with the camera listener only when the question
                            // is enabled.
                            if (!questions.get(position).isDisabled()) {
                                holder.titleLayout.setEnabled(true);
                                holder.iconImage.setVisibility(View.VISIBLE);
                                bindImageQuestion(position, questions, holder);
                            }
                            break;
                        case 9:

                            holder.iconImage.setVisibility(View.VISIBLE);
                            holder.iconImage.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.icon_brands));

                            holder.serialNoText.setTypeface(Typeface.DEFAULT_BOLD);
                            holder.questionText.setTypeface(Typeface.DEFAULT_BOLD);
                            holder.answerText.setTypeface(Typeface.DEFAULT_BOLD);

                            holder.answerLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View paramView) {
                                }
                            });

                            // Header rows get their answer recomputed from their child questions
                            // each time the row is bound.
                            setHeaderQuestion(position, questions, holder);

                            break;
                        default:
                            break;
                    }
                }
                // Child questions and top-level questions get different separator colors.
                if (questions.get(position).getParentQuestionId() != 0) {
                    holder.separatorLayout.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
                } else {
                    holder.separatorLayout.setBackgroundColor(getResources().getColor(
                            R.color.color_lin_basepack_seperator));
                }
            } catch (Exception e) {
                FileLogger.logException("getGroupView", e, SurveyExpandableAdapter.class.getSimpleName());
            }
            // After an exception the view is returned as far as it was bound.
            return convertView;
        }

        /**
         * Builds the inline editor for types 2 and 3 (numeric) and 5 (text). Other types return
         * null.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View childView = null;
            try {
                // A fresh view is inflated on every call and convertView is ignored, so each
                // watcher belongs to exactly one editor.
                LayoutInflater layoutInflater = (LayoutInflater) Survey.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                switch (questions.get(groupPosition).questionType) {

                    case 2:
                        childView = layoutInflater.inflate(
                                R.layout.survey_qst_numeric_text, null);
                        if (childView == null) {
                            return childView;
                        }

                        final EditText et = (EditText) childView
                                .findViewById(R.id.etNumeric);
                        // Editors start disabled and are enabled only for enabled questions.
                        et.setEnabled(false);

                        final SurveyData question = questions.get(groupPosition);

                        // Decimal input when the question allows decimals
                        if (question.getAllowDecimal() == 1) {
                            // Decimal input is allowed only when the question permits decimals;
                            // otherwise the layout's numeric input type applies.
                            et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        }
                        // A disabled question returns its editor without a watcher, so nothing can
                        // be typed or stored.
                        if (question.isDisabled()) {
                            return childView;
                        } else {
                            et.setEnabled(true);
                            ArrayList<String> answers = question.getAnswers();
                            if (answers != null) {
                                // The stored answer is filled in before the watcher is attached,
                                // so the initial fill is not written back.
                                et.setText(answers.get(0));
                            }

                        }

                        et.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The question is re-read by group position each time, instead of
                                // using the one captured when the view was built.
                                SurveyData question = questions.get(groupPosition);
                                // Blank text is not stored, so erasing the field keeps the last
                                // non-blank answer.
                                if (et.getText().toString().trim().length() > 0) {
                                    ArrayList<String> answers = new ArrayList<String>();
                                    answers.add(et.getText().toString());
                                    question.setAnswers(answers);
                                }
                            }
                        });
                        break;

                    // Same as type 2 but without the decimal option; saveResponse range-checks
                    // these answers through validateMinMax.
                    case 3:
                        childView = layoutInflater.inflate(
                                R.layout.survey_qst_numeric_text, null);
                        if (childView == null) {
                            return childView;
                        }
                        final EditText text = (EditText) childView
                                .findViewById(R.id.etNumeric);
                        text.setEnabled(false);

                        final SurveyData question2 = questions.get(groupPosition);

                        if (question2.isDisabled()) {
                            return childView;
                        } else {
                            text.setEnabled(true);
                            ArrayList<String> answers = question2.getAnswers();
                            if (answers != null) {
                                text.setText(answers.get(0));
                            }

                        }

                        text.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                SurveyData question = questions.get(groupPosition);
                                if (text.getText().toString().trim().length() > 0) {
                                    ArrayList<String> answers = new ArrayList<String>();
                                    answers.add(text.getText().toString());
                                    question.setAnswers(answers);
                                }
                            }
                        });

                        break;

                    // Free-text editor, stored with the same non-blank rule.
                    case 5:
                        childView = layoutInflater.inflate(R.layout.survey_qst_text,
                                null);
                        if (childView == null) {
                            return childView;
                        }
                        final EditText etexet = (EditText) childView
                                .findViewById(R.id.editText1);
                        etexet.setEnabled(false);

                        final SurveyData question5 = questions.get(groupPosition);
                        if (question5.isDisabled()) {
                            return childView;
                        } else {
                            etexet.setEnabled(true);
                            ArrayList<String> answers = question5.getAnswers();
                            if (answers != null) {
                                etexet.setText(answers.get(0));
                            }
                        }

                        etexet.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                SurveyData question = questions.get(groupPosition);
                                if (etexet.getText().toString().trim().length() > 0) {
                                    ArrayList<String> answers = new ArrayList<String>();
                                    answers.add(etexet.getText().toString());
                                    question.setAnswers(answers);
                                }
                            }
                        });

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                FileLogger.logException("getChildView", e, SurveyExpandableAdapter.class.getSimpleName());
            }
            return childView;
        }

        /**
         * Lets row listeners and ConfirmDeleteListener reach the activity's list and helpers.
         */
        final Survey getSurvey() {
            return Survey.this;
        }
    }
    /**
     * Loaded from SurveyDao in loadSurveyData; the prospect score is compared against it.
     */
    public float recommendThreshold = 0;
    /**
     * Running sum of first answer scores for type 5 prospect surveys. It is not reset between save
     * attempts.
     */
    public float totalScore = 0;
    /**
     * Validates in order: first number ranges, then mandatory answers. The first failing message
     * is shown and the save stops. Then it asks for confirmation, and Yes saves according to the
     * calling class.
     */
    public void saveResponse() {
        try {
            String validations = validateMinMax(questions);
            if(validations != null && validations.length() > 0) {
                showAlert(validations);
                return;
            }
            String mostModified = validateMandatoryAnswers(questions);
            if (mostModified != null && mostModified.length() > 0) {
                showAlert(mostModified);
                return;
            }
            // Created before the dialog so the Yes handler can use it.
            final SurveyDao dao = new SurveyDao(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_DialogAlert));
            builder.setMessage(getString(R.string.Msg_Confirmatory));
            builder.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Prospect flow: it requires a change, saves against the prospect id and, for
                    // survey type 5, shows a recommendation.
                    if (getIntent().getStringExtra(Survey.callingClassExtra) != null
                            && getIntent().getStringExtra(Survey.callingClassExtra)
                            .equals("Prospect")) {
                        if (!dataChanged) {
                            showAlert(getString(R.string.Msg_Survey_Alert));
                            dataChanged = false;
                            return;
                        }
                        dao.setSurveyId(getIntent().getIntExtra(surveyIdExtra, 0));
                        // A failed save returns and leaves the screen open.
                        if (!dao.saveSurveyResponses(questions,
                                getIntent().getStringExtra(prospectIdExtra)))
                            return;

                        surveyType = getIntent()
                                .getIntExtra(surveyTypeExtra, 0);
                        // Adds the first score of each question that has one. Scores 2.0 and 3.5
                        // give 5.5; against a threshold of 5, the prospect is recommended.
                        if (surveyType == 5) {
                            for (int i = 0; i < questions.size(); i++) {
                                if (questions.get(i).getAnswerScores() != null
                                        && questions.get(i).getAnswerScores().size() > 0) {
                                    totalScore = totalScore
                                            + questions.get(i).getAnswerScores().get(0);
                                }
                            }
                            String recommendMsg = "";
                            if (totalScore >= recommendThreshold) {
                                recommendMsg = getString(R.string.Msg_ProspectRecommended);
                            } else {
                                recommendMsg = getString(R.string.Msg_ProspectNotRecommended);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    Survey.this);
                            // The dialog cannot be cancelled, so the activity finishes only
                            // through its OK button.
                            builder.setMessage(recommendMsg).setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                    });
                            AlertDialog alert = builder.create();

                            alert.show();
                            return;
                        } else {
                            // Other prospect survey types set OK and fall through to finish.
                            setResult(RESULT_OK);
                        }
                    } else {
                        // PerfectStore flow: it requires a change, saves with an empty prospect id
                        // and returns OK.
                        if (getIntent().getStringExtra(Survey.callingClassExtra) != null
                                && getIntent().getStringExtra(Survey.callingClassExtra)
                                .equals("PerfectStore")) {
                            if (!dataChanged) {
                                showAlert(getString(R.string.Msg_Survey_AlertPerfectStore));
                                dataChanged = false;
                                return;
                            }
                            dao.setSurveyId(getIntent().getIntExtra(surveyIdExtra, 0));
                            if (!dao.saveSurveyResponses(questions, ""))
                                return;
                            setResult(RESULT_OK);
                        } else {
                            // Route type 3 sets a flag on OperationMenu before saving; no result
                            // code is set on this path.
                            if (RouteControlDao.getRouteType() == 3)
                                OperationMenu.pendingAutoPrint = true;
                            dao.setSurveyId(getIntent().getIntExtra(surveyIdExtra, 0));
                            if (!dao.saveSurveyResponses(questions, ""))
                                return;
                        }
                    }

                    // Reached by every Yes path that did not return early.
                    finish();
                }

            });
            builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            FileLogger.logException("btnSaveResponse", e, Survey.class.getSimpleName());
        }
    }
    public int surveyType;
    /**
     * Recomputes the disabled flag of every question that has a rule, in list order. Each such
     * question is first disabled, then re-enabled when its rule passes. The rule may be a compound
     * "|", "^" or "~" list, or one parent code checked against the answers rule. With no answers
     * rule, one non-empty parent answer is enough. Answers of questions left disabled are not
     * cleared.
     */
    public final void updateBranchEnabled() {

        try {
            for (int i = 0; i < questions.size(); i++) {
                SurveyData question = questions.get(i);
                // Questions without a rule keep their current flag.
                if (question.getQuestionRules() != null && question.questionRules.length() > 0) {

                    // Disabled until the branch rules are satisfied
                    question.setDisabled(true);
                    if (question.getAnswersRules() != null
                            && question.getAnswersRules().length() > 0) {
                        // Compound rules are checked first, by the first operator found in this
                        // order: "|", then "^", then "~". Only then is the answers rule examined
                        // for a single parent.
                        if (question.getQuestionRules().contains("|")) {
                            if (!isBarBranchEnabled(question)) {
                                continue;
                            }
                        } else if (question.getQuestionRules().contains("^")) {
                            if (!isOrBranchEnabled(question, question.getQuestionRules())) {
                                continue;
                            }
                        } else if (question.getQuestionRules().contains("~")) {
                            if (!isAndBranchEnabled(question, question.getQuestionRules())) {
                                continue;
                            }
                        } else if (question.getAnswersRules()
                                .contains("^")) {
                            // Single parent, answers rule such as "A^B": enabled when one parent
                            // answer equals A or B, ignoring case.
                            boolean referenceOR = false;
                            for (int j = 0; j < questions.size(); j++) {
                                if (question.getQuestionRules()
                                        .equals(questions.get(j).getQuestionCode())) {
                                    if (matchAnyAnswer(
                                            question.getAnswersRules(),
                                            questions.get(j).getAnswers())) {
                                        referenceOR = true;
                                    }

                                    break;
                                }

                            }
                            if (!referenceOR)
                                continue;
                        } else if (question.getAnswersRules()
                                .contains("~")) {
                            // Single parent, answers rule such as "A~B": enabled only when the
                            // parent's answers contain both.
                            boolean referenceAND = false;
                            for (int j = 0; j < questions.size(); j++) {
                                if (question.getQuestionRules()
                                        .equals(questions.get(j).getQuestionCode())) {
                                    if (matchAllAnswers(question.getAnswersRules(),
                                            questions.get(j).getAnswers())) {
                                        referenceAND = true;
                                    }
                                    break;
                                }
                            }
                            if (referenceAND == false)
                                continue;
                        } else {

                            // Single parent, single value: it must equal a parent answer exactly,
                            // case included, unlike the "^" and "~" forms.
                            boolean answerMatched = false;
                            for (int j = 0; j < questions.size(); j++) {
                                if (question.getQuestionRules()
                                        .equals(questions.get(j).getQuestionCode())) {
                                    if (questions.get(j).getAnswers() != null) {
                                        for (int k = 0; k < questions.get(j)
                                                .getAnswers().size(); k++) {

                                            String parentAnswer = questions.get(j)
                                                    .getAnswers().get(k);
                                            if (parentAnswer != null
                                                    && parentAnswer
                                                    .length() > 0) {

                                                if (parentAnswer
                                                        .equals(question.getAnswersRules())) {

                                                    answerMatched = true;
                                                    break;
                                                }

                                            }
                                        }

                                    }
                                    break;
                                }

                            }
                            if (!answerMatched)
                                continue;

                        }
                    } else {

                        // No answers rule: any non-empty answer of the parent enables the
                        // question.
                        boolean parentAnswered = false;
                        for (int j = 0; j < questions.size(); j++) {
                            if (question.getQuestionRules()
                                    .equals(questions.get(j).getQuestionCode())) {
                                if (questions.get(j).getAnswers() != null) {
                                    for (int k = 0; k < questions.get(j)
                                            .getAnswers().size(); k++) {

                                        String parentAnswer = questions.get(j).getAnswers()
                                                .get(k);
                                        if (parentAnswer != null
                                                && !parentAnswer.equals("")) {

                                            parentAnswered = true;
                                            break;

                                        }
                                    }

                                }
                                break;
                            }

                        }
                        if (!parentAnswered)
                            continue;

                    }
                    // Reached only by rules that passed; a failed rule skips this with continue
                    // and the question stays disabled.
                    question.setDisabled(false);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getBranchQuestionEnabled", e, Survey.class.getSimpleName());
        }

    }
    /**
     * Evaluates a "^" parent list such as "Q1^Q2" against the question's answers rule, using the
     * same per-parent slots as isAndBranchEnabled. One passing parent is enough. Returns true and
     * enables the question on success.
     */
    public final boolean isOrBranchEnabled(SurveyData question,
                                      String parentAnswerWithOr) {

        boolean answerWithOr = false;

        try {
            String parentMapPositionRule[] = AppUtils.splitTrimmed(parentAnswerWithOr, "^");

            String answerDelimiterwise[] = new String[parentMapPositionRule.length];

            if (question.getAnswersRules() != null) {
                if (question.getAnswersRules().contains("|")
                        && question.getAnswersRules().length() > 1) {
                    answerDelimiterwise = AppUtils.splitTrimmed(question.getAnswersRules(), "|");

                } else if (question.getAnswersRules().contains("|")
                        && question.getAnswersRules().length() == 1) {
                    answerDelimiterwise = null;
                } else {
                    answerDelimiterwise[0] = question.getAnswersRules();
                }
            } else {
                answerDelimiterwise = null;
            }

            boolean[] mutipleBooleans = new boolean[parentMapPositionRule.length];

            for (int i = 0; i < parentMapPositionRule.length; i++) {

                for (int j = 0; j < questions.size(); j++) {
                    if (parentMapPositionRule[i].equals(questions.get(j)
                            .getQuestionCode())) {

                        if (answerDelimiterwise != null
                                && answerDelimiterwise[i] != null
                                && !answerDelimiterwise[i].equals("")) {

                            if (answerDelimiterwise[i].contains("^")) {
                                if (matchAnyAnswer(answerDelimiterwise[i], questions
                                        .get(j).getAnswers()))
                                    mutipleBooleans[i] = true;
                            } else if (answerDelimiterwise[i].contains("~")) {
                                if (matchAllAnswers(answerDelimiterwise[i],
                                        questions.get(j).getAnswers()))
                                    mutipleBooleans[i] = true;
                            } else {
                                if (questions.get(j).getAnswers() != null) {
                                    for (int k = 0; k < questions.get(j).getAnswers()
                                            .size(); k++) {

                                        String parentKeys = questions.get(j).getAnswers()
                                                .get(k);
                                        if (parentKeys != null
                                                && parentKeys.length() > 0
                                                && parentKeys
                                                .equalsIgnoreCase(answerDelimiterwise[i])) {
                                            mutipleBooleans[i] = true;
                                            break;
                                        }
                                    }
                                }

                            }

                        } else {
                            if (questions.get(j).getAnswers() != null) {
                                for (int k = 0; k < questions.get(j).getAnswers().size(); k++) {

                                    String parentKeys = questions.get(j).getAnswers().get(k);
                                    if (parentKeys != null && !parentKeys.equals("")) {
                                        mutipleBooleans[i] = true;
                                        break;
                                    }
                                }
                            }
                        }

                        break;
                    }
                }

            }

            // With a "|" values rule, one true flag is enough. For "Q1^Q2" with "A|B", either Q1
            // holding A or Q2 holding B passes.
            if (question.getAnswersRules().contains("|") && question.getAnswersRules().length() > 1) {
                boolean orFinal = false;
                for (int j = 0; j < mutipleBooleans.length; j++) {
                    if (mutipleBooleans[j] == true) {
                        orFinal = true;
                        break;
                    }
                }
                if (orFinal == false) {
                    return answerWithOr;
                }

            } else {
                // Without "|", the flags are ignored and any listed parent with a non-empty answer
                // passes.
                boolean found = false;
                for (int j = 0; j < questions.size(); j++) {
                    if (java.util.Arrays.asList(parentMapPositionRule).contains(questions.get(j)
                            .getQuestionCode())) {

                        if (questions.get(j).getAnswers() != null) {
                            boolean answered = false;
                            for (int k = 0; k < questions.get(j).getAnswers()
                                    .size(); k++) {

                                String parentKeys = questions.get(j).getAnswers()
                                        .get(k);
                                if (parentKeys != null
                                        && !parentKeys.equals("")) {
                                    answered = true;
                                    break;
                                }
                            }
                            if (answered == false) {
                                continue;
                            }
                        } else {
                            continue;
                        }

                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    return answerWithOr;
                }

            }

            answerWithOr = true;
            question.setDisabled(false);
        } catch (Exception e) {
            FileLogger.logException("getORBranchQuestionEnabled", e, Survey.class.getSimpleName());
        }
        return answerWithOr;
    }
    /**
     * Splits the accepted values on "^" and returns true when one equals a non-empty answer,
     * ignoring case. "A^B" matches ["b"]. A null answer list or an exception gives false.
     */
    public final boolean matchAnyAnswer(String answerWithOr, ArrayList<String> ans) {
        boolean result = false;
        try {
            String[] orAnswers = AppUtils.splitTrimmed(answerWithOr, "^");

            boolean[] values = new boolean[orAnswers.length];
            for (int i = 0; i < orAnswers.length; i++) {
                if (ans != null) {

                    for(int j=0; j<ans.size(); j++) {
                        if (ans.get(j) != null && ans.get(j).length() > 0) {
                            if (orAnswers[i].equalsIgnoreCase(ans
                                    .get(j))) {
                                values[i] = true;
                                break;
                            }
                        }
                    }
                }

                // Stops scanning values at the first match, since one is enough.
                if (values[i] == true) {
                    break;
                }

            }
            for (int i = 0; i < values.length; i++) {
                if (values[i] == true) {
                    return true;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getAnswersWithOR", e, Survey.class.getSimpleName());
        }
        return result;
    }
    /**
     * Reads the answer rows of one question for the current survey id, in cursor order. Ids and
     * types are parsed from strings; a parse failure is logged and the rows read so far are
     * returned. With no rows the list is empty.
     */
    public final ArrayList<SurveyAnswer> loadSurveyAnswers(int questionId) {
        ArrayList<SurveyAnswer> answer = new ArrayList<SurveyAnswer>();
        try {
            SurveyDao dao = new SurveyDao(this);
            dao.setSurveyId(getIntent().getIntExtra(surveyIdExtra, 0));
            Cursor cursor = dao.getSurveyAnswers(questionId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        SurveyAnswer survAns = new SurveyAnswer();
                        survAns.setAnswerId(Integer.valueOf(cursor.getString(cursor
                                .getColumnIndex("AnswerID"))));
                        survAns.setTitle(cursor.getString(cursor
                                .getColumnIndex("AnswerTitle")));
                        survAns.setAnswerType(Integer.valueOf(cursor.getString(cursor
                                .getColumnIndex("AnswerType"))));
                        survAns.setScore(cursor.getFloat(cursor
                                .getColumnIndex("AnswerScore")));
                        survAns.setWeightage(cursor.getInt(cursor
                                .getColumnIndex("AnswerWeightage")));
                        answer.add(survAns);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("loadSurveyAnswer", e, Survey.class.getSimpleName());
        }
        return answer;
    }
    /**
     * Binds a photo question row. Its title click replaces the generic listener and starts the
     * camera after the camera permission check. Its answer area opens the stored image in
     * SurveyImageDisplay.
     */
    public final void bindImageQuestion(final int position, final ArrayList<SurveyData> questions, final GroupHolder holder) {
        holder.titleLayout.setEnabled(true);
        holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_icon_camera));

        loadSurveyAnswers(questions.get(position).questionId);
        if (questions.get(position).getAnswers() != null) {
            // onActivityResult stores the full file path as the answer, so a ".jpg" entry marks a
            // captured photo.
            if (questions.get(position).getAnswers().get(0).contains(".jpg")) {
                holder.answerLayout.setVisibility(View.VISIBLE);
                holder.answerText.setVisibility(View.VISIBLE);
                holder.answerText.setText(getString(R.string.Msg_SurveyImageCaptured));
                holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_icon_capture));
            }
        }
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {

                    AppUtils.hideKeyboard(Survey.this);
                    holder.answerLayout.setVisibility(View.VISIBLE);
                    holder.answerLayout.setEnabled(true);
                    selectedPosition = position;
                    // If permission is not yet granted, request code 2 brings the flow back
                    // through onRequestPermissionsResult, which calls captureImage for the same
                    // selectedPosition.
                    if (CommonMethodsV2.isPermissionGranted(Survey.this, new String[]{Manifest.permission.CAMERA}, 2)) {
                        captureImage(selectedPosition);
                    }
                } catch (Exception e) {
                    FileLogger.logException("onClick-img capture", e, getClass().getSimpleName());
                }
            }
        });
        holder.answerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String imgPath = "";
                    if (questions.get(position).getAnswers() != null) {
                        imgPath = questions.get(position).getAnswers().get(0);

                    }

                    // With no stored path the click does nothing.
                    if (imgPath.equals("")) {
                        return;
                    }

                    Intent intent = new Intent(Survey.this,
                            SurveyImageDisplay.class);

                    Bundle mBundle = new Bundle();
                    mBundle.putString(SurveyImageDisplay.imagePathKey, questions.get(position).getAnswers().get(0));
                    intent.putExtras(mBundle);
                    startActivity(intent);
                } catch (Exception e) {
                    FileLogger.logException("onClick-imgPath", e, getClass().getSimpleName());
                }
            }
        });

    }
    /**
     * Checks type 3 answers against the question's minimum and maximum, inclusive. Returns the
     * message for the first answer out of range, or an empty string when all pass.
     */
    public final String validateMinMax(ArrayList<SurveyData> questions) {
        try {
            for (int i = 0; i < questions.size(); i++) {
                SurveyData record = questions.get(i);
                if (record.getQuestionType() == 3 && record.getAnswers() != null) {
                    for (String ans : record.getAnswers()) {
                        // Equal minimum and maximum mean no range is enforced.
                        if (record.getMinVal() != record.getMaxVal()) {
                            if (ans == null || ans.trim().length() == 0) {
                                continue;
                            }
                            // Text that does not parse stays NaN and is reported. With min 1 and
                            // max 10, "12" and "abc" both fail and "7" passes.
                            double value = Double.NaN;
                            try {
                                value = Double.parseDouble(ans.trim());
                            } catch (NumberFormatException e) {
                                // Text that is not a number cannot be in range.
                            }
                            if (Double.isNaN(value) || value < record.getMinVal()
                                    || value > record.getMaxVal()) {
                                return getString(R.string.Msg_AnswerFor)
                                        + ": "
                                        + record.getQuestionTitle()
                                        + " "
                                        + getString(R.string.Msg_ValueInbetween)
                                        + " " + record.getMinVal() + " "
                                        + getString(R.string.Msg_And) + " " + record.getMaxVal();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("validateMinMax", e, Survey.class.getSimpleName());
        }
        return "";
    }
    /**
     * Binds a type 1 toggle question, which cycles between its first two answer rows. It syncs the
     * stored ids and scores from the stored title, sets an icon for the current state and replaces
     * the title click listener.
     */
    public final void bindChoiceQuestion(final int position, final ArrayList<SurveyData> questions, final GroupHolder holder) {
        holder.answerLayout.setVisibility(View.VISIBLE);
        // Child questions show their dotted sub-number instead of the plain number.
        if (questions.get(position).parentQuestionId != 0) {
            holder.serialNoText.setText(questions.get(position).subQuestionNo);
        }
        holder.titleLayout.setEnabled(false);

        // A disabled question keeps a disabled title and no toggle listener.
        if (questions.get(position).isDisabled()) {
            return;
        } else {
            holder.titleLayout.setEnabled(true);
            final ArrayList<SurveyAnswer> answers = loadSurveyAnswers(questions.get(position).questionId);
            // A stored or prefilled title is matched back to its answer row so ids and scores
            // agree with it before branching runs.
            if (questions.get(position).getAnswers() != null) {
                holder.answerText.setText(questions.get(position).getAnswers().get(0));
                for (int i = 0; i < answers.size(); i++) {
                    if (answers.get(i).getTitle().equals(questions.get(position).getAnswers().get(0))) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(answers.get(i).getTitle());
                        questions.get(position).setAnswers(list);
                        ArrayList<Integer> AnswerId = new ArrayList<Integer>();
                        AnswerId.add(answers.get(i).getAnswerId());
                        questions.get(position).setAnswerIds(AnswerId);
                        ArrayList<Float> AnswerScore = new ArrayList<Float>();
                        AnswerScore.add(answers.get(i).getScore());
                        questions.get(position).setAnswerScores(AnswerScore);
                    }
                }

                updateBranchEnabled();
            }
            // The first answer shows the "perfecton" icon and the second the "perfectoff" icon;
            // any other text leaves the icon as it was.
            if (!holder.answerText.getText().toString().equals("")) {
                if (holder.answerText.getText().toString().equals(answers.get(0).getTitle())) {
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.perfecton));
                } else if (holder.answerText.getText().toString().equals(answers.get(1).getTitle())) {
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectoff));
                }
            }
            // Toggles between the first and the second answer
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.hideKeyboard(Survey.this);

                        // A blank answer or the first answer switches to the second; the second
                        // switches back to the first. Answers 0 and 1 are read from the list
                        // loaded at bind time.
                        if (holder.answerText.getText().toString().equals("") ||
                                holder.answerText.getText().toString().equals(answers.get(0).getTitle())) {

                            if (answers.size() > 1) {
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(answers.get(1).getTitle());
                                questions.get(position).setAnswers(list);
                                ArrayList<Integer> AnswerId = new ArrayList<Integer>();
                                AnswerId.add(answers.get(1).getAnswerId());
                                questions.get(position).setAnswerIds(AnswerId);
                                ArrayList<Float> AnswerScore = new ArrayList<Float>();
                                AnswerScore.add(answers.get(1).getScore());
                                questions.get(position).setAnswerScores(AnswerScore);
                                if (questions.get(position).getAnswers() != null) {
                                    holder.answerText.setText(questions.get(position).getAnswers().get(0));
                                    if (questions.get(position).getAnswers().get(0).equals(answers.get(0).getTitle())) {
                                        holder.iconImage.setVisibility(View.VISIBLE);
                                        holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.perfecton));
                                    } else if (questions.get(position).getAnswers().get(0).equals(answers.get(1).getTitle())) {
                                        holder.iconImage.setVisibility(View.VISIBLE);
                                        holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectoff));
                                    }
                                }
                            }
                            // Refresh dependent child questions
                            updateBranchEnabled();
                            adapter.notifyDataSetChanged();


                        } else if (holder.answerText.getText().toString().equals(answers.get(1).getTitle())) {
                            if (answers.size() > 1) {
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(answers.get(0).getTitle());
                                questions.get(position).setAnswers(list);
                                ArrayList<Integer> AnswerId = new ArrayList<Integer>();
                                AnswerId.add(answers.get(0).getAnswerId());
                                questions.get(position).setAnswerIds(AnswerId);
                                ArrayList<Float> AnswerScore = new ArrayList<Float>();
                                AnswerScore.add(answers.get(0).getScore());
                                questions.get(position).setAnswerScores(AnswerScore);
                                if (questions.get(position).getAnswers() != null) {
                                    holder.answerText.setText(questions.get(position).getAnswers().get(0));
                                    if (questions.get(position).getAnswers().get(0).equals(answers.get(0).getTitle())) {
                                        holder.iconImage.setVisibility(View.VISIBLE);
                                        holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.perfecton));
                                    } else if (questions.get(position).getAnswers().get(0).equals(answers.get(1).getTitle())) {
                                        holder.iconImage.setVisibility(View.VISIBLE);
                                        holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectoff));
                                    }
                                }
                            }
                            // Refresh dependent child questions
                            updateBranchEnabled();
                            adapter.notifyDataSetChanged();
                        }
                        // Any toggle click marks the survey as changed, even if no answer
                        // switched.
                        dataChanged = true;

                    } catch (Exception e) {
                        FileLogger.logException("onClick-getChoiceOption", e, getClass().getSimpleName());
                    }
                }
            });
        }

    }
    /**
     * View references for one question row, stored in the row's tag so recycled views skip the
     * findViewById calls.
     */
    public class GroupHolder {
        public LinearLayout answerLayout;
        public LinearLayout separatorLayout;
        public LinearLayout titleLayout;
        public LinearLayout remarksLayout;
        public TextView serialNoText;
        public TextView questionText;
        public TextView answerText;
        public EditText remarkEdit;
        public ImageView iconImage;
        public ImageView capturedImage;
    }
    /**
     * Clears answer, remark, ids and scores of every question whose whole rule equals the given
     * code, ignoring case. A compound rule that merely contains the code is left as it is.
     */
    public void clearChildSurveyAnswers(String parentQuestionRule) {
        try {
            for (int k = 0; k < questions.size(); k++) {
                if (questions.get(k).getQuestionRules() != null
                        && questions.get(k).getQuestionRules().equalsIgnoreCase(parentQuestionRule)) {
                    questions.get(k).setAnswers((ArrayList<String>) null);
                    questions.get(k).setRemark((String) null);
                    questions.get(k).setAnswerIds((ArrayList<Integer>) null);
                    questions.get(k).setAnswerScores((ArrayList<Float>) null);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            FileLogger.logException("updateChildSurveyRespAll", e, Survey.class.getSimpleName());
        }
    }
    /**
     * Opens a single-choice list of the whole numbers from the question's minimum to maximum. The
     * choice is stored as the answer text, without ids or scores.
     */
    public final void showNumberPickerDialog(final int index, final ArrayList<SurveyData> surveyQuestion, final GroupHolder holder) {

        holder.answerLayout.setVisibility(View.VISIBLE);

        int startidx = surveyQuestion.get(index).minVal;
        int endidx = surveyQuestion.get(index).maxVal;

        ArrayList<String> mylist = new ArrayList<String>();
        // Both ends are included: minimum 1 and maximum 5 give "1" to "5". A minimum above the
        // maximum gives an empty list.
        for (int i = startidx; i <= endidx; i++) {
            mylist.add(String.valueOf(i));
        }
        choiceItems = new String[mylist.size()];
        choiceItems = mylist.toArray(choiceItems);
        int checked = -1;

        // Finds the row's answer view by the id getGroupView assigned, so the row must be on
        // screen.
        final TextView answerView = (TextView) findViewById(index + 1000);

        if (surveyQuestion.get(index).getAnswers() != null) {
            // A stored value outside the range gives -1, so nothing is pre-selected.
            checked = mylist.indexOf(surveyQuestion.get(index).getAnswers().get(0));
            answerView.setText(surveyQuestion.get(index).getAnswers().get(0));

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setSingleChoiceItems(choiceItems, checked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int wh) {
                        try {
                            AppUtils.hideKeyboard(Survey.this);
                            ArrayList<String> list = new ArrayList<String>();
                            // The handler reads the choiceItems field, which holds this dialog's
                            // values until another picker opens.
                            list.add(choiceItems[wh]);
                            surveyQuestion.get(index).setAnswers(list);
                            dataChanged = true;

                            if (surveyQuestion.get(index).getAnswers() != null) {
                                answerView.setText(surveyQuestion.get(index).getAnswers().get(0));

                            }
                            updateBranchEnabled();
                            adapter.notifyDataSetChanged();
                            dialog.cancel();
                        } catch (Exception e) {
                            FileLogger.logException("onClick-setSingleChoiceItems", e, getClass().getSimpleName());
                        }


                    }

                });
        builder.show();

    }
    /**
     * Computes the answer of a header question from its child questions. Answers given to children
     * are summed by their weightage, and the header's own answer rows are matched against that
     * total. The result is stored and shown, replacing any earlier answer.
     */
    public final void setHeaderQuestion(int position, ArrayList<SurveyData> questions, GroupHolder holder) {
        try {
            ArrayList<String> list = new ArrayList<String>();
            ArrayList<Integer> AnswerId = new ArrayList<Integer>();
            ArrayList<Float> AnswerScore = new ArrayList<Float>();

            // The old answer is cleared first, so a header with no matching rule ends up
            // unanswered.
            questions.get(position).setAnswers((ArrayList<String>) null);
            questions.get(position).setAnswerIds((ArrayList<Integer>) null);
            questions.get(position).setAnswerScores((ArrayList<Float>) null);

            ArrayList<SurveyAnswer> answers = loadSurveyAnswers(questions.get(position).questionId);
            // Sorted by weightage, highest first, so the first row reached in the loop below is
            // the best one met.
            java.util.Collections.sort(answers);
            holder.answerLayout.setVisibility(View.VISIBLE);


            String surveyAnswer = "";

            boolean parentExist = false;
            int total = 0;
            // Sum the weightage of the answers given to the child questions
            for (int i = 0; i < questions.size(); i++) {
                // Children are questions whose parent id is this header's question id. Each
                // child's first answer is matched by title to its answer row's weightage.
                if (questions.get(position).getQuestionId() == questions.get(i).getParentQuestionId()) {
                    if (questions.get(i).getAnswers() != null) {
                        ArrayList<SurveyAnswer> ansList = loadSurveyAnswers(questions.get(i).questionId);
                        for (int j = 0; j < ansList.size(); j++) {
                            if (!questions.get(i).getAnswers().get(0).equalsIgnoreCase("null") && questions.get(i).getAnswers().get(0).equals(ansList.get(j).getTitle())) {
                                total = total + ansList.get(j).getWeightage();
                                parentExist = true;
                            }
                        }
                    }

                }

            }
            // With no answer rows of its own, the header gets "Yes" when the total reaches its
            // threshold weightage and "No" otherwise. Ids and scores stay null because there is no
            // row to match.
            if (answers.size() <= 0 || answers == null) {

                questions.get(position).setAnswers((ArrayList<String>) null);
                String surveryAns = "";
                if (total >= questions.get(position).getThresholdWeightage()) {
                    surveryAns = "Yes";
                } else {
                    surveryAns = "No";
                }
                surveyAnswer = surveryAns;
                list.add(surveryAns);
                questions.get(position).setAnswers(list);
                for (int i = 0; i < answers.size(); i++) {
                    if (answers.get(i).getTitle().equals(surveyAnswer)) {
                        AnswerId.add(answers.get(i).getAnswerId());
                        questions.get(position).setAnswerIds(AnswerId);
                        AnswerScore.add(answers.get(i).getScore());
                        questions.get(position).setAnswerScores(AnswerScore);

                    }
                }
            } else {
                // The header stays unanswered when no child answer matched. Otherwise the first
                // row whose weightage is at most the total wins: rows weighted 10, 5 and 0 with a
                // total of 7 pick the row weighted 5.
                if (parentExist) {
                    for (int i = 0; i < answers.size(); i++) {

                        if (total >= answers.get(i).getWeightage()) {

                            questions.get(position).setAnswers((ArrayList<String>) null);
                            questions.get(position).setAnswerIds((ArrayList<Integer>) null);
                            questions.get(position).setAnswerScores((ArrayList<Float>) null);
                            surveyAnswer = answers.get(i).getTitle();
                            list.add(surveyAnswer);
                            questions.get(position).setAnswers(list);
                            AnswerId.add(answers.get(i).getAnswerId());
                            questions.get(position).setAnswerIds(AnswerId);
                            AnswerScore.add(answers.get(i).getScore());
                            questions.get(position).setAnswerScores(AnswerScore);
                            break;
                        }
                    }
                }

            }
            holder.answerText.setText(surveyAnswer);
        } catch (Exception e) {
            FileLogger.logException("setHeaderQuestion", e, Survey.class.getSimpleName());
        }
    }
    /**
     * One answer row of a question: id, title, type, score used in prospect totals, and weightage
     * used by header questions.
     */
    public class SurveyAnswer implements Comparable<SurveyAnswer> {

        public int answerId;
        public int answerType;
        public float score;
        public int weightage;
        public String title = "";

        public int getAnswerId() {
            return answerId;
        }

        public String getTitle() {
            return title;
        }

        public int getAnswerType() {
            return answerType;
        }

        public float getScore() {
            return score;
        }

        public int getWeightage() {
            return weightage;
        }

        public void setAnswerId(int answerId) {
            this.answerId = answerId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAnswerType(int answerType) {
            this.answerType = answerType;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setWeightage(int weightage) {
            this.weightage = weightage;
        }

        // Sorts by weightage, highest first
        @Override
        public int compareTo(SurveyAnswer another) {
            // Weightages 10 and 5 compare as 5 - 10 = -5, so the row weighted 10 sorts first.
            return another.getWeightage() - this.weightage;
        }
    }
    /**
     * Opens a single-choice list of the question's answer titles. The title, id and score at the
     * chosen index are stored together.
     */
    public final void showSingleChoiceDialog(final int index, final ArrayList<SurveyData> surveyQuestion, final GroupHolder holder) {
        String[] choiceItems;
        ArrayList<SurveyAnswer> answers = loadSurveyAnswers(surveyQuestion.get(index).questionId);
        final ArrayList<String> list = new ArrayList<String>();
        final ArrayList<Integer> AnswerId = new ArrayList<Integer>();
        final ArrayList<Float> AnswerScore = new ArrayList<Float>();
        for (SurveyAnswer item : answers) {
            AnswerId.add(item.getAnswerId());
            list.add(item.getTitle());
            AnswerScore.add(item.getScore());
        }
        choiceItems = new String[list.size()];
        choiceItems = list.toArray(choiceItems);
        int checked = -1;
        // The row's answer view is looked up by the id that getGroupView assigned.
        final TextView answerView = (TextView) findViewById(index + 1000);
        if (surveyQuestion.get(index).getAnswerIds() != null) {
            // The pre-selection is found by stored answer id, so it survives a title that has
            // since changed text.
            checked = AnswerId.indexOf(surveyQuestion.get(index).getAnswerIds().get(0));
            answerView.setText(surveyQuestion.get(index).getAnswers().get(0));
        }

        // The stored title is matched back to its row so ids and scores agree with it.
        if (surveyQuestion.get(index).getAnswers() != null) {
            answerView.setText(surveyQuestion.get(index).getAnswers().get(0));
            for (int i = 0; i < answers.size(); i++) {
                if (answers.get(i).getTitle().equals(surveyQuestion.get(index).getAnswers().get(0))) {
                    ArrayList<String> list1 = new ArrayList<String>();
                    list1.add(answers.get(i).getTitle());
                    surveyQuestion.get(index).setAnswers(list1);
                    ArrayList<Integer> AnswerId1 = new ArrayList<Integer>();
                    AnswerId1.add(answers.get(i).getAnswerId());
                    surveyQuestion.get(index).setAnswerIds(AnswerId1);
                    ArrayList<Float> AnswerScore1 = new ArrayList<Float>();
                    AnswerScore1.add(answers.get(i).getScore());
                    surveyQuestion.get(index).setAnswerScores(AnswerScore1);
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(choiceItems, checked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int wh) {
                        try {
                            AppUtils.hideKeyboard(Survey.this);
                            ArrayList<String> list1 = new ArrayList<String>();
                            // The three lists were built in one loop, so the same index gives the
                            // matching title, id and score.
                            list1.add(list.get(wh));
                            surveyQuestion.get(index).setAnswers(list1);

                            ArrayList<Integer> AnswerId1 = new ArrayList<Integer>();
                            AnswerId1.add(AnswerId.get(wh));
                            surveyQuestion.get(index).setAnswerIds(AnswerId1);
                            ArrayList<Float> AnswerScore1 = new ArrayList<Float>();
                            AnswerScore1.add(AnswerScore.get(wh));
                            surveyQuestion.get(index).setAnswerScores(AnswerScore1);
                            dataChanged = true;
                            if (surveyQuestion.get(index).getAnswers() != null) {
                                answerView.setText(surveyQuestion.get(index).getAnswers().get(0));
                            }
                            updateBranchEnabled();
                            adapter.notifyDataSetChanged();
                            dialog.cancel();
                        } catch (Exception e) {
                            FileLogger.logException("onClick", e, getClass().getSimpleName());
                        }

                    }

                });
        builder.show();
    }
    /**
     * Shows a message with one OK button; the validation and save paths use it.
     */
    public final void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))
                .setMessage(message)
                .setPositiveButton(getString(R.string.Msg_Ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();

    }
    /**
     * When location flag 510 is not 1, the header's title column gets zero weight. loadSurveyData
     * uses the same flag to decide whether questions are numbered.
     */
    public final void adjustTitleLayout(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView textViewTitle = (TextView)findViewById(R.id.lstTitleText1);
        if(LocationConfig.getFlag510()!=1){
            LinearLayout.LayoutParams lprams = (LinearLayout.LayoutParams) textViewTitle.getLayoutParams();
            lprams.weight = 0.0f;
            textViewTitle.setLayoutParams(lprams);
        }
    }

    /**
     * Starts the scanner with request code 1, which onActivityResult handles, using a fade
     * transition.
     */
    public final void launchBarcodeScanner() {

        Intent appIntent = new Intent(this, ContinuousCaptureActivity.class);
        appIntent.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
        startActivityForResult(appIntent, 1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


    }

    /**
     * Handles scanner results (request 1) and photo results (request 100). In both cases the
     * result is stored as the answer of selectedPosition, then branching and the list are
     * refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // Applies the app language again after returning from the other activity.
            AppUtils.setLanguage(this);
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    dataChanged = true;

                    String contents = intent.getStringExtra("SCAN_RESULT");
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(contents);
                    // The scanned text becomes the whole answer at the row the scan was started
                    // from.
                    questions.get(selectedPosition).setAnswers(list);
                    updateBranchEnabled();
                    adapter.notifyDataSetChanged();

                } else if (resultCode == RESULT_CANCELED) {
                    Toast toast = Toast.makeText(this,
                            getString(R.string.Msg_SacnnedFailed),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                switch (requestCode) {
                    case 100:
                        if (resultCode == RESULT_OK) {
                            dataChanged = true;
                            // The file name is rebuilt from the pending ids and must match what
                            // captureImage or createCaptureImageUri produced.
                            File fileDir = getExternalFilesDir("/" + "SURVEY" + "/");
                            if (!fileDir.exists()) {
                                fileDir.mkdirs();
                            }

                            String imageNewPath = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" + CustomerData.getCustomerId() + "_" + pendingSurveyId + "_" + pendingQuestionId + ".jpg";

                            if (getIntent().getStringExtra(Survey.callingClassExtra) != null && getIntent().getStringExtra(Survey.callingClassExtra).equals("Prospect")) {
                                imageNewPath = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" + getIntent().getStringExtra(Survey.prospectIdExtra) + "_" + pendingSurveyId + "_" + pendingQuestionId + ".jpg";
                            }

                            File file = new File(fileDir.getPath(), imageNewPath);
                            // If the camera reported success but no file exists, nothing is
                            // stored.
                            if (!file.exists()) {
                                return;
                            }
                            // The absolute path is stored, and bindImageQuestion later checks it
                            // for ".jpg".
                            String filePath = fileDir.getPath() + "/" + imageNewPath;
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(filePath);
                            questions.get(selectedPosition).setAnswers(list);
                            updateBranchEnabled();
                            adapter.notifyDataSetChanged();

                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("onActivityResult by Scanner", e, Survey.class.getSimpleName());
        }
    }

    /**
     * Sets the layout and toolbar, applies the prefill option and loads the questions. If another
     * instance is already loaded, the activity finishes instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prospect callers get a cancelled result unless a save later replaces it.
        if (getIntent().getStringExtra(Survey.callingClassExtra) != null && getIntent().getStringExtra(Survey.callingClassExtra).equals("Prospect")) {
            AppUtils.clearDestroyedActivity(this, "Survey - onDestroy");
            //Set result as cancel by default
            this.setResult(RESULT_CANCELED);
        }
        boolean isActivityInMemory = AppUtils.checkActivityLoaded(this);
        if (isActivityInMemory) {
            finish();
        } else {
            setContentView(R.layout.survey_layout);


            int[] items = new int[1];
            items[0] = R.id.item_next;

            // The toolbar's next item reaches saveResponse through handleCustomMenuItem.
            setupToolbars(true, true, true, false, false, items, new int[0], getString(R.string.AdvList_Survey));

            adjustTitleLayout();
            // Prefill must be decided before loadSurveyData reads the stored responses; it also
            // counts as a change so saving is allowed.
            if (getIntent().getBooleanExtra(prefillExtra, false)) {
                dataChanged = true;
                prefillAnswers = true;
            }
            loadSurveyData();
        }
    }
    /***
     * Prompts for confirmation if the user tries to go back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 keeps a held Back key from stacking dialogs. Each dialog button
        // disables itself on click to block a second tap. Volume keys start the scanner when the
        // last tapped row is a barcode row. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {


            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_DoUWantGoBack))
                    .setPositiveButton(getString(R.string.Msg_Yes),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileLogger.writeTaggedLog("Go Back - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                    setResult(RESULT_CANCELED);

                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.Msg_No),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileLogger.writeTaggedLog("Go Back - No clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                    ((AlertDialog) dialog).getButton(
                                            AlertDialog.BUTTON_NEGATIVE).setEnabled(
                                            false);
                                    dialog.dismiss();
                                }
                            }).show();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (selectedPosition >= 0 && questions.get(selectedPosition).questionType == 7) {
                launchBarcodeScanner();
            }
            return true;
        }
        return false;

    }

    /**
     * Request code 2 is the camera permission request from bindImageQuestion; granting it resumes
     * the capture for selectedPosition.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (grantResults.length > 0) {
                switch (requestCode) {
                    case 2:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            captureImage(selectedPosition);
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onRequestPermissionsResult", ex, Survey.class.getName());
        }
    }

    /**
     * The language is re-applied each time the screen comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            AppUtils.setLanguage(this);
        } catch (Exception e) {
            FileLogger.logException("onResume", e, Survey.class.getSimpleName());
        }
    }
    /**
     * Returning true marks the next item as handled; other items return false.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            saveResponse();
            return true;
        } else return false;
    }
    @Override
    public void onDestroy() {
        // Clears the record that checkActivityLoaded consults, so a later launch is not finished
        // at once.
        AppUtils.clearDestroyedActivity(this, "Survey - onDestroy");
        super.onDestroy();
    }
    /**
     * Loads the recommendation threshold and question rows, builds SurveyData objects with
     * numbering and initial disabled flags, then creates the adapter and installs the expand,
     * collapse and click listeners. Nothing is shown if the cursor is null.
     */
    public final void loadSurveyData() {

        ArrayList<SurveyData> surveyQuestions = new ArrayList<SurveyData>();
        int questCnt = 0;
        try {
            SurveyDao dao = new SurveyDao(this);
            dao.setSurveyId(getIntent().getIntExtra(surveyIdExtra, 0));
            recommendThreshold = dao
                    .getRecommendScore(getIntent().getIntExtra(surveyIdExtra, 0));
            Cursor cursor = dao.getSurveyQuestions();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int parentQuestionNo = 0;
                    int childQuestionNo = 1;
                    do {
                        SurveyData data = new SurveyData();
                        data.surveyId = cursor.getInt(cursor.getColumnIndex("SurveyID"));
                        data.questionId = cursor.getInt(cursor.getColumnIndex("QuestionID"));
                        data.questionTitle = cursor.getString(cursor
                                .getColumnIndex("QuestionTitle"));
                        data.questionType = cursor.getInt(cursor.getColumnIndex("QuestionType"));
                        data.displayType = cursor.getInt(cursor.getColumnIndex("DisplayType"));
                        data.minVal = cursor.getInt(cursor.getColumnIndex("MinVal"));
                        data.maxVal = cursor.getInt(cursor.getColumnIndex("MaxVal"));
                        data.responseLength = cursor.getInt(cursor.getColumnIndex("ResponseLength"));
                        data.allowDecimal = cursor.getInt(cursor.getColumnIndex("AllowDecimal"));
                        data.questionSequence = cursor.getInt(cursor.getColumnIndex("QuestionSequence"));
                        data.pageNo = cursor.getInt(cursor.getColumnIndex("PageNo"));
                        data.parentQuestionId = cursor.getInt(cursor
                                .getColumnIndex("ParentQuestionID"));
                        data.thresholdWeightage = cursor.getInt(cursor
                                .getColumnIndex("ThresholdWeightage"));
                        data.answerMandatory = cursor.getInt(cursor.getColumnIndex("AnswerMandatory"));
                        data.questionRules = cursor.getString(cursor.getColumnIndex("QuestionRules"));
                        data.answersRules = cursor.getString(cursor.getColumnIndex("AnswersRules"));
                        data.questionCode = cursor.getString(cursor.getColumnIndex("QuestionCode"));
                        data.enableRemarks = cursor.getInt(cursor.getColumnIndex("EnableRemarks"));
                        if (prefillAnswers) {
                            ArrayList<String> ansList = new ArrayList<String>();
                            // Each prefilled question gets a one-entry list holding the stored
                            // response.
                            ansList.add(dao.getSurveyResponse(data.questionId, data.surveyId));
                            data.setAnswers(ansList);
                        }
                        // With flag 510 set, top-level questions are numbered 1, 2, ... and
                        // children get "parent.child". Rows P, C, C, P2 become 1, 1.1, 1.2 and 2.
                        // A child whose parent appears later in the cursor gets no sub-number.
                        if (LocationConfig.getFlag510() == 1) {
                            if (data.parentQuestionId != 0) {
                                for (int n = 0; n < surveyQuestions.size(); n++) {
                                    SurveyData parentQ = surveyQuestions.get(n);
                                    if (parentQ.questionId == data.parentQuestionId) {
                                        data.subQuestionNo = parentQ.questionNo + "." + String.valueOf(childQuestionNo);
                                        childQuestionNo++;
                                        break;
                                    }
                                }
                            } else {
                                // The child counter restarts at each top-level question.
                                parentQuestionNo++;
                                data.questionNo = parentQuestionNo;
                                //New question - reset child hierarchy
                                childQuestionNo = 1;
                            }
                        } else {
                            data.questionNo = 0;
                            data.subQuestionNo = "";
                        }
                        // Rule-bearing questions start disabled until updateBranchEnabled finds
                        // their rule satisfied.
                        if (data.questionRules != null && data.questionRules.length() > 0) {
                            data.setDisabled(true);
                        }
                        surveyQuestions.add(data);
                        questCnt++;
                    } while (cursor.moveToNext());
                }
                cursor.close();

                expandableList = (ExpandableListView) findViewById(R.id.expandableList);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;

                // Places the expand indicator between 20dp and 2dp from the right edge of the
                // screen.
                expandableList.setIndicatorBounds(width - dpToPx(20.0f), width - dpToPx(2.0f));
                SurveyExpandableAdapter expandableAdapter = new SurveyExpandableAdapter(
                        questCnt, surveyQuestions, 1);

                adapter = expandableAdapter;
                expandableList.setAdapter(expandableAdapter);

                // Only one group stays expanded at a time
                expandableList
                        .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                            @Override
                            public void onGroupExpand(int groupPosition) {

                                // Expanding a second group collapses the first; the collapse
                                // listener then recomputes branching.
                                if (selectedGroup != -1) {
                                    if (groupPosition != selectedGroup) {
                                        AppUtils.hideKeyboard(Survey.this);
                                        expandableList.collapseGroup(selectedGroup);
                                    }
                                }
                                selectedGroup = groupPosition;


                            }
                        });

                expandableList
                        .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                            @Override
                            public void onGroupCollapse(int groupPosition) {
                                // Collapsing a group re-runs branching, so values typed into its
                                // editor take effect on dependent rows.
                                updateBranchEnabled();
                                adapter.notifyDataSetChanged();

                            }
                        });
                expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView g, View v, int id,
                                                long index) {
                        // false lets the group expand
                        return false;
                    }
                });

            }
        } catch (Exception e) {
            FileLogger.logException("loadSurveyData", e, Survey.class.getSimpleName());
        }

    }

}
