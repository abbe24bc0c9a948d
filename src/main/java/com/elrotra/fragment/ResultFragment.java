/*
 * Tallies student answers to a teacher's question and lists them as percentage rows. onCreateView
 * takes the question and the answers received so far from the arguments, sizes optionCounts to the
 * question's options, and calls buildResults to fill resultItems. addAnswer later folds in one
 * answer at a time and refreshes the adapter, which shares the resultItems list. Type 1 counts how
 * many students picked each option; types 2 and 3 count only answers that exactly match the
 * teacher's answers, kept in optionCounts[0].
 */
package com.elrotra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotra.Resource;
import com.elrotra.activity.MainScene;
import com.elrotra.adapter.ResultAdapter;
import com.elrotra.vo.QuestionInfo;
import com.elrotra.vo.ResultItem;

import java.util.ArrayList;

public class ResultFragment extends Fragment {
    private View rootView;
    private TextView warnText;
    private ListView optionList;
    private ResultAdapter adapter;
    private Button closeButton;
    private LayoutInflater inflater; 
    
	/*传递的参数*/
	private QuestionInfo teacherQuestion;  //老师发布的问题对象
	private ArrayList<QuestionInfo> questionList = new ArrayList<QuestionInfo>();  //问题结果队列
	private int questionType=0;//题目类型
	private int answerCount;//学生回答总数量
	
	/**
	 * Sized to the number of options; for types 2 and 3 only index 0 is used, as the tally of
	 * correct answers, so the question must carry at least one option.
	 */
	private int[] optionCounts; //每个选项的回答数量
	private ArrayList<ResultItem> resultItems = new ArrayList();//结果项
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		this.inflater= inflater;
		rootView=inflater.inflate(Resource.Layout.result_radio_show, container,false);
		warnText=(TextView)rootView.findViewById(Resource.Id.resultWarn);
		optionList=(ListView)rootView.findViewById(Resource.Id.resultOptionList);	
		closeButton=(Button)rootView.findViewById(Resource.Id.closeBtn);
		
		/*绑定关闭事件*/
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainScene)getActivity()).closeResult();
			}
		});
        
        Bundle bundle=getArguments();
        if(bundle!=null){
        	/*得到数据*/
        	questionList=((ArrayList<QuestionInfo>)(bundle.getSerializable("questionVoList")));	//获取结果列表			
				teacherQuestion=(QuestionInfo)(bundle.getSerializable("teacherQuestionVo"));	
				if(teacherQuestion!=null&&teacherQuestion.options!=null){
					optionCounts = new int[teacherQuestion.options.length];
					for (int i = 0; i < teacherQuestion.options.length; i++) {
						optionCounts[i] = 0;
					}		
					this.questionType=teacherQuestion.type;
				}
				if(questionList==null)
					setWarnText("当前回答情况(共0人回答):");
				else{
					// answerCount starts at the size of the received list and is the denominator
					// of every percentage.
					this.answerCount=questionList.size();
				    setWarnText("当前回答情况(共"+answerCount+"人回答):");
				    buildResults();
				}
			adapter = new ResultAdapter(getActivity(), resultItems); 
			optionList.setAdapter(adapter);			
        }	
        
        ((MainScene)getActivity()).onResultShown();		
		return rootView;		
	}
	
	/*创建结果项*/
	private void buildResults() {
		switch (questionType) {
		case 1://按选项统计
			for (int i = 0; i < questionList.size(); i++) {
				this.countOption(questionList.get(i).answers);//统计每一个问题的每一个选项
			}
			// Rows are built only when at least one answer was received, which keeps answerCount
			// above zero for the division in createResultItem.
			if (questionList.size() != 0 && this.teacherQuestion.options != null) {
				//每个选项一个结果项
				for (int i = 0; i < teacherQuestion.options.length; i++) {
					// Option i takes its label from QuestionInfo.optionLabels[i], so that array
					// needs at least as many labels as there are options.
					ResultItem it = createResultItem(this.optionCounts[i],QuestionInfo.optionLabels[i]);
					this.resultItems.add(it);					
				}
			}
			break;
		case 2:
		case 3://与老师答案比较，只统计正确数量
			for (int i = 0; i < questionList.size(); i++) {
				this.countCorrect(questionList.get(i).answers);	//统计每一个问题的正确集合
			}
			if (questionList.size() != 0) {					
				ResultItem it=createResultItem( this.optionCounts[0], "正确");
				this.resultItems.add(it);
			}
			break;
		}
	}
	
	/*计算选项*/
	private void countOption(String[] answer) {
		if (answer != null) {//只关注第一个选项
			for (int i = 0; i < teacherQuestion.options.length; i++) {				
				// Only the first answer entry counts, and it must parse as an int; a value outside
				// 0 to options.length-1 matches no option and is ignored. For example "2" with
				// four options adds one to optionCounts[2].
				if (Integer.parseInt(answer[0]) == i) {
					this.optionCounts[i] = this.optionCounts[i] + 1;//找到对应的序号
					break;
				}
			}
		}
	}
	
	/*计算结果*/
	private void countCorrect(String[] answer) {
		// An answer is correct only if it has the same length as the teacher's answers and every
		// entry is equal in order: ["A","C"] against ["A","C"] adds one, while ["C","A"] or ["A"]
		// adds nothing.
		if (answer!= null && answer.length == teacherQuestion.answers.length) {
			Boolean corr = true;				
			for (int i = 0; i < teacherQuestion.answers.length; i++) {//全部匹配才算成功
				if (!answer[i].equals(teacherQuestion.answers[i])) {
					corr = false;
					break;
				}
			}
			if (corr) {
				this.optionCounts[0] = this.optionCounts[0] + 1;					
			}
		}
	}
	
	/*创建一个结果项*/
	private ResultItem createResultItem(int count, String option) {
		ResultItem it = new ResultItem();
		it.setOption(option);
		// Integer division truncates, so 3 of 8 answers gives 300/8 = 37 and the text "37%"; a
		// zero count shows a bare "0" with no percent sign.
		it.setPercent(count * 100 / this.answerCount);
		String percent = "0";
		if (count != 0) {
			percent = count * 100 / this.answerCount + "%";
		}
		it.setPercentText(percent);
		return it;
	}
	
	/*添加回答*/	
	public void addAnswer(QuestionInfo questionVo) {
		// Only answers to the question this panel shows are counted.
		if (!questionVo.id.equals(teacherQuestion.id)) {
			return;
		}
		// The total grows before the rows are rebuilt, so each new percentage uses the total that
		// includes this answer.
		answerCount = answerCount + 1;		
		this.setWarnText("当前回答情况(共" + answerCount + "人回答):");
		int count;
		switch (questionType) {
		case 1:
			this.countOption(questionVo.answers);
			
			if (teacherQuestion.options != null) {
				//每个选项一个结果项
				this.resultItems.clear();
				for (int i = 0; i < teacherQuestion.options.length; i++) {
					ResultItem it = createResultItem(this.optionCounts[i],QuestionInfo.optionLabels[i]);
					this.resultItems.add(it);										
				}
			}
			break;
		case 2:
		case 3:
			this.resultItems.clear();
			this.countCorrect(questionVo.answers);
			count = this.optionCounts[0];
			ResultItem it = createResultItem( count, "正确");
			this.resultItems.add(it);		
			break;
		}	
		// The adapter was given this same resultItems list, so notifying it is enough to redraw
		// the rebuilt rows.
		adapter.notifyDataSetChanged();
	}
	
	
	//设置结果消息
	private void setWarnText(String text) {
		warnText.setText(text);
		return;
	}
	
}
