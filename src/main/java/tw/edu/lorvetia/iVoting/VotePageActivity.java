/*
 * Shows one single-choice vote question, lets the student submit one answer, and shows a pie chart
 * of the tallies. onCreate reads the title, description and question id from the launching intent
 * and the student id from preferences. A worker thread then asks the server whether this student
 * already voted and what the time check says, and the two plain-text replies decide whether the
 * send button, a locked preselected answer or the chart appears. The send button starts Question,
 * which submits the answer; Anslist fetches tallies into numVals and labelVals for drawPieChart.
 * Touches are dropped while another window covers this one.
 */
package tw.edu.lorvetia.iVoting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.Utils.JSONParser;

//單選投票
public class VotePageActivity extends AppCompatActivity {
	/**
	 * The five options stand for answer numbers 1 to 5 in order, both when sending and when
	 * marking a stored vote.
	 */
	RadioButton ABCDEVoteRadioA, ABCDEVoteRadioB,
			ABCDEVoteRadioC, ABCDEVoteRadioD, ABCDEVoteRadioE;
	RadioGroup ABCDEVoteRadioGroup;

	TextView ABCDEVoteTitle;
	TextView descTextView;
	FloatingActionButton sendABCDEbutton;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Shared by Question and Anslist; each task replaces it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog pDialog;
	/**
	 * Key in the JSON reply whose integer value 1 marks a successful request.
	 */
	private static final String TAG_SUCCESS = "success";
	JSONArray products = null;
	SharedPreferences sp;
	NKNUApplication app;

	/**
	 * ans holds "ans1" to "ans5" as set by the send button and is cleared after submission; stuid
	 * is "" when preferences hold no student id.
	 */
	String ans,questionId,stuid;
	/**
	 * Body of the time-check reply; only the exact texts "true" and "false" change the UI.
	 */
	String result;
	/**
	 * Body of the voted-check reply: "false" when no vote is stored, otherwise matched against "1"
	 * to "5" to mark the stored choice.
	 */
	String check_voted_string;

	private String question_reply_path;
	private String check_time_path;
	private String check_voted_path;
	private String answer_list_path;

