/*
 * Shows one quiz question received as a serialized QuestionInfo under "studentVo" and turns its
 * option strings into rows for an OptionAdapter. On submit it grades the adapter's selection
 * against question.answers and shows a right or wrong mark with the correct answer text. It then
 * replaces question.answers with the student's picks and hands the question to
 * MainScene.sendAnswer. Type 1 is single choice, 2 is multiple choice and 3 is true/false.
 * buildAnswerText reads the correct answers, so it must run before they are overwritten.
 */
package com.elrotra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotra.Resource;
import com.elrotra.activity.MainScene;
import com.elrotra.adapter.OptionAdapter;
import com.elrotra.vo.QuestionInfo;
import com.elrotra.vo.QuestionOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线回答题目的fragment
 * 
 * @ClassName: QuestionFragment
 */
public class QuestionFragment extends Fragment {
	private View rootView;
	private LayoutInflater inflater;
	private TextView subjectText, warnText, titleText;
	private ListView optionList;
	private ImageView correctLogo;
	private Button submitBtn, closeBtn;
	/**
	 * A local copy of the question: the answers array is cloned, while the options array and other
	 * fields are shared by reference.
	 */
	private QuestionInfo question = new QuestionInfo();
	private OptionAdapter optionAdapter;
	/**
	 * -1 means no single-choice option is selected.
	 */
	private int selectedIndex = -1;
	private ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
	private Boolean submitted = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = this.inflater.inflate(Resource.Layout.radio_list, container, false);

