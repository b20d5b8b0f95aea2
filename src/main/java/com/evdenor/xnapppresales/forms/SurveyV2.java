/*
 * Runs the survey screen: it loads the questions of one survey into a list, opens an answer screen
 * or the camera for a tapped question, and saves the responses when the next menu item is pressed.
 * The surveyDatas list is the shared state. Answer screens send back an updated copy through
 * onActivityResult, which replaces it. The camera result stores a photo path as the current
 * question's response. On save, the values are validated first, then updateBranchEnabled
 * recomputes which branch questions are hidden, and then SurveyDao writes the list. What happens
 * after the save depends on the calling-class extra: Prospect, PerfectStore or any other caller.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.DebouncedItemClickListener;
import app.adapter.SurveyQuestionAdapter;
import app.data.CustomerData;
import app.data.DbCstOpControl;
import app.data.RouteControlDao;
import app.data.SurveyDao;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.SurveyLoader;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;

public class SurveyV2 extends XnappBaseActivity {
	/**
	 * Names of the intent extras this screen reads. The preset key's value, as it stands, is the
	 * extra name that onCreate and saveResponse look up.
	 */
	public static String SURVEY_TYPE_KEY = "surveyType",
			PROSPECT_ID_KEY = "prospectId",
			CALLING_CLASS_KEY = "callingClass",
			PRESET_FLAG_KEY = "false", SURVEY_ID_KEY = "surveyId";
	
	/**
	 * Working list of questions and their responses, shared by the list adapter, the branch
	 * checks, validation and saving. onQuestionClicked replaces it with a cloned list each time.
	 */
	public ArrayList<SurveyData> surveyDatas;
	
	public ListView listView;
	/**
	 * imageQuestionId and imageSeq are set when the camera is launched and read back in
	 * onActivityResult to rebuild the same file name. currentPosition is the tapped row that a
	 * camera or permission result applies to.
	 */
	public int imageQuestionId, imageSeq, currentPosition, surveyType;
	public SurveyQuestionAdapter adapter;
	/**
	 * canSave gates saving for Prospect and PerfectStore callers and becomes true only through the
	 * preset extra or a successful photo. readOnly is passed to SurveyLoader.
	 */
	public boolean canSave = false, readOnly = false;
	/**
	 * recommendThreshold is loaded per survey; totalScore accumulates question scores for survey
	 * type 5 and is compared against it.
	 */
	public float recommendThreshold = 0, totalScore = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For a Prospect caller the result is preset to cancelled, so leaving without saving
		// reports RESULT_CANCELED; only a successful save changes it to RESULT_OK.
		if (getIntent().getStringExtra(CALLING_CLASS_KEY) != null &&
				getIntent().getStringExtra(CALLING_CLASS_KEY).equals("Prospect")) {
			AppUtils.clearDestroyedActivity(this, "Survey - onDestroy");
			setResult(RESULT_CANCELED);
		}
		// When AppUtils reports this activity as already loaded, the new instance closes before
		// any layout or data work.
		if (AppUtils.checkActivityLoaded(this)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_survey_v2);
		setupToolbars(true, true, true, false, false, new int[] {R.id.item_next}, new int[] {}, getString(R.string.AdvList_Survey));
		// A preset survey starts both savable and read-only, so the photo step is not needed
		// before a Prospect or PerfectStore save.
		if (getIntent().getBooleanExtra(PRESET_FLAG_KEY, false)) {
			canSave = true;
			readOnly = true;
		}
		loadSurveyQuestions();
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		// The next item is the only path to saveResponse.
		case R.id.item_next:
			saveResponse();
			return true;
		default:
			return false;
		}
	}

	public final void loadSurveyQuestions() {
		try {
			surveyType = getIntent().getIntExtra(SURVEY_TYPE_KEY, 0);
			listView = (ListView)findViewById(R.id.lvSurveyQuestions);
			// The recommend threshold and the question list are both looked up by the same survey
			// id extra, which defaults to 0 when it is absent.
			recommendThreshold = new SurveyDao(this).getRecommendScore(getIntent().getIntExtra(SURVEY_ID_KEY, 0));
			SurveyLoader surveyLoader = new SurveyLoader(this);
			surveyDatas = surveyLoader.loadSurveyQuestions(readOnly, getIntent().getIntExtra(SURVEY_ID_KEY, 0));

			adapter = new SurveyQuestionAdapter(this, surveyDatas);
			listView.setAdapter(adapter);
			// A debounced listener is used so that quick repeated taps do not open several answer
			// screens for one row.
			listView.setOnItemClickListener(new DebouncedItemClickListener() {
				@Override
				public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
						onQuestionClicked(position, surveyDatas);
				}
			});
		} catch (Exception ex) {
			// Any failure while loading is only logged, so the screen can stay up with no adapter
			// or list.
			FileLogger.logException("loadSurveyQuestions", ex, SurveyV2.class.getSimpleName());
		}
	}
	
	public final void onQuestionClicked(int position, ArrayList<SurveyData> tempSurveyData) {
		try {
			currentPosition = position;
			// ArrayList.clone copies the list but shares the SurveyData objects, so changes made
			// to an item are seen through both lists. The list sent back by an answer screen
			// becomes the working list here.
			surveyDatas = (ArrayList<SurveyData>)tempSurveyData.clone();
			
			// A position past the end, for example 5 in a list of 5, opens nothing.
			if (surveyDatas.size() < (position + 1)) {
				return;
			}
			int finalAnswerType = -1;
			// For answer type 1 the first stored answer's type is passed on to the answer screen.
			// If the question has no answers, get(0) throws, the empty catch swallows it, and -1
			// is sent instead.
			if (surveyDatas.get(position).answerType == 1) {
				try {
					finalAnswerType = loadSurveyAnswers(surveyDatas.get(position).questionId).get(0).getAnswerType();
				} catch (Exception ex) {
				}
			}
			// A row opens when it is visible, or when it is hidden but already holds a first
			// response other than the text "null".
			if (!surveyDatas.get(position).isHidden() || (surveyDatas.get(position).getResponses() != null &&
					!surveyDatas.get(position).getResponses().get(0).equalsIgnoreCase("null") &&
					surveyDatas.get(position).isHidden())) {
				Intent i;
				if (surveyDatas.get(position).answerType == 6 || surveyDatas.get(position).answerType == 4) {
					if (surveyDatas.get(position).answerType == 6) {
						i = new Intent(this, SurveyAnswerActivity.class);
						i.putExtra("QuestionNumer", position + 1);
						i.putExtra("SurveyDatas", surveyDatas);
						i.putExtra("SurveyID", getIntent().getIntExtra(SURVEY_ID_KEY, 0));
						startActivityForResult(i, 2);
					} else {
						// Answer type 4 only reads the type; no screen is opened for it.
						int answerType = surveyDatas.get(position).answerType;
					}
				} else if (surveyDatas.get(position).answerType == 1) {
					i = new Intent(this, SurveyAnswerActivity.class);
					i.putExtra("SurveyID", getIntent().getIntExtra(SURVEY_ID_KEY, 0));
					i.putExtra("QuestionNumer", position + 1);
					i.putExtra("finalAnswerType", finalAnswerType);
					i.putExtra("SurveyDatas", surveyDatas);
					// Each answer type uses its own request code: 2 for type 6, 4 for type 1 and 1
					// for types 2 and 5. Any result other than 100 that comes back with data is
					// routed back into this method.
					startActivityForResult(i, 4);
				} else if (surveyDatas.get(position).answerType == 2 || surveyDatas.get(position).answerType == 5) {
					SurveyData currentSurveyData = surveyDatas.get(position);
					// The first response is passed on as the preselected item only when the
					// question is visible; hidden questions open with an empty string.
					currentSurveyData.initResponses();
					String arrResponseItem = "";
					if (!currentSurveyData.isHidden()) {
						ArrayList<String> list = currentSurveyData.getResponses();
						if (list != null) {
							arrResponseItem = list.get(0);
						}
					}
					i = new Intent(this, SurveyAnswerActivity.class);
					i.putExtra("QuestionNumer", position + 1);
					i.putExtra("arrResponseItem", arrResponseItem);
					i.putExtra("SurveyDatas", surveyDatas);
					startActivityForResult(i, 1);
				} else if (surveyDatas.get(position).answerType == 8) {
					// Request code 2 matches the one onRequestPermissionsResult checks. There the
					// camera is launched for currentPosition, which was saved above.
					if (CommonMethodsV2.isPermissionGranted(this, new String[]{Manifest.permission.CAMERA}, 2)) {
						launchCamera(position);
					}
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("listItemClick", ex, SurveyV2.class.getSimpleName());
		}
	}

	/**
	 * Evaluates a branch condition whose question codes are split on "|". Groups containing "^" or
	 * "~" go to the OR or AND evaluators, which unhide data themselves when they succeed. A plain
	 * code unhides data when any response of that question equals the branch answer exactly. Lone
	 * "~" or "^" tokens choose how the per-group results are combined, and the last such token
	 * wins. The method returns true only from that combination step.
	 */
	public final boolean isBarBranchEnabled(SurveyData data) {
		boolean isORBranchEnabled = false, isANDBranchEnabled = false;
		String strResult = "";
		try {
			String[] splite = AppUtils.splitTrimmed(data.getBranchQuestion(), "|");
			boolean[] ORBranchedGroup = new boolean[splite.length];
			// evaluate each branch group; a lone "~" or "^" tells how the groups are combined
			for (int k = 0; k < splite.length; k++) {
				// Tokens of length one that are not operators are skipped along with the
				// operators, so single-character codes are never evaluated.
				if (splite[k].length() > 1 && !splite[k].equals("~") && !splite[k].equals("^")) {
					if (splite[k].contains("^")) {
						isORBranchEnabled = isORBranchEnabled(data, splite[k]);
						ORBranchedGroup[k] = isORBranchEnabled;
					} else if (splite[k].contains("~")) {
						isANDBranchEnabled = isANDBranchEnabled(data, splite[k]);
						ORBranchedGroup[k] = isANDBranchEnabled;
					} else {
						// Plain-code groups unhide data directly and leave their slot in
						// ORBranchedGroup false.
						for (int i = 0; i < surveyDatas.size(); i++) {
							if (splite[k].equals(surveyDatas.get(i).getQuestionCode())) {
								SurveyData matchingData = surveyDatas.get(i);
								ArrayList<String> responseList;
								if (matchingData.getResponses() != null) {
									responseList = matchingData.getResponses();
									for (int j = 0; j < responseList.size(); j++) {
										String tempString = responseList.get(j);
										if (tempString != null && tempString.length() > 0) {
											if (tempString.equals(data.getBranchAnswer())) {
												data.setHidden(false);
												break;
											}
										}
									}
								}
								break;
							}
						}
					}
				} else {
					if (splite[k].length() == 1 && splite[k].equals("~")) {
						strResult = "~";
					} else if (splite[k].length() == 1 && splite[k].equals("^")) {
						strResult = "^";
					}
				}
			}
			// With "~", every slot of ORBranchedGroup must be true; with "^", one true slot is
			// enough. If no operator token was seen, the method returns false even when a group
			// above unhid data.
			if (strResult.equals("~")) {
				boolean isTrue = true;
				for (boolean element : ORBranchedGroup) {
					if (!element) {
						isTrue = false;
						break;
					}
				}
				if (isTrue) {
					data.setHidden(false);
					return true;
				}
			} else if (strResult.equals("^")) {
				boolean isTrue = false;
				for (int i = 0; i < ORBranchedGroup.length; i++) {
					if (ORBranchedGroup[i] == true) {
						isTrue = true;
						break;
					}
				}
				if (isTrue) {
					data.setHidden(false);
					return true;
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("getBarBranchQuestionEnabled", ex, SurveyV2.class.getSimpleName());
		}
		return false;
	}

	/**
	 * Unhides data when at least one of the "^"-separated question codes is satisfied. A branch
	 * answer such as "Yes|No" is split so that the code at index i is tested against the answer at
	 * index i. A branch answer of exactly "|" means any non-empty response qualifies for every
	 * code. A branch answer without "|" is kept only at index 0, so later codes need just any
	 * response. For example, codes "Q1^Q2" with answer "Yes|No" pass when Q1 has "yes" or Q2 has
	 * "NO".
	 */
	public final boolean isORBranchEnabled(SurveyData data, String questionTitle) {
		try {
			String[] split = AppUtils.splitTrimmed(questionTitle, "^");
			String[] commonResponse = new String[split.length];
			if (data.getBranchAnswer() != null) {
				if (data.getBranchAnswer().contains("|") && data.getBranchAnswer().length() > 1) {
					commonResponse = AppUtils.splitTrimmed(data.getBranchAnswer(), "|");
				} else if (data.getBranchAnswer().contains("|") && data.getBranchAnswer().length() == 1) {
					commonResponse = null;
				} else {
					commonResponse[0] = data.getBranchAnswer();
				}
			} else {
				commonResponse = null;
			}

			boolean[] isQuestionChecked = new boolean[split.length];
			for (int i = 0; i < split.length; i++) {
				for (int k = 0; k < surveyDatas.size(); k++) {
					// Only the first question whose code matches is used, because the inner loop
					// breaks after it. A code with no matching question stays unchecked.
					if (split[i].equals(surveyDatas.get(k).getQuestionCode())) {
						SurveyData matchingData = surveyDatas.get(k);
						if (commonResponse != null && commonResponse[i] != null &&
								!commonResponse[i].equals("")) {
							// A per-code answer can itself hold several options: "^" means any of
							// them and "~" means all of them. Otherwise it is compared with each
							// response ignoring case.
							if (commonResponse[i].contains("^")) {
								if (isAnswersWithOR(commonResponse[i], matchingData.getResponses())) {
									isQuestionChecked[i] = true;
								}
							} else if (commonResponse[i].contains("~")) {
								if (isAnswersWithAND(commonResponse[i], matchingData.getResponses())) {
									isQuestionChecked[i] = true;
								}
							} else {
								ArrayList<String> responseList;
								if (matchingData.getResponses() != null) {
									responseList = matchingData.getResponses();
									for (int l = 0; l < responseList.size(); l++) {
										String tempString = responseList.get(l);
										if (tempString != null && tempString.length() > 0) {
											if (tempString.equalsIgnoreCase(commonResponse[i])) {
												isQuestionChecked[i] = true;
												break;
											}
										}
									}
								}
							}
						} else {
							ArrayList<String> responseList;
							if (matchingData.getResponses() != null) {
								responseList = matchingData.getResponses();
								for (int l = 0; l < responseList.size(); l++) {
									String tempString = responseList.get(l);
									if (tempString != null && !tempString.equals("")) {
										isQuestionChecked[i] = true;
										break;
									}
								}
							}
						}
						break;
					}
				}
			}
			// Both forms of the branch answer reach the same rule here: at least one code must be
			// checked.
			if (data.getBranchAnswer().contains("|") && data.getBranchAnswer().length() > 1) {
				boolean isTrue = false;
				for (boolean element : isQuestionChecked) {
					if (element) {
						isTrue = true;
						break;
					}
				}
				if (!isTrue) {
					return false;
				}
			} else {
				// Otherwise at least one code must be checked, using the per-code results above.
				boolean hasAns = false;
				for (boolean element : isQuestionChecked) {
					if (element) {
						hasAns = true;
						break;
					}
				}
				if (!hasAns) {
					return false;
				}
			}
			data.setHidden(false);
			return true;
		} catch (Exception ex) {
			FileLogger.logException("getORBranchQuestionEnabled", ex, SurveyV2.class.getSimpleName());
		}
		return false;
	}

	/**
	 * Same parsing as isORBranchEnabled, but every "~"-separated code must be satisfied before
	 * data is unhidden. For example, codes "Q1~Q2" with answer "Yes|No" pass only when Q1 has
	 * "yes" and Q2 has "no". With answer "|", both questions just need some non-empty response.
	 */
	public final boolean isANDBranchEnabled(SurveyData data, String questionTitle) {
		try {
			String[] split = AppUtils.splitTrimmed(questionTitle, "~");
			String[] commonResponse = new String[split.length];
			if (data.getBranchAnswer() != null) {
				if (data.getBranchAnswer().contains("|") && data.getBranchAnswer().length() > 1) {
					commonResponse = AppUtils.splitTrimmed(data.getBranchAnswer(), "|");
				} else if (data.getBranchAnswer().contains("|") && data.getBranchAnswer().length() == 1) {
					commonResponse = null;
				} else {
					commonResponse[0] = data.getBranchAnswer();
				}
			} else {
				commonResponse = null;
			}

			boolean[] isQuestionChecked = new boolean[split.length];
			for (int i = 0; i < split.length; i++) {
				for (int k = 0; k < surveyDatas.size(); k++) {
					if (split[i].equals(surveyDatas.get(k).getQuestionCode())) {
						SurveyData matchingData = surveyDatas.get(k);
						if (commonResponse != null && commonResponse[i] != null &&
								!commonResponse[i].equals("")) {
							if (commonResponse[i].contains("^")) {
								if (isAnswersWithOR(commonResponse[i], matchingData.getResponses())) {
									isQuestionChecked[i] = true;
								}
							} else if (commonResponse[i].contains("~")) {
								if (isAnswersWithAND(commonResponse[i], matchingData.getResponses())) {
									isQuestionChecked[i] = true;
								}
							} else {
								ArrayList<String> responseList;
								if (matchingData.getResponses() != null) {
									responseList = matchingData.getResponses();
									for (int l = 0; l < responseList.size(); l++) {
										String tempString = responseList.get(l);
										if (tempString != null && tempString.length() > 0) {
											if (tempString.equalsIgnoreCase(commonResponse[i])) {
												isQuestionChecked[i] = true;
												break;
											}
										}
									}
								}
							}
						} else {
							ArrayList<String> responseList;
							if (matchingData.getResponses() != null) {
								responseList = matchingData.getResponses();
								for (int l = 0; l < responseList.size(); l++) {
									String tempString = responseList.get(l);
									if (tempString != null && !tempString.equals("")) {
										isQuestionChecked[i] = true;
										break;
									}
								}
							}
						}
						break;
					}
				}
			}
			// Both forms of the branch answer require every entry in isQuestionChecked to be true;
			// one miss returns false and leaves data as it was.
			if (data.getBranchAnswer().contains("|") && data.getBranchAnswer().length() > 1) {
				boolean isTrue = true;
				for (boolean element : isQuestionChecked) {
					if (!element) {
						isTrue = false;
						break;
					}
				}
				if (!isTrue) {
					return false;
				}
			} else {
				boolean hasAns = true;
				for (boolean element : isQuestionChecked) {
					if (!element) {
						hasAns = false;
						break;
					}
				}
				if (!hasAns) {
					return false;
				}
			}
			data.setHidden(false);
			return true;
		} catch (Exception ex) {
			FileLogger.logException("getANDBranchQuestionEnabled", ex, SurveyV2.class.getSimpleName());
		}
		return false;
	}

	/**
	 * Splits the answer on "^" and returns true once any option equals any non-empty response,
	 * ignoring case. For example, "A^B" against ["b"] gives true, and a null response list gives
	 * false.
	 */
	public final boolean isAnswersWithOR(String answer, ArrayList<String> arResponse) {
		try {
			String[] split = AppUtils.splitTrimmed(answer, "^");
			boolean[] isOptionChecked = new boolean[split.length];
			for (int i = 0; i < split.length; i++) {
				if (arResponse != null) {
					for (int j = 0; j < arResponse.size(); j++) {
						if (arResponse.get(j) != null && arResponse.get(j).length() > 0) {
							if (split[i].equalsIgnoreCase(arResponse.get(j))) {
								isOptionChecked[i] = true;
								break;
							}
						}
					}
				}
				// Matching stops at the first option found, since one is enough.
				if (isOptionChecked[i]) {
					break;
				}
			}
			for (int i = 0; i < isOptionChecked.length; i++) {
				if (isOptionChecked[i]) {
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			FileLogger.logException("getAnswersWithOR", ex, SurveyV2.class.getSimpleName());
		}
		return false;
	}

	/**
	 * Splits the answer on "~" and returns true only when every option is found among the
	 * non-empty responses, ignoring case. For example, "A~B" against ["a"] gives false, while
	 * against ["B", "a"] it gives true.
	 */
	public final boolean isAnswersWithAND(String answer, ArrayList<String> arResponse) {
		try {
			String[] split = AppUtils.splitTrimmed(answer, "~");
			boolean[] isOptionChecked = new boolean[split.length];
			for (int i = 0; i < split.length; i++) {
				if (arResponse != null) {
					for (int j = 0; j < arResponse.size(); j++) {
						if (arResponse.get(j) != null && arResponse.get(j).length() > 0) {
							if (split[i].equalsIgnoreCase(arResponse.get(j))) {
								isOptionChecked[i] = true;
								break;
							}
						}
					}
				}
			}
			for (int i = 0; i < isOptionChecked.length; i++) {
				if (!isOptionChecked[i]) {
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			FileLogger.logException("getAnswersWithAND", ex, SurveyV2.class.getSimpleName());
		}
		return false;
	}

	/**
	 * Recomputes the hidden flag of every question that has a non-empty branch question, walking
	 * the list in order. Each such question is hidden first and then unhidden only when its
	 * condition holds; every continue below leaves it hidden. Responses of hidden questions still
	 * count as sources for later conditions.
	 */
	public final void updateBranchEnabled() {
		try {
			SurveyData currentData;
			for (int i = 0; i < surveyDatas.size(); i++) {
				currentData = surveyDatas.get(i);
				if (currentData.getBranchQuestion() != null) {
					if (currentData.branchQuestion.length() > 0) {
						// hidden until its branch condition is met
						currentData.setHidden(true);
						if (currentData.getBranchAnswer() != null) {
							if (currentData.getBranchAnswer().length() > 0) {
								// The operator in the branch question chooses the evaluator: "|"
								// for grouped conditions, "^" for any code and "~" for all codes.
								// A single code is instead matched through the operator in the
								// branch answer.
								if (currentData.getBranchQuestion().contains("|")) {
									if (!isBarBranchEnabled(currentData)) {
										continue;
									}
								} else if (currentData.getBranchQuestion().contains("^")) {
									if (!isORBranchEnabled(currentData, currentData.getBranchQuestion())) {
										continue;
									}
								} else if (currentData.getBranchQuestion().contains("~")) {
									if (!isANDBranchEnabled(currentData, currentData.getBranchQuestion())) {
										continue;
									}
								} else if (currentData.getBranchAnswer().contains("^")) {
									boolean isMatched = false;
									for (int j = 0; j < surveyDatas.size(); j++) {
										if (currentData.getBranchQuestion().equals(surveyDatas.get(j).getQuestionCode())) {
											isMatched = isAnswersWithOR(currentData.getBranchAnswer(), surveyDatas.get(j).getResponses());
											break;
										}
									}
									if (!isMatched) {
										continue;
									}
								} else if (currentData.getBranchAnswer().contains("~")) {
									boolean isMatched = false;
									for (int j = 0; j < surveyDatas.size(); j++) {
										if (currentData.getBranchQuestion().equals(surveyDatas.get(j).getQuestionCode())) {
											isMatched = isAnswersWithAND(currentData.getBranchAnswer(), surveyDatas.get(j).getResponses());
											break;
										}
									}
									if (!isMatched) {
										continue;
									}
								} else {
									// For a single code and a single answer, a response must equal
									// the branch answer exactly, so the case must match too,
									// unlike the OR and AND helpers.
									boolean isMatched = false;
									for (int j = 0; j < surveyDatas.size(); j++) {
										if (currentData.getBranchQuestion().equals(surveyDatas.get(j).getQuestionCode())) {
											if (surveyDatas.get(j).getResponses() != null) {
												ArrayList<String> responseList;
												responseList = surveyDatas.get(j).getResponses();
												for (int k = 0; k < responseList.size(); k++) {
													String tempString = responseList.get(k);
													if (tempString != null && tempString.length() > 0) {
														if (tempString.equals(currentData.getBranchAnswer())) {
															isMatched = true;
															break;
														}
													}
												}
											}
											break;
										}
									}
									if (!isMatched) {
										continue;
									}
								}
							} else {
								// An empty branch answer means the referenced question only needs
								// some non-empty response. The null branch below is handled the
								// same way.
								boolean hasAns = false;
								for (int j = 0; j < surveyDatas.size(); j++) {
									if (currentData.getBranchQuestion().equals(surveyDatas.get(j).getQuestionCode())) {
										if (surveyDatas.get(j).getResponses() != null) {
											ArrayList<String> responseList;
											responseList = surveyDatas.get(j).getResponses();
											for (int k = 0; k < responseList.size(); k++) {
												String tempString = responseList.get(k);
												if (tempString != null && !tempString.equals("")) {
													hasAns = true;
													break;
												}
											}
										}
										break;
									}
								}
								if (!hasAns) {
									continue;
								}
							}
						} else {
							boolean hasAns = false;
							for (int j = 0; j < surveyDatas.size(); j++) {
								if (currentData.getBranchQuestion().equals(surveyDatas.get(j).getQuestionCode())) {
									if (surveyDatas.get(j).getResponses() != null) {
										ArrayList<String> responseList = surveyDatas.get(j).getResponses();
										for (int k = 0; k < responseList.size(); k++) {
											String tempString = responseList.get(k);
											if (tempString != null && !tempString.equals("")) {
												hasAns = true;
												break;
											}
										}
									}
									break;
								}
							}
							if (!hasAns) {
								continue;
							}
						}
						currentData.setHidden(false);
					}
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("getBranchQuestionEnabled", ex, SurveyV2.class.getSimpleName());
		}
	}

	/**
	 * Validation stops at the first failing check: range first, then mandatory answers, each shown
	 * as an alert.
	 */
	public final void saveResponse() {
		try {
			String alertMessage = buildMinMaxMessage(surveyDatas);
			if (alertMessage != null && alertMessage.length() > 0) {
				showAlert(alertMessage);
				return ;
			}
			// The mandatory check runs before updateBranchEnabled, so it reads the hidden flags as
			// they stood before this recompute.
			alertMessage = buildMandatoryMessage(surveyDatas);
			if (alertMessage != null && alertMessage.length() > 0) {
				showAlert(alertMessage);
				return ;
			}
			SurveyDao dao = new SurveyDao(this);
			updateBranchEnabled();
			if (getIntent().getStringExtra(CALLING_CLASS_KEY) != null &&
					getIntent().getStringExtra(CALLING_CLASS_KEY).equals("Prospect")) {
				// Prospect and PerfectStore saves need canSave. Without it the user is told to
				// complete the missing step, and nothing is written.
				if (canSave) {
					dao.setSurveyId(getIntent().getIntExtra(SURVEY_ID_KEY, 0));
					// A failed save returns without finishing, so the user stays on the screen
					// with the result still cancelled.
					if (!dao.saveSurveyResponses(surveyDatas, getIntent().getStringExtra(PROSPECT_ID_KEY)))
						return ;
					surveyType = getIntent().getIntExtra(SURVEY_TYPE_KEY, 0);
					// For survey type 5, the first score of each question is summed and compared
					// with the threshold. For example, scores 3 and 4 against a threshold of 6
					// give 7, which is recommended. The dialog sets the result and finishes
					// itself, so the early return skips the finish below.
					if (surveyType == 5) {
						for (int i = 0; i < surveyDatas.size(); i++) {
							if (surveyDatas.get(i).getScores() != null && surveyDatas.get(i).getScores().size() > 0) {
								totalScore += surveyDatas.get(i).getScores().get(0);
							}
						}
						String message = totalScore >= recommendThreshold ?
								getString(R.string.Msg_ProspectRecommended) : getString(R.string.Msg_ProspectNotRecommended);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(message)
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										setResult(RESULT_OK);
										finish();
									}
								});
						builder.create().show();
						return ;
					}
					setResult(RESULT_OK);
				} else {
					showAlert(getString(R.string.Msg_Survey_Alert));
					canSave = false;
					return ;
				}
			} else if (getIntent().getStringExtra(CALLING_CLASS_KEY) != null &&
					getIntent().getStringExtra(CALLING_CLASS_KEY).equals("PerfectStore")) {
				if (canSave) {
					dao.setSurveyId(getIntent().getIntExtra(SURVEY_ID_KEY, 0));
					if (!dao.saveSurveyResponses(surveyDatas, ""))
						return ;
					setResult(RESULT_OK);
				} else {
					showAlert(getString(R.string.Msg_Survey_AlertPerfectStore));
					canSave = false;
					return ;
				}
			} else {
				// For route type 3, OperationMenu is flagged to print automatically. Other callers
				// save without the canSave gate.
				if (RouteControlDao.getRouteType() == 3) {
					OperationMenu.pendingAutoPrint = true;
				}
				dao.setSurveyId(getIntent().getIntExtra(SURVEY_ID_KEY, 0));
				if (!dao.saveSurveyResponses(surveyDatas, ""))
					return ;
			}
			finish();
		} catch (Exception ex) {
			FileLogger.logException("btnSaveResponse", ex, SurveyV2.class.getSimpleName());
		}
	}

	/**
	 * Returns the first range error among input-type-3 questions, or an empty string. Empty
	 * responses are skipped, and equal min and max turn the check off. For example, min 1 and max
	 * 10 with response "12" yields the message. A response that does not parse as an integer
	 * throws, which is logged, and an empty string is returned.
	 */
	public final String buildMinMaxMessage(ArrayList<SurveyData> surveyDatas) {
		try {
			for (int i = 0; i < surveyDatas.size(); i++) {
				SurveyData surveyData = surveyDatas.get(i);
				if (surveyData.getInputType() == 3 && surveyData.getResponses() != null) {
					for (String response : surveyData.getResponses()) {
						if (response == null || response.length() == 0) {
							continue;
						}
						if (surveyData.getMinValue() != surveyData.getMaxValue()) {
							// If min and max are different, compare them against response
							if (Integer.valueOf(response) < surveyData.getMinValue() || Integer.valueOf(response) > surveyData.getMaxValue()) {
								return getString(R.string.Msg_AnswerFor) + ": " + surveyData.questionNumber + " " +
										getString(R.string.Msg_ValueInbetween) + " " +
										surveyData.getMinValue() + " " + getString(R.string.Msg_And) + " " + surveyData.getMaxValue();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("validateMinMax", ex, SurveyV2.class.getSimpleName());
		}
		return "";
	}

	/**
	 * Lists, numbered from 1, each visible mandatory question that has a null or empty response
	 * list, or any null or empty entry. The number only counts listed questions, so two misses
	 * give "1. ..." and "2. ..." followed by the closing text. An empty string means everything
	 * required is filled.
	 */
	public final String buildMandatoryMessage(ArrayList<SurveyData> surveyDatas) {
		String msg = "";
		try {
			boolean allResponsesFilled;
			int count = 1;
			for (int i = 0; i < surveyDatas.size(); i++) {
				SurveyData surveyData = surveyDatas.get(i);
				if (surveyData.isHidden()) {
					continue;
				}
				if (surveyData.getResponses() != null && surveyData.getResponses().size() != 0) {
					allResponsesFilled = true;
					for (int j = 0; j < surveyData.getResponses().size(); j++) {
						if (surveyData.getResponses().get(j) == null || surveyData.getResponses().get(j).length() == 0) {
							allResponsesFilled = false;
						}
					}
					if (!allResponsesFilled) {
						if (surveyData.getMandatory() == 1) {
							msg += (count++) + ". " + surveyData.getQuestionTitle() + "\n";
						} else {
							continue;
						}
					} else {
						continue;
					}
				} else if (surveyData.getMandatory() == 1) {
					msg += (count++) + ". " + surveyData.getQuestionTitle() + "\n";
				}
			}
			if (msg.length() > 0) {
				msg += getString(R.string.Msg_Survey_Mandatory);
			}
		} catch (Exception ex) {
			FileLogger.logException("validateMandatoryAnswers", ex, SurveyV2.class.getSimpleName());
		}
		return msg;
	}

	public final void launchCamera(int position) {
		try {
			FileLogger.writeTaggedLog("captureImage", this.getClass().getSimpleName(),
					Log.DEBUG, "TRACE");

			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Above API 21 the output goes through a FileProvider content Uri with read permission
			// granted. Older versions pass a file Uri directly. Both paths record imageQuestionId
			// as itemId and imageSeq as questionId for onActivityResult.
			if (Build.VERSION.SDK_INT > 21) {
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureImageUri(position));
				imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				imageQuestionId = surveyDatas.get(position).itemId;
				imageSeq = surveyDatas.get(position).questionId;
				File dir = this.getExternalFilesDir("/SURVEY/");
				if (!dir.exists()) {
					dir.mkdir();
				}
				// The file name is route key, visit key, customer id, item id and question id
				// joined by underscores. For Prospect callers the prospect id replaces the
				// customer id, and onActivityResult rebuilds the same name to find the file.
				String filename = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" +
						CustomerData.getCustomerId() + "_" + imageQuestionId + "_" + imageSeq + ".jpg";
				if (getIntent().getStringExtra(CALLING_CLASS_KEY) != null &&
						getIntent().getStringExtra(CALLING_CLASS_KEY).equals("Prospect")) {
					filename = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" +
							getIntent().getStringExtra(PROSPECT_ID_KEY) + "_" + imageQuestionId + "_" + imageSeq + ".jpg";
				}
				File image = new File(dir.getPath(), filename);
				Uri mImageUri = Uri.fromFile(image);
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			}

			// Request code 100 is what onActivityResult treats as the camera result.
			startActivityForResult(imageCaptureIntent, 100);
		} catch (Exception ex) {
			FileLogger.logException("captureImage", ex, SurveyV2.class.getSimpleName());
		}
	}

	/**
	 * Builds the output Uri for the image captured for the question at the given position.
	 * @return Uri of the Captured Image
	 */
	public final Uri getCaptureImageUri(int position) {
		// Returns null when building the Uri throws; the failure is only logged.
		Uri mImageUri = null;
		try {
			imageQuestionId = surveyDatas.get(position).itemId;
			imageSeq = surveyDatas.get(position).questionId;
			String filename = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" +
					CustomerData.getCustomerId() + "_" + imageQuestionId + "_" + imageSeq + ".jpg";
			if (getIntent().getStringExtra(CALLING_CLASS_KEY) != null &&
					getIntent().getStringExtra(CALLING_CLASS_KEY).equals("Prospect")) {
				filename = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() +
						"_" + getIntent().getStringExtra(PROSPECT_ID_KEY) + "_" + imageQuestionId +
						"_" + imageSeq + ".jpg";
			}
			FileLogger.writeTaggedLog("captureImage filename" + filename, this.getClass().getSimpleName(),
					Log.DEBUG, "TRACE");
			File dir = this.getExternalFilesDir("/SURVEY/");
			if (!dir.exists()) {
				dir.mkdir();
			}
			if (dir != null) {
				// The authority string has to match the provider declared for the app, or
				// getUriForFile throws.
				mImageUri = FileProvider.getUriForFile(this, "com.evdenor.xnappsales.ulca.provider", new File(dir.getPath(), filename));
				FileLogger.writeTaggedLog("captureImage File Uri" + mImageUri, this.getClass().getSimpleName(),
						Log.DEBUG, "TRACE");
			}
		} catch (Exception ex) {
			FileLogger.logException("getCaptureImageOutputUri", ex, SurveyV2.class.getSimpleName());
		}
		return mImageUri;
	}

	/**
	 * The OK button only closes the dialog and the screen stays open.
	 */
	public final void showAlert(String msg) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_Prompt))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.Msg_Ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).show();
	}

	@Override
	public void onDestroy() {
		// The loaded-activity record is cleared before the base class tears down.
		AppUtils.clearDestroyedActivity(this, "SurveyV2 - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A successful photo enables saving even if the file is later not found. The response
			// is set only when the file exists, and it becomes the file path as the sole response
			// of the current question.
			if(requestCode == 100 && resultCode == RESULT_OK) {
				canSave = true;
				File dir = this.getExternalFilesDir("/SURVEY/");
				if (!dir.exists()) {
					dir.mkdir();
				}
				String	filename = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() +
								"_" + CustomerData.getCustomerId() + "_" + imageQuestionId + "_" + imageSeq + ".jpg";
				if (getIntent().getStringExtra(CALLING_CLASS_KEY) != null &&
						getIntent().getStringExtra(CALLING_CLASS_KEY).equals("Prospect")) {
					filename = RouteControlDao.getRouteKey() + "_" + DbCstOpControl.getVisitKey() + "_" +
								getIntent().getStringExtra(PROSPECT_ID_KEY) + "_" + imageQuestionId + "_" + imageSeq + ".jpg";
				}
				File image = new File(dir.getPath(), filename);
				if (image.exists()) {
					String imageNames = image.getPath();
					ArrayList<String> tempResponseList = new ArrayList<String>();
					tempResponseList.add(imageNames);
					surveyDatas.get(currentPosition).setResponses(tempResponseList);
				}
			} else if (requestCode != 100 && data != null) {
            	// Other results with data are treated as a return from the answer screen, which sends
            	// back the next position and the updated question list.
            	onQuestionClicked(data.getIntExtra("NEXT_POSITION", 0), (ArrayList<SurveyData>)data.getSerializableExtra("SurveyDatas"));
			}
			// The adapter is refreshed on every result so that the list shows the current
			// responses.
			adapter.setQuestions(surveyDatas);
		} catch (Exception ex) {
			FileLogger.logException("onActivityResult", ex, SurveyV2.class.getSimpleName());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// Code 2 is the camera permission request made in onQuestionClicked; other codes and
			// denials are ignored.
			if (grantResults.length > 0) {
				if (requestCode == 2) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						launchCamera(currentPosition);
					}
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("onRequestPermissionsResult", ex, SurveyV2.class.getName());
		}
	}

	/**
	 * Holds one answer row read by loadSurveyAnswers. compareTo returns the other answer's
	 * weightage minus this one's, so the result is positive when the other's weightage is larger.
	 */
	public static class AnswerItem implements Comparable<Survey.SurveyAnswer> {
		public int answerId;
		public String answerTitle = "";
		public int answerType;
		public float score;
		public int weightage;

		public int getAnswerId() {
			return this.answerId;
		}

		@Override
		public int compareTo(Survey.SurveyAnswer another) {
			return another.getWeightage() - weightage;
		}

		public void setScore(float score) {
			this.score = score;
		}

		public void setAnswerId(int answerId) {
			this.answerId = answerId;
		}

		public void setAnswerTitle(String answerTitle) {
			this.answerTitle = answerTitle;
		}

		public float getScore() {
			return this.score;
		}

		public void setAnswerType(int answerType) {
			this.answerType = answerType;
		}

		public String getAnswerTitle() {
			return this.answerTitle;
		}

		public void setWeightage(int weightage) {
			this.weightage = weightage;
		}

		public int getAnswerType() {
			return this.answerType;
		}
	}

	/**
	 * This function is to load answers according to the Selected question
	 */
	public final ArrayList<AnswerItem> loadSurveyAnswers(int questionId) {
		// Reads every row the DAO returns for the question into a list. AnswerID and AnswerType
		// are stored as text and parsed as integers. The list is empty when there is no cursor or
		// no row, and any error keeps the rows read so far.
		ArrayList<AnswerItem> answerItemList = new ArrayList<AnswerItem>();
		try {
			SurveyDao dao = new SurveyDao(this);
			dao.setSurveyId(getIntent().getIntExtra(SURVEY_ID_KEY, 0));
			Cursor surveyAnswerCursor = dao.getSurveyAnswers(questionId);
			if (surveyAnswerCursor != null) {
				if (surveyAnswerCursor.moveToFirst()) {
					do {
						AnswerItem ai = new AnswerItem();
						ai.setAnswerId(Integer.valueOf(surveyAnswerCursor.getString(surveyAnswerCursor.getColumnIndex("AnswerID"))));
						ai.setAnswerTitle(surveyAnswerCursor.getString(surveyAnswerCursor.getColumnIndex("AnswerTitle")));
						ai.setAnswerType(Integer.valueOf(surveyAnswerCursor.getString(surveyAnswerCursor.getColumnIndex("AnswerType"))));
						ai.setScore(surveyAnswerCursor.getFloat(surveyAnswerCursor.getColumnIndex("AnswerScore")));
						ai.setWeightage(surveyAnswerCursor.getInt(surveyAnswerCursor.getColumnIndex("AnswerWeightage")));
						answerItemList.add(ai);
					} while (surveyAnswerCursor.moveToNext());
				}
				// The cursor is closed once all rows are read, whether or not any were found.
				surveyAnswerCursor.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("loadSurveyAnswer", ex, SurveyV2.class.getSimpleName());
		}
		return answerItemList;
	}
}
