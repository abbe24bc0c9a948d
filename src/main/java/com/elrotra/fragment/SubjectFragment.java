/*
 * Shows a subjective question and lets the student type and submit one text answer. onCreateView
 * copies the question from the arguments into studentVo, shows its content and first answer, and
 * keeps a live count of characters left. submitAnswer either rejects blank input with a warning
 * icon and text, or locks the editor and button, stores the typed text as the first answer, shows
 * it back, and passes studentVo to MainScene. studentVo is the state the two methods share.
 */
package com.elrotra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotra.Resource;
import com.elrotra.activity.MainScene;
import com.elrotra.vo.QuestionInfo;

public class SubjectFragment extends Fragment {
	private View rootView;

	private TextView titleView;
	private TextView contentView;
	private LinearLayout questionLayout;
	private TextView wordCountView;// 剩余字数提示
	private ImageView warnImage;
	private TextView warnText;

	private EditText answerEdit;
	private TextView answerTitleView;
	private TextView answerContentView;
	private Button submitButton;
	private Button closeButton;

	private LayoutInflater inflater;// 设置填充器

	/**
	 * Used only to compute the remaining-character hint shown while typing.
	 */
	private final int maxLength = 200;// 回答最大长度

	/** 主观题定义 */
	private QuestionInfo studentVo = new QuestionInfo();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(Resource.Layout.subject_list, container,
				false);
		
		questionLayout=(LinearLayout)rootView.findViewById(Resource.Id.questionBack);
		titleView = (TextView) rootView.findViewById(Resource.Id.titleType);// 主观题标题
		contentView = (TextView) rootView.findViewById(Resource.Id.subjectContent1);// 主观题内容
		wordCountView = (TextView) rootView.findViewById(Resource.Id.wordCountWarn);// 剩余字数提示
		warnImage = (ImageView) rootView.findViewById(Resource.Id.warnImage);
		warnText = (TextView) rootView.findViewById(Resource.Id.warnTxt);

		answerEdit = (EditText) rootView.findViewById(Resource.Id.anserEdit);// 答案编辑框
		submitButton = (Button) rootView.findViewById(Resource.Id.submitBtn);// 提交按钮
		closeButton = (Button) rootView.findViewById(Resource.Id.closeBtn);// 关闭按钮

		answerTitleView = (TextView) rootView.findViewById(Resource.Id.anserTitle);// 答案编辑标题
		answerContentView = (TextView) rootView
				.findViewById(Resource.Id.anserContent);// 答案显示内容

		/* 让文本可以滚动 */
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		answerEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
		answerContentView.setMovementMethod(ScrollingMovementMethod.getInstance());

		
		/*主观题标题统一为这个值*/
		titleView.setText("主观题");

		/* 注册按钮事件 */
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitAnswer();
			}
		});

		/* 注册按钮事件 */
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainScene) getActivity()).closeSubject();
			}
		});
         
		
        Bundle bundle = getArguments();  
        if(bundle!=null){            
            // With arguments present, the question must be stored under "studentVo" and carry a
            // non-empty answers array, since answers[0] is displayed below.
            QuestionInfo questionInfo=(QuestionInfo)bundle.getSerializable("studentVo");
    		
    		// The answers array is cloned, so writing answers[0] on submit leaves the argument's
    		// array unchanged; the other fields, including the options array, are shared by
    		// reference.
    		this.studentVo.answers=questionInfo.answers.clone();
    		this.studentVo.content=questionInfo.content;
    		this.studentVo.imageUrl=questionInfo.imageUrl;    		
    		this.studentVo.materialUrl=questionInfo.materialUrl;
    		this.studentVo.score=questionInfo.score;
    		this.studentVo.name=questionInfo.name;
    		this.studentVo.options=questionInfo.options;
    		this.studentVo.onQuestion=questionInfo.onQuestion;	
    		// 题目类型
    		this.studentVo.type=questionInfo.type;
    		this.studentVo.id=questionInfo.id;
    		this.studentVo.senderId=questionInfo.senderId;
    		this.studentVo.senderName=questionInfo.senderName;
    		this.studentVo.receiverId=questionInfo.receiverId;
    		this.studentVo.time=questionInfo.time;

    		// 主观题显示文本可以滚动
    		contentView.setText(studentVo.content);
    		// answers[0] is displayed as the answer text, and submitAnswer later overwrites this
    		// same slot with the typed text.
    		answerContentView.setText(studentVo.answers[0]);
    		
    		DisplayMetrics dm = new DisplayMetrics();  
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
            // 屏幕高度（像素）  
            int height = dm.heightPixels;  
    		
    		Log.d("screenH",String.valueOf(height));
    		
    		/*字数输入监控*/
    		answerEdit.addTextChangedListener(new TextWatcher() {
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {										
    			}
     
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,int after) {				
    			}	
    				
    			@Override
    			public void afterTextChanged(Editable s) {
    				// The hint is maxLength minus the current text length, recomputed after every
    				// edit; for example 150 characters typed shows 剩余50. This watcher is
    				// registered only when arguments were given, so without them the hint never
    				// changes.
    				wordCountView.setText("(剩余" + (maxLength - answerEdit.length()) + "个字符)");

    			}
    		});    		
         } 

		return rootView;

	}

	/* 发送回答 */
	private void submitAnswer() {
		Log.d("viewH",String.valueOf(questionLayout.getHeight()));
		
		//判断回答是否为空
		String anwser=answerEdit.getText().toString().trim();//去空字符串
		// The blank check uses the trimmed text, so input made only of spaces counts as empty and
		// just reveals the warning icon and text.
		if(anwser.length()==0){
			warnImage.setVisibility(View.VISIBLE);
			warnText.setVisibility(View.VISIBLE);
		}else {
			// A non-blank answer reveals the answer title and content and disables the button and
			// editor, which makes submitting one-shot: after a send the answer cannot be edited or
			// sent again from this view.
			this.answerTitleView.setVisibility(View.VISIBLE);
			this.answerContentView.setVisibility(View.VISIBLE);
			//发送按钮无法使用
			this.submitButton.setEnabled(false);
			this.submitButton.setSelected(false);
			this.answerEdit.setEnabled(false);
			this.answerEdit.setSelected(false);
			//更新设置答案,并返回后台
			studentVo.answers[0] = answerEdit.getText().toString();	
			// The stored and displayed answer is the untrimmed text, so leading and trailing
			// spaces are kept even though the blank check ignored them.
			this.answerContentView.setText(studentVo.answers[0]);
			warnImage.setVisibility(View.GONE);
			warnText.setVisibility(View.GONE);
			((MainScene) getActivity()).submitAnswer(studentVo);
		}		
	}

}