		subjectText = (TextView) rootView.findViewById(Resource.Id.subjectContent);
		optionList = (ListView) rootView.findViewById(Resource.Id.radioOptions);
		correctLogo = (ImageView) rootView.findViewById(Resource.Id.correntLogo);
		warnText = (TextView) rootView.findViewById(Resource.Id.warnTxt);
		submitBtn = (Button) rootView.findViewById(Resource.Id.submitBtn);
		titleText = (TextView) rootView.findViewById(Resource.Id.titleType);
		closeBtn = (Button) rootView.findViewById(Resource.Id.closeBtn);
		subjectText.setMovementMethod(ScrollingMovementMethod.getInstance());
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitAnswer();
			}

		});
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainScene) getActivity()).closeQuestion();
			}
		});
		Bundle fgbundle = getArguments();
		if (fgbundle != null) {
			QuestionInfo qi = (QuestionInfo) fgbundle
					.getSerializable("studentVo");
			// The cloned answers can be replaced on submit without touching the argument's array.
			question.answers = qi.answers.clone();
			question.content = qi.content;
			question.receiverId = qi.receiverId;
			question.senderName = qi.senderName;
			question.id = qi.id;
			question.time = qi.time;
			question.options = qi.options;
			question.senderId = qi.senderId;
			question.type = qi.type;

			// An unknown type is titled as single choice, but loadOptions builds true/false
			// options for it. For example, type 4 gets the single-choice title with two true/false
			// labels.
			switch (question.type) {
			case 1:
				titleText.setText("单选题");
				break;
			case 2:
				titleText.setText("多选题");
				break;
			case 3:
				titleText.setText("是非题");
				break;
			default:
				titleText.setText("单选题");
				break;

			}
			if (question.content != null) {
				subjectText.setText(question.content);
			}

			try {
				loadOptions();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rootView;
	}

	private void loadOptions() throws JSONException {
		try {
			ArrayList<QuestionOption> options = new ArrayList<QuestionOption>();

			// With no option strings the adapter gets an empty list and the screen shows nothing
			// to choose.
			if (question.options != null) {
				// 1: 单选题, 2: 多选题, 其余按是非题处理
				if (question.type == 1
						|| question.type == 2) {
					for (int i = 0; i < question.options.length; i++) {
						QuestionOption option = new QuestionOption();
						// Each option string is a JSON object whose key is an index into
						// optionLabels and whose value is the text. For example, {"1":"text"}
						// becomes optionLabels[1] with "text". If an object has several keys, the
						// last one read wins.
						JSONObject objTemp = new JSONObject(question.options[i]);
						Iterator<String> key = objTemp.keys();
						while (key.hasNext()) {
							String keyTemp = key.next();
							String valueTemp = objTemp.getString(keyTemp);
							option.label = QuestionInfo.optionLabels[Integer.valueOf(keyTemp)];
							option.content = valueTemp;
						}
						options.add(option);
					}

				} else {
					// For true/false, options[0] indexes judgeLabels, whose entry holds two labels
					// separated by "/". Pass 0 takes the first label and pass 1 the second, with
					// no content text.
					int index = Integer.parseInt(question.options[0]);

					for (int i = 0; i < 2; i++) {
						QuestionOption option = new QuestionOption();

						option.label = QuestionInfo.judgeLabels[index].split("/")[i];
						options.add(option);
					}
				}
			}

			optionAdapter = new OptionAdapter(getActivity(), options, question.type);
			optionList.setAdapter(optionAdapter);
		} catch (Exception e) {
			// Any parse or index error lands here, including a non-numeric key or an index outside
			// the label arrays.
			System.out.println("異常");
			// Without options nothing can be answered, so the failure is shown and submit is off.
			warnText.setText("题目选项加载失败！");
			submitBtn.setEnabled(false);
		}
	}

	private void submitAnswer() {
		try {
			correctLogo.setVisibility(View.VISIBLE);
			// The adapter reports single choice as a position (-1 for none) and multiple choice as
			// a list; submitting needs at least one of them.
			selectedIndex = optionAdapter.getSelectedPosition();
			selectedIndexes = optionAdapter.getCheckedPositions();

			if (selectedIndex == -1 && selectedIndexes.size() == 0) {
				correctLogo.setImageResource(Resource.Drawable.warnlogo);
				warnText.setText("请选择之后再点提交！");
			} else {

				// After a valid submit the button is disabled and the adapter locked, so the
				// answer cannot be changed or sent twice.
				submitBtn.setEnabled(false);
				submitBtn.setSelected(false);
				submitted = true;
				optionAdapter.lock();

				// Without stored answers there is no grading and nothing is sent.
				if (question.answers != null) {
					// Built first because the next steps overwrite question.answers with the
					// student's picks.
					String answerStr = buildAnswerText();

					if (question.type != 2) {
						int correctIndex = 0;
						String[] modifyStrTypes = new String[1];
						try {
							// For true/false, a stored answer of "1" means the first option is
							// correct and anything else means the second. The student's pick is
							// sent in the same encoding. Example: answers ["1"] and selection 0
							// give correctIndex 0, so the answer is right, and "1" is sent.
							int answerIndex = Integer.parseInt(question.answers[0]);
							if (question.type == 3) {
								// 是非题：答案为1表示第一个选项正确
								if (answerIndex == 0) {
									correctIndex = 1;
								}
								if (selectedIndex == 0) {
									modifyStrTypes[0] = "1";
								} else {
									modifyStrTypes[0] = "0";
								}
							} else {
								// Single choice is right when the selected position equals
								// answers[0], and that position is what gets sent.
								modifyStrTypes[0] = String
										.valueOf(selectedIndex);
								correctIndex = answerIndex;
							}
							question.answers = modifyStrTypes;
							if (selectedIndex == correctIndex) {
								correctLogo
										.setImageResource(Resource.Drawable.correctlogo);
								warnText.setText("您答对了！正确答案是" + answerStr);

							} else {
								correctLogo
										.setImageResource(Resource.Drawable.errorlogo);
								warnText.setText("您答错了！正确答案是" + answerStr);
							}

						} catch (Exception e) {
							System.out.println("答案類型轉換異常！");
						}
					} else {
						// Both lists are sorted so the order of picking does not matter. Example:
						// answers ["2","0"] become [0,2], and picks [2,0] also become [0,2], so
						// the two match.
						Collections.sort(selectedIndexes);
						ArrayList<Integer> correctIndex = new ArrayList<Integer>();
						Boolean checkAnswer = false;

						for (int i = 0; i < question.answers.length; i++) {
							correctIndex.add(Integer.parseInt(question.answers[i]));
						}
						Collections.sort(correctIndex);

						String[] modifyStrTypes = new String[selectedIndexes
								.size()];
						for (int i = 0; i < selectedIndexes.size(); i++) {
							modifyStrTypes[i] = String
									.valueOf(selectedIndexes.get(i));
						}
						question.answers = modifyStrTypes;
						if (selectedIndexes.size() == correctIndex.size()) {
							for (int i = 0; i < correctIndex.size(); i++) {
								// The first mismatch marks the answer wrong and stops; the right
								// mark appears only after the last position matches.
								checkAnswer = (selectedIndexes.get(i) == correctIndex
										.get(i));

								if (checkAnswer) {
									if (i == (correctIndex.size() - 1)) {
										correctLogo
												.setImageResource(Resource.Drawable.correctlogo);
										warnText.setText("您答对了！正确答案是" + answerStr);
									}
								} else {
									correctLogo
											.setImageResource(Resource.Drawable.errorlogo);
									warnText.setText("您答错了！正确答案是" + answerStr);
									break;
								}
							}

						} else {
							// Picking more or fewer options than the answer has is wrong, whatever
							// they are.
							correctLogo
									.setImageResource(Resource.Drawable.errorlogo);
							warnText.setText("您答错了！正确答案是" + answerStr);
						}
					}
					((MainScene) getActivity()).sendAnswer(question);
				}
			}
		} catch (Exception e) {
			// Any other failure is only printed, and the screen stays as it was partway through.
			System.out.println("異常");
		}
	}

	/**
	 * For types other than 3, the labels of every answer index are concatenated; for example,
	 * ["0","2"] gives optionLabels[0] followed by optionLabels[2]. For type 3, each pass appends
	 * the judgeLabels half chosen by answers[0]: "1" picks the first half and anything else the
	 * second. An entry that fails to parse adds nothing.
	 */
	private String buildAnswerText() {
		String str = "";
		for (int i = 0; i < question.answers.length; i++) {
			try {
				if (question.type == 3) {
					int showTypeIndex = Integer.parseInt(question.options[0]);
					if (Integer.parseInt(question.answers[0]) == 1) {
						str += QuestionInfo.judgeLabels[showTypeIndex].split("/")[0];
					} else {
						str += QuestionInfo.judgeLabels[showTypeIndex].split("/")[1];
					}
				} else {
					int index = Integer.parseInt(question.answers[i]);
					str += QuestionInfo.optionLabels[index];
					System.out.println("index:" + index + "   answerStr:" + str);
				}
			} catch (Exception e) {
				System.out.println("答案类型转换异常！");
			}
		}
		return str;
	}
}
