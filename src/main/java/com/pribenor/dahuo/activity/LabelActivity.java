/*
 * Lets the user pick up to five labels from the full list fetched with QUERYALLLABEL, starting
 * from labels passed in as JSON in the "label_names" extra. Grid taps toggle a label in
 * check_labels, and changeNumber refreshes the "n/5" counter after each change. The confirm button
 * returns check_labels as JSON with result code 1004, while back finishes without a result.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.LabelAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.GJsonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LabelActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished{
	
	TextView tv_number;
	GridView gv_lable;
	LabelAdapter labelAdapter;
	ProgressDialog	progressDialog;
	
	int totalNumber=0;
	/**
	 * Labels the user already had, parsed from the Intent; used to mark matching server labels as
	 * type "2".
	 */
	List user_label_names=new ArrayList();
	/**
	 * Current selection, seeded with the user's existing labels; the click handler caps its size
	 * at five.
	 */
	Vector check_labels=new Vector();
	/**
	 * Adapter data: one map per server label, holding label_name, label_id and type.
	 */
	List<Map<String,String>> label_names=new ArrayList();
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
		     super.onCreate(savedInstanceState);
	       setContentView(R.layout.label_activity);
	       initComAndData();
		}
		
		
		public void initComAndData(){
			
			findViewById(R.id.iv_back).setOnClickListener(this);
			findViewById(R.id.iv_sure).setOnClickListener(this);
			String label_names_json=this.getIntent().getStringExtra("label_names");
			if(label_names_json!=null&&label_names_json.length()>0){
				user_label_names=GJsonUtils.jsonToList(label_names_json);
				// The last element of the parsed list is dropped before use; a null or empty extra
				// skips parsing and leaves the list empty.
				user_label_names.remove(user_label_names.size()-1);
			}
			check_labels.addAll(user_label_names);
			tv_number=(TextView) findViewById(R.id.tv_number);
			gv_lable=(GridView) findViewById(R.id.gv_lable);
			labelAdapter=new LabelAdapter(this,label_names);
			gv_lable.setAdapter(labelAdapter);
					
			gv_lable.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2,
						long arg3) {
					TextView tv_label=(TextView) view.findViewById(R.id.tv_label);
					// The row's tag holds its selection state; "yes" means selected, and anything
					// else, including no tag, counts as unselected.
					String tag=CommonUtils.nullEmptyAndTrim(tv_label.getTag());
				    System.out.println(tag);
					if(tag.equals("yes")){
						tv_label.setBackgroundResource(R.drawable.a127);
						removeCheck(CommonUtils.nullEmptyAndTrim(tv_label.getText()));
						tv_label.setTag("no");
					}else{
						// Adding is refused at exactly five selected, with a toast, and the
						// counter is left unchanged.
						if(check_labels.size()==5){
							Toast.makeText(LabelActivity.this, "最多能选五个哦", Toast.LENGTH_SHORT).show();
							return;
						}
						// The adapter's own map gets type "1" and is the object added to the
						// selection, so the returned JSON carries its name and id.
						Map<String,String> map=label_names.get(arg2);
						map.put("type", "1");
						tv_label.setBackgroundResource(R.drawable.a118);
						tv_label.setTag("yes");
						check_labels.add(map);
					}
					changeNumber();
				}
                
			});
			progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "",false);
			 Map paramMap=new HashMap();
			 new CommonAsyncTask(paramMap,this,this,ActionName.QUERYALLLABEL).execute();
			// Runs before the label query returns, so the counter already reflects the preloaded
			// labels.
			changeNumber();  
		}

		 @Override
		 public void whenAsyncTaskFinished(Map resMap, String servletName) {
			    CommonUtils.cancelProgressDialog(progressDialog);
				String  returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
			    String	returnMsg=CommonUtils.nullToEmpty(resMap.get("returnMsg"));
			     
				if(servletName.equals(ActionName.QUERYALLLABEL)&&returnCode.equals(ReturnCode.SUCCESS)){
				   List labels=(List) resMap.get("labels");
				  
				   for (int i = 0; i < labels.size(); i++) {
					Map map= (Map) labels.get(i);
					String label_name=CommonUtils.nullEmptyAndTrim(map.get("label_name"));
					Map<String,String> label_map=new HashMap<String, String>();
					boolean checked=false;
					// Compares each server label against every existing user label by trimmed
					// name; any match marks it as checked.
					for (int j = 0; j < user_label_names.size(); j++) {
						Map user_label_map= (Map) user_label_names.get(j);
						String user_label=CommonUtils.nullEmptyAndTrim(user_label_map.get("label_name"));
						if(user_label.equals(label_name)){
							checked=true;
						}
					}
						if(checked){
							label_map.put("type", "2");
						}else{
							label_map.put("type", "1");
						}
						label_map.put("label_name",label_name);
						label_map.put("label_id",CommonUtils.nullEmptyAndTrim(map.get("label_id")));
						label_names.add(label_map);
				   }
					labelAdapter.notifyDataSetChanged();
				}
		 }
		
		public void changeNumber(){
			SpannableStringBuilder style=new SpannableStringBuilder("已选择"+check_labels.size()+"/5个标签");  
	        // Colours only index 3, the count digit right after the three-character prefix; e.g.
	        // with two labels the text reads "已选择2/5个标签" and the "2" is red. The count never
	        // exceeds 5, so it stays one digit.
	        style.setSpan(new ForegroundColorSpan(Color.RED),3,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	        tv_number.setText(style);
		}
        
        /**
         * Finds the first selected entry whose trimmed label_name equals the given name and
         * removes it by index.
         */
        public void removeCheck(String name){
        	int i=0;
        	for(;i<check_labels.size();i++){
        		Map map=(Map) check_labels.get(i);
        		String label_name=CommonUtils.nullEmptyAndTrim(map.get("label_name"));
        		if(label_name.equals(name)){
        			break;
        		}
        	}
        	check_labels.remove(i);
        }
		
		public void goBack(){
			Intent data=new Intent();
			data.putExtra("check_labels", GJsonUtils.objectToJson(check_labels));
			// The caller receives result code 1004, with the selection as JSON under
			// "check_labels".
			setResult(1004, data);
			finish();
		}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		finish();
			break;
		case R.id.iv_sure:
			goBack();
			break;
		default:
			break;
		}
		
	}
	
}