	PieChart pieChart;
	/**
	 * Parallel lists filled by Anslist and read by drawPieChart; the entry with x index i pairs
	 * with label i.
	 */
	ArrayList<Entry> numVals = new ArrayList<>();
	ArrayList<String> labelVals = new ArrayList<>();

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false without calling super keeps the event from reaching any view, so no tap
		// passes through while another window overlays this one. The dialog is raised only on
		// ACTION_DOWN, so one gesture with its many move events shows one dialog rather than one
		// per event.
		if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
			return false;
		}
		// Partial overlap is handled the same way as full cover.
		if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
			return false;
		}
		return super.dispatchTouchEvent(event);
	}

	private void showOverlayWarningDialog() {
		AlertDialog dialog = new AlertDialog.Builder(VotePageActivity.this)
				.setTitle("螢幕覆蓋偵測")
				.setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
				.setPositiveButton("確定", null)
				.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
		// The dialog can only be closed with its button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	// 顯示安全訊息方法
	private void showSafeMessage() {
		new AlertDialog.Builder(VotePageActivity.this)
				.setTitle("安全")
				.setMessage("未偵測到任何覆蓋，您可以安心使用。")
				.setPositiveButton("好的", null)
				.show();
	}

	//啟動
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_page);
		// setHideOverlayWindows exists from API 31 and asks the system to hide non-system overlay
		// windows over this one; on older versions only the touch filtering above applies.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			getWindow().setHideOverlayWindows(true);
		}

		// The four server endpoints come from the application object and must be read before the
		// thread below builds its URLs.
		app = (NKNUApplication)getApplication();
		question_reply_path = app.getVoteQuestionReply();
		check_time_path = app.getVoteCheckTime();
		check_voted_path = app.getVoteCheckVoted();
		answer_list_path = app.getVoteAnswerList();

		findView();
		setListeners();

		// 取得Intent參數值
		Intent intent = getIntent();
		// The caller must supply string extras "title", "desc" and "question_id"; an empty title
		// or description is shown as 無.
		if (intent.getExtras().getString("title").equals(""))
			ABCDEVoteTitle.setText("無");
		else
			ABCDEVoteTitle.setText(intent.getExtras().getString("title"));
		if (intent.getExtras().getString("desc").equals(""))
			descTextView.setText("無");
		else
			descTextView.setText(intent.getExtras().getString("desc"));

		questionId = intent.getExtras().getString("question_id");
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		stuid = sp.getString("stuid", "");

		//按鈕設定
		sendABCDEbutton.setVisibility(View.INVISIBLE);
		// Both start hidden and are only revealed by the server replies below, so if either
		// request fails nothing becomes usable.
		pieChart.setVisibility(View.INVISIBLE);
		//確認是否有投票過，並顯示
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					// The voted check runs first and the time check second, both on this worker
					// thread so no network work runs on the UI thread; an exception from either
					// skips the whole UI update.
					HttpGet httpGet = new HttpGet(new URI(check_voted_path+"?qid="+questionId+"&stuid="+stuid));
					HttpResponse httpReponse = httpClient.execute(httpGet);
					check_voted_string = convertStreamToString(httpReponse.getEntity().getContent());

					DefaultHttpClient httpClient2 = new DefaultHttpClient();
					HttpGet httpGet2 = new HttpGet(new URI(check_time_path+"?id="+questionId));
					HttpResponse httpReponse2 = httpClient2.execute(httpGet2);
					result = convertStreamToString(httpReponse2.getEntity().getContent());

					// View changes must run on the UI thread, so the decision is posted there once
					// both replies are in.
					VotePageActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Four cases: time check "false" shows the chart, and if a vote is
							// stored (for example "2" marks option B) also marks and locks it;
							// time check "true" with no vote shows the send button, and with a
							// vote only marks and locks the choice, leaving the chart hidden.
							if(check_voted_string.equals("false") && result.equals("false")){
								pieChart.setVisibility(View.VISIBLE);
								try {
									new Anslist().execute(); //投票顯示
								}catch (Exception e){}
							}else if(!check_voted_string.equals("false") && result.equals("false")){
								pieChart.setVisibility(View.VISIBLE);
								try {
									new Anslist().execute(); //投票顯示
								}catch (Exception e){}
								switch (check_voted_string) {
									case "1":
										ABCDEVoteRadioA.setChecked(true);
										break;
									case "2":
										ABCDEVoteRadioB.setChecked(true);
										break;
									case "3":
										ABCDEVoteRadioC.setChecked(true);
										break;
									case "4":
										ABCDEVoteRadioD.setChecked(true);
										break;
									case "5":
										ABCDEVoteRadioE.setChecked(true);
										break;
								}
								// getTouchables collects the touchable views inside each child;
								// disabling them keeps the stored answer from being changed.
								for(int i=0 ; i<ABCDEVoteRadioGroup.getChildCount(); i++) {
									for (View view : ABCDEVoteRadioGroup.getChildAt(i).getTouchables()) {
										view.setEnabled(false);
									}
								}
							}else if(check_voted_string.equals("false") && result.equals("true")){
								sendABCDEbutton.setVisibility(View.VISIBLE);
							}else if(!check_voted_string.equals("false") && result.equals("true")){
								switch (check_voted_string) {
									case "1":
										ABCDEVoteRadioA.setChecked(true);
										break;
									case "2":
										ABCDEVoteRadioB.setChecked(true);
										break;
									case "3":
										ABCDEVoteRadioC.setChecked(true);
										break;
									case "4":
										ABCDEVoteRadioD.setChecked(true);
										break;
									case "5":
										ABCDEVoteRadioE.setChecked(true);
										break;
								}
								for(int i=0 ; i<ABCDEVoteRadioGroup.getChildCount(); i++) {
									for (View view : ABCDEVoteRadioGroup.getChildAt(i).getTouchables()) {
										view.setEnabled(false);
									}
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	//findView
	private void findView() {
		ABCDEVoteTitle = findViewById(R.id.ABCDEVoteTitle);
		descTextView = findViewById(R.id.descTextView);
		sendABCDEbutton = findViewById(R.id.sendABCDEbutton);
		ABCDEVoteRadioGroup = findViewById(R.id.ABCDEVoteRadioGroup);
		ABCDEVoteRadioA = findViewById(R.id.ABCDEVoteRadioA);
		ABCDEVoteRadioB = findViewById(R.id.ABCDEVoteRadioB);
		ABCDEVoteRadioC = findViewById(R.id.ABCDEVoteRadioC);
		ABCDEVoteRadioD = findViewById(R.id.ABCDEVoteRadioD);
		ABCDEVoteRadioE = findViewById(R.id.ABCDEVoteRadioE);
		pieChart = findViewById(R.id.chart);
	}

	//setListeners
	private void setListeners() {
		sendABCDEbutton.setOnClickListener(new FloatingActionButton.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Options are tested A to E and the first checked one wins; with none checked the
				// click does nothing.
				if(ABCDEVoteRadioA.isChecked())
					ans = "ans1";
				else if(ABCDEVoteRadioB.isChecked())
					ans = "ans2";
				else if(ABCDEVoteRadioC.isChecked())
					ans = "ans3";
				else if(ABCDEVoteRadioD.isChecked())
					ans = "ans4";
				else if(ABCDEVoteRadioE.isChecked())
					ans = "ans5";
				else
					return;

				//建立一個Async Task
				new Question().execute(question_reply_path);
				// The button is hidden and the options locked at once so a second tap cannot send
				// again while the request runs; Question restores them if it fails.
				sendABCDEbutton.setVisibility(View.INVISIBLE);

				for(int i=0 ; i<ABCDEVoteRadioGroup.getChildCount(); i++) {
					for (View view : ABCDEVoteRadioGroup.getChildAt(i).getTouchables()) {
						view.setEnabled(false);
					}
				}
			}
		});
	}

	//畫出圓餅圖
	void drawPieChart(){
		PieDataSet dataSet = new PieDataSet(numVals, ""); //產出圓餅圖
		dataSet.setSliceSpace(3f); //各圓餅圖之間的間距
		dataSet.setSelectionShift(5f); //圓餅圖離圓心的距離

		ArrayList<Integer> colors = new ArrayList<Integer>(); //圓餅圖顏色設定
		// Five library palettes plus holo blue are joined into one list, and slices take colors
		// from it in order, so the first slices get the first palette's colors.
		for (int c : ColorTemplate.VORDIPLOM_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.JOYFUL_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.COLORFUL_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.LIBERTY_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.PASTEL_COLORS) {
			colors.add(c);
		}
		colors.add(ColorTemplate.getHoloBlue());
		dataSet.setColors(colors);

		// This constructor pairs labelVals with the data set's entries by index, so both lists
		// must be the same length.
		PieData data = new PieData(labelVals, dataSet); //產生數據標公式
		data.setValueTextSize(11f); //文字大小設定

		// The chart is animated and given data; invalidate at the end forces a redraw with it.
		pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
		pieChart.setData(data);
		pieChart.setDescription(""); //圓餅圖右下角備註

		Legend l = pieChart.getLegend(); //圓餅圖的解釋板
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(7f); //解釋板之間的間隔
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
		dataSet.setColors(colors); //顏色設定
		pieChart.invalidate();
	}

	//將http request得到的資料轉成string
	private static String convertStreamToString(InputStream inputStream) {
		// Lines are appended without separators, so a reply of "true" followed by a newline
		// becomes "true", which lets the exact comparisons in onCreate match.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			// On a read error the text read so far is returned; the stream is closed either way.
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return stringBuilder.toString();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	class Question extends AsyncTask<String, String, String> {
		/**
		 * Stays 0 unless the reply holds success 1, so any exception counts as a failure.
		 */
		int success = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VotePageActivity.this);
			pDialog.setTitle("Loading");
			pDialog.setMessage("please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				List<NameValuePair> params = new ArrayList<>();

				params.add(new BasicNameValuePair("id", questionId));
				params.add(new BasicNameValuePair("stuid", stuid));
				// Characters 3 to 4 of ans give the answer number, e.g. "ans3" gives "3", which is
				// what the server receives as ans.
				params.add(new BasicNameValuePair("ans", ans.substring(3,4)));

				// send data to url by http request.
				JSONObject json = jsonParser.makeHttpRequest(args[0], "GET", params);
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) { //讀取成功
					products = json.getJSONArray("product");
					products.getJSONObject(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// ans is cleared first, so a retry must go through the click handler again to pick the
			// answer.
			ans="";
			super.onPostExecute(file_url);
			pDialog.dismiss();
			if (success != 1) { //投票失敗：選項與送出鈕留給使用者再試
				Toast.makeText(VotePageActivity.this, "投票失敗，請再試一次", Toast.LENGTH_SHORT).show();
				sendABCDEbutton.setVisibility(View.VISIBLE);
				for(int i=0 ; i<ABCDEVoteRadioGroup.getChildCount(); i++) {
					ABCDEVoteRadioGroup.getChildAt(i).setEnabled(true);
				}
				return;
			}
			// On success the activity finishes.
			VotePageActivity.this.finish();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	class Anslist extends AsyncTask<String, String, String> {
		int success = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VotePageActivity.this);
			pDialog.setTitle("Loading");
			pDialog.setMessage("please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("id", questionId));

				// send data to url by http request.
				JSONObject json = jsonParser.makeHttpRequest(answer_list_path, "GET", params);
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) { //讀取成功
					products = json.getJSONArray("product");
					JSONObject c = products.getJSONObject(0);
					String[] anstemp = new String[5];
					anstemp[0] = c.getString("ans1");
					anstemp[1] = c.getString("ans2");
					anstemp[2] = c.getString("ans3");
					anstemp[3] = c.getString("ans4");
					anstemp[4] = c.getString("ans5");
					String type = c.getString("type");
					int[] ansint = new int[5];
					for(int i=0 ; i<5 ;i++) {
						// Integer.valueOf throws on any count that is not a whole number, which
						// ends the method before any entry is added, so the chart is then drawn
						// without new data.
						ansint[i] = Integer.valueOf(anstemp[i]);
					}

					// The type decides how many counts are plotted and how they are labelled: "1"
					// uses only the first two counts as O and X, "2" all five as A to E, "3" all
					// five as one to five stars; any other type adds nothing. E.g. type "1" with
					// counts 4,1,0,0,0 gives two slices, 4 for O and 1 for X.
					switch(type){
						case "1":
							for(int i=0;i<2;i++){
								numVals.add(new Entry(Float.parseFloat(anstemp[i]),i));
							}

							labelVals.add("O");
							labelVals.add("X");
							break;
						case "2":
							for(int i=0;i<5;i++){
								numVals.add(new Entry(Float.parseFloat(anstemp[i]),i));
							}

							labelVals.add("A");
							labelVals.add("B");
							labelVals.add("C");
							labelVals.add("D");
							labelVals.add("E");
							break;
						case "3":
							for(int i=0;i<5;i++){
								numVals.add(new Entry(Float.parseFloat(anstemp[i]),i));
							}

							labelVals.add("★");
							labelVals.add("★★");
							labelVals.add("★★★");
							labelVals.add("★★★★");
							labelVals.add("★★★★★");
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The chart is drawn even when success is not 1, then with whatever the lists already
			// hold; errors while drawing are ignored.
			try {
				pDialog.dismiss();
				drawPieChart();
			}catch (Exception e){}
		}
	}
}
