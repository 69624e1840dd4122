/*
 * Runs a network check screen. A worker thread builds the traceroute targets from the test-URL
 * database, or from a fixed list when it returns null, and fills the ping list. It then looks up
 * the device's external IP and starts TestingTask. TestingTask runs a bundled traceroute binary
 * against each target, pings each ping entry and appends every result to a scrolling text view.
 * When the task ends, TestResultUploading posts the whole text, with a timestamp and the stored
 * student id, to a report URL; with no connection, or a reply containing "Not Found", it saves the
 * text through the test-result DAO instead. The fields tracelist, pinglist, destTitle, result and
 * cmd are shared by the worker thread, the task and UI-thread runnables, so both lists must be
 * filled before the task starts.
 */
package tw.edu.lorvetia.NetworkCheck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

import tw.edu.lorvetia.DBDAO.DBDAO_TestResult;
import tw.edu.lorvetia.DBDAO.DBDAO_TestUrl;
import tw.edu.lorvetia.DBDAO.TestInformation;
import tw.edu.lorvetia.DBDAO.TestResult;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.Utils.SourceIPResponse;

public class TraceRouteActivity extends AppCompatActivity {
	/**
	 * Overall progress from 0 to 100: set to 10 once the source IP is shown, raised by up to 60
	 * across the traceroutes, and set to 100 when the upload ends.
	 */
	ProgressBar progressbar_traceroute;
	TextView textView_traceroute_detail;
	TextView textView_traceroute_sourceip;
	TextView  textView_traceroute_status;
	/**
	 * Files directory the traceroute binary is copied to and run from; getViewElement sets it
	 * before any command is built.
	 */
	String app_path = null;
	String sourceIP;
	/**
	 * Busy indicator, hidden when the upload finishes or when the external IP can't be read.
	 */
	ProgressBar progressbar_tracerouting;
	/**
	 * Entries are "target,title"; a resolved host name gives a target of the form "name/ip", which
	 * the task splits at the slash.
	 */
	ArrayList<String> tracelist;
	String destTitle;
	/**
	 * Entries are "ip,title"; pinged after all traceroutes.
	 */
	ArrayList<String> pinglist;
	/**
	 * Written by the task's background thread; the runnables it posts copy the values into locals
	 * first.
	 */
	String result;
	String cmd;
	Context mContext;
	DBDAO_TestResult mDBDao;
	/**
	 * Kept so that pressing back can cancel the running test.
	 */
	TestingTask mTestingTask;
	
	// 畫面覆蓋特殊檢查機制
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch delivered while another window covers this one, fully or partly, is dropped
		// and the warning is shown once per gesture. Only unobscured touches reach the views.
		if((event.getFlags()& MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
			return false;
			
		}else if((event.getFlags()&MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
			return false;
			
		}else {
			
			return super.dispatchTouchEvent(event);
		}

	}
	
	/**
	 * With both cancel flags off, only the positive button closes this dialog.
	 */
	private void showOverlayWarningDialog() {
		AlertDialog dialog = new AlertDialog.Builder(TraceRouteActivity.this)
				.setTitle("螢幕覆蓋偵測")
		.setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
		.setPositiveButton("確定",null)
		.show();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

	}

	private void showSafeMessage() {
		AlertDialog dialog = new AlertDialog.Builder(TraceRouteActivity.this)
				.setTitle("安全")
				.setMessage("未偵測到任何覆蓋，您可以安心使用。")
				.setPositiveButton("好的",null)
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_networkcheck_traceroute);

		// 禁止畫面覆蓋
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			// From API level 31 the system hides non-system overlay windows while this window is
			// visible; older versions depend only on the touch check.
			getWindow().setHideOverlayWindows(true);
		}
		mContext = this;
		mDBDao = new DBDAO_TestResult(mContext);
		// Opened here and used later by the upload task to store results that could not be sent.
		mDBDao.openDataBase();
		getViewElement();
		doPreTesting();
	}
	/**
	 * Runs on its own thread because the database query and the DNS lookups must not run on the
	 * main thread. getTestList and startTesting follow in that order, so both lists exist before
	 * the task reads them.
	 */
	private void doPreTesting() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					tracelist = new ArrayList<String>();
					List<String> areaList = new ArrayList<String>();
					// Rows are matched on the "[area] building" text built from each database row,
					// so only these three titles are traced.
					areaList.add("[和平] 圖資處");
					areaList.add("[校外] Facebook");
					areaList.add("[校外] HiNet首頁");

					DBDAO_TestUrl writeDb = new DBDAO_TestUrl(mContext);
					writeDb.openDataBase();
					List<TestInformation> data = writeDb.queryDataList();
					if (data != null) {
						for (TestInformation element : data) {
							if (areaList.contains("[" + element.getArea() + "] " + element.getBuildings())) {
								// Values containing "www" are treated as host names;
								// InetAddress.toString gives "name/ip", which keeps the name for
								// the report header.
								if (element.getIP().contains("www")) {
									URL url = new URL("https://" + element.getIP());
									String host = url.getHost(); //get host
									try {
										InetAddress inetAddr=InetAddress.getByName(host);
										tracelist.add(inetAddr.toString()+","+"["+element.getArea()+"] "+element.getBuildings());
									} catch (UnknownHostException e) {
										// A name that can't be resolved (offline, say) is traced as
										// given, so the other targets and the report still go ahead.
										tracelist.add(element.getIP()+","+"["+element.getArea()+"] "+element.getBuildings());
									}
								} else {
									tracelist.add(element.getIP()+","+"["+element.getArea()+"] "+element.getBuildings());
								}
							}

						}
					}else {
						tracelist.add("203.0.113.7"+","+"校首頁");
						tracelist.add("168.95.1.1"+","+"中華電信DNS");
						tracelist.add("8.8.8.8"+","+"Google DNS");
						tracelist.add("140.111.14.180"+","+"教育部");
						ResponseTimeTestActivity.useTestHosts(tracelist);
					}
					getTestList();
					startTesting();
				} catch (Exception ex) {
					// Any failure here, such as a malformed URL or a database error, ends the
					// thread before startTesting, so no test runs.
					ex.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When an AsyncTask is cancelled, onCancelled is called instead of onPostExecute, so no
		// upload starts.
		if(mTestingTask != null) mTestingTask.cancel(true);
	}
	private void getTestList() {
	
		pinglist = new ArrayList<String>();

		pinglist.add("140.127.160.41"+","+"中山大學(對和平)");
		pinglist.add("140.127.160.125"+","+"中山大學(對燕巢)");
		pinglist.add("202.39.253.11"+","+"中華電信 DNS");
		ResponseTimeTestActivity.useTestHosts(pinglist);
	
	}

	private void getViewElement(){
		app_path= getApplicationContext().getFilesDir().getAbsolutePath();

		textView_traceroute_detail = findViewById(R.id.textView_traceroute_detail);
		// Appends the device name to the layout's text, so the report begins with it.
		textView_traceroute_detail.setText(textView_traceroute_detail.getText() + getDeviceName());
		textView_traceroute_detail.setMovementMethod(new ScrollingMovementMethod());  

		textView_traceroute_sourceip = findViewById(R.id.textView_traceroute_sourceip);

		textView_traceroute_status = findViewById(R.id.textView_traceroute_status);

		progressbar_traceroute = findViewById(R.id.progressbar_traceroute);
		progressbar_traceroute.setProgress(0);

		progressbar_tracerouting = findViewById(R.id.progressbar_tracerouting);
	}
	private void startTesting(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				SourceIPResponse srcip = new SourceIPResponse();
				try {
					sourceIP = srcip.getSourceIP();
					// 9 is the length of "Address: ", so this keeps the text between that marker
					// and "</body>". No reply, or one without both markers (an error page), shows
					// the "no external IP" message.
					if (!sourceIP.contains("Address: ")) throw new StringIndexOutOfBoundsException("no address");
					sourceIP = sourceIP.substring( sourceIP.indexOf("Address: ")+9, sourceIP.indexOf("</body>"));

					// The label after the IP comes from checkCampus.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							textView_traceroute_sourceip.setText("您的IP為 : "+sourceIP+"("+checkCampus(sourceIP)+")");
							textView_traceroute_status.setText("測試至校首頁回傳節點");
							textView_traceroute_detail.append("\n\nMy External IP: "+sourceIP);
							progressbar_traceroute.setProgress(10);
						}
					});
					mTestingTask = new TestingTask();
					// Started only when the IP was parsed; when it wasn't, neither traceroute nor
					// upload runs.
					mTestingTask.execute();

				} catch (NullPointerException | IndexOutOfBoundsException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							textView_traceroute_sourceip.setText("無法取得您的外部IP");
							progressbar_tracerouting.setVisibility(View.GONE);
						}
					});
				}
			}
		});

		thread.start();

	}

	/**
	 * Lines are joined with no separator, so line breaks in the reply are lost; on a read error
	 * the text read so far is returned, and the stream is closed in every case.
	 */
	private static String convertStreamToString(java.io.InputStream is) {            
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {

				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}


	/**
	 * Example: manufacturer "acme" with model "X1" gives "Acme X1"; model "acme X1" starts with
	 * the manufacturer (case-sensitive), so it alone is capitalized, also giving "Acme X1".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Null or empty gives ""; only the first character is changed.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	/**
	 * Copies the asset named raw into private app storage as filename, replacing any earlier copy.
	 */
	private void copyFromAssets(Context context, String raw, String filename) throws Exception {
		InputStream ins = context.getAssets().open(raw);
		byte[] buffer = new byte[ins.available()];
		ins.read(buffer);
		ins.close();
		FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		fos.write(buffer);
		fos.close();
	}


	// Copies the binary from assets and makes it executable when it is not in the files dir yet
	private void verifyFile(Context context ,String file)
	{
		try 
		{

			// Opening succeeds only when the file already exists in the files directory, so the
			// copy runs once per install.
			context.openFileInput(file);
		} 
		catch (FileNotFoundException e) 
		{
			try 
			{	
				copyFromAssets(context,file,file);
				// Mode 700 gives the owner read, write and execute; exe's output for this command
				// is discarded.
				exe("chmod 700 " + app_path + "/" + file);				

			} 
			catch (Exception e1)
			{

				e1.printStackTrace();
			}  
		}
	}

	
	/**
	 * Sends one echo with a 2-second wait; -O makes ping print a line when no reply comes. A reply
	 * line ending in "time=12.3 ms" adds "12.3 ms ", total loss adds "無回應 ", and an exception
	 * returns "".
	 */
	public String ping(String ip){

		 final String SEPARATOR = " ";

		 String pingCommand = "ping -c 1 -W 2 -O " + ip;
		 String inputLine = "";
		 Process process ;
		 StringBuffer echo = new StringBuffer();

		 String result = "";
		try {
			process   = Runtime.getRuntime().exec(pingCommand);
			// The output is read only after ping exits.
			process.waitFor();
			BufferedReader in =
					new BufferedReader(new InputStreamReader(process.getInputStream()));

			while ((inputLine = in.readLine()) != null) {

				if (inputLine.contains("time=")){
					echo.append(inputLine.substring(inputLine.lastIndexOf("=") + 1)  + SEPARATOR);
				} else if(inputLine.contains("100% packet loss")){
					echo.append("無回應"  + SEPARATOR);
				}

			}

			result = echo.toString();

		}catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}





	/**
	 * Only standard output is read. Hop lines get each space replaced by two tabs for column
	 * layout, and each line is prefixed with "\n", so the result starts with a blank line. On an
	 * exception the output read so far is returned.
	 */
	private String exe(String command){ 
		String line; 
		StringBuilder sb = new StringBuilder();

		try { 
			Process process = Runtime.getRuntime().exec(command); 
			InputStream outstrem = process.getInputStream(); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(outstrem));

			while ((line = reader.readLine()) != null){
				if (!line.contains("traceroute"))
					line=line.replace(" ", "\t\t");	

				else if (line.contains("traceroute to")){
					// Example: "traceroute to NAME (ADDR), 30 hops max, 60 byte packets" first
					// loses the suffix, then "(ADDR)", leaving "traceroute to NAME ,".
					String seq = line.substring(line.indexOf("("), line.indexOf(")")+1);
					line = line.replace(" 30 hops max, 60 byte packets", "");
					line = line.replace(seq, "");
				}


				sb.append("\n"+ line); 
			} reader.close(); 
		} catch (Exception e) { 
			e.printStackTrace(); 

		}
        
		return "\n"+sb.toString(); 
	}
	
	public class TestingTask extends AsyncTask<Void, Void, Boolean> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Both binaries are copied on first use before any command runs.
			verifyFile(getApplicationContext(),"busybox");	
			verifyFile(getApplicationContext(),"traceroute");

			Iterator<String> it_tracelist = tracelist.iterator();
			while(it_tracelist.hasNext()){
				destTitle = it_tracelist.next();

				// For "name/ip,title" the address between slash and comma is traced; otherwise the
				// text before the comma. -q 1 sends one probe per hop, -n skips name lookups and
				// -w 2 waits 2 seconds per probe.
				if(destTitle.contains("/"))
					cmd = app_path+"/traceroute -q 1 -n -w 2 " + destTitle.substring(destTitle.indexOf("/")+1,destTitle.indexOf(","));
				else
					cmd = app_path+"/traceroute -q 1 -n -w 2 " + destTitle.substring(0,destTitle.indexOf(","));

				// Blocks until traceroute exits, so targets run one after another.
				result = exe(cmd);
				// The loop goes on to the next target before the UI thread runs this, so the
				// runnable keeps this target's title and output.
				final String tracedTitle = destTitle, tracedResult = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String destTitle = tracedTitle, result = tracedResult;

						textView_traceroute_status.setText("測試至"+destTitle.substring(destTitle.indexOf(",")+1)+"回傳節點");

						// For every resolved entry, the numeric address in the header is replaced
						// by its host name, so the report shows "traceroute to name".
						if(destTitle.contains("/")){
							for(int i=0;i<tracelist.size();i++){
								if(tracelist.get(i).contains("/")){
									String domainname = tracelist.get(i).substring(0,tracelist.get(i).indexOf("/"));
									String orgip = tracelist.get(i).substring(tracelist.get(i).indexOf("/")+1, tracelist.get(i).indexOf(","));
									result = result.replace("traceroute to "+orgip,"traceroute to "+domainname);

								}
							}

						}
						textView_traceroute_detail.append(result);
						// Integer division: 3 targets add 20 each, reaching 70; 7 targets add 8
						// each, reaching 66. This runs once per entry, so the size is never zero
						// here.
						progressbar_traceroute.incrementProgressBy(60/tracelist.size());
					}
				});

			}

			for(int i=0 ; i<pinglist.size() ; i++){

				try {
					// Waits one second before each ping.
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				destTitle = pinglist.get(i);
				result = ping(destTitle.substring(0,destTitle.indexOf(",")));
				cmd = pinglist.get(i);
				final String pingedTitle = destTitle, pingedResult = result;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String destTitle = pingedTitle, result = pingedResult;

						textView_traceroute_status.setText("測試至"+destTitle.substring(destTitle.indexOf(",")+1)+"回傳節點");
						textView_traceroute_detail.append("\n\nPing to "+ destTitle.substring(0,destTitle.indexOf(",")) + " "+ result);

					}
				});


			}

			return false;

		}


		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

		  // Runnables posted from doInBackground are queued on the main thread ahead of this
		  // callback, so the text the upload reads already holds every result; the upload starts
		  // whatever doInBackground returned.
		  new TestResultUploading().execute();

		}
	}
	
	/**
	 * Returns the label shown after the source IP; the first matching range wins. Octets have at
	 * most three digits, so parsing can't overflow, and a value such as 999 passes the pattern but
	 * matches no range, giving "校外網路".
	 */
	String checkCampus(String ip) {
		String campus = "";
		
		String[] array = ip.split("\\.");
		// Anything but a dotted quad of numbers (an IPv6 address, say) falls through to "校外網路".
		// The first range accepts any 140.127.x.y with x from 36 to 80. The others match one third
		// octet and six fourth-octet values each.
		if (!ip.matches("(\\d{1,3}\\.){3}\\d{1,3}")) return "校外網路";
		if(Integer.parseInt(array[0]) == 140 && Integer.parseInt(array[1]) == 127 && Integer.parseInt(array[2]) >= 36 && Integer.parseInt(array[2]) <= 80) {
			campus = "學網校內";
			
		} else if(Integer.parseInt(array[0]) == 61 && Integer.parseInt(array[1]) == 216 && Integer.parseInt(array[2]) == 116 && Integer.parseInt(array[3]) >= 67 && Integer.parseInt(array[3]) <= 72) {
			campus = "中華電信和平校內";
			
		} else if(Integer.parseInt(array[0]) == 60 && Integer.parseInt(array[1]) == 249 && Integer.parseInt(array[2]) == 179 && Integer.parseInt(array[3]) >= 229 && Integer.parseInt(array[3]) <= 234) {
			campus = "中華電信和平校內";
			
		} else if(Integer.parseInt(array[0]) == 59 && Integer.parseInt(array[1]) == 120 && Integer.parseInt(array[2]) == 117 && Integer.parseInt(array[3]) >= 223 && Integer.parseInt(array[3]) <= 228) {
			campus = "中華電信和平校內";
			
		} else if(Integer.parseInt(array[0]) == 61 && Integer.parseInt(array[1]) == 216 && Integer.parseInt(array[2]) == 113 && Integer.parseInt(array[3]) >= 157 && Integer.parseInt(array[3]) <= 162) {
			campus = "中華電信燕巢校內";
			
		} else if(Integer.parseInt(array[0]) == 61 && Integer.parseInt(array[1]) == 216 && Integer.parseInt(array[2]) == 112 && Integer.parseInt(array[3]) >= 151 && Integer.parseInt(array[3]) <= 156) {
			campus = "中華電信燕巢校內";
			
		} else if(Integer.parseInt(array[0]) == 61 && Integer.parseInt(array[1]) == 216 && Integer.parseInt(array[2]) == 55 && Integer.parseInt(array[3]) >= 181 && Integer.parseInt(array[3]) <= 186) {
			campus = "中華電信燕巢校內";
			
		} else {
			campus = "校外網路";
		}
		return campus;
	}
	

	class TestResultUploading extends AsyncTask<Void,Void,Boolean> {
		String uploadpath;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			NKNUApplication app = new NKNUApplication();
			uploadpath = app.getTracerouteReport();

			// Read in onPreExecute because that runs on the UI thread, where the view may be
			// touched.
			result = textView_traceroute_detail.getText().toString();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
			Date now = new Date();
			String dateString = formatter.format(now);
			// The timestamp uses the pattern shown, down to milliseconds, after a space.
			result = result +" "+dateString;

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {

				HttpPost post = new HttpPost(uploadpath);
				List<NameValuePair> params = new ArrayList<NameValuePair>(1);
				HttpClient httpClient = new DefaultHttpClient();
				SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);

				params.add(new BasicNameValuePair("stuid", settings.getString("stuid","")));

				// Flattens the report: newlines, double tabs and tabs become spaces, then each
				// pair of spaces becomes one in a single pass, so two newlines end as one space
				// but four spaces end as two.
				params.add(new BasicNameValuePair("qrCodeResult", result.replace("\n", " ").replace("\t\t", " ").replace("\t", " ").replace("  "," ")));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

				entity.setContentEncoding(HTTP.UTF_8);
				post.setHeader(HTTP.CONTENT_TYPE,"application/x-www-form-urlencoded; charset=utf-8");
				post.setEntity(entity);
				// Connection and read timeouts are each 2 seconds.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(2 * 1000));
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Integer.valueOf(2 * 1000));

				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				Boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
				// With no active connected network the text is stored at once, with no request
				// made.
				if (isConnected){

					// A post that fails (server down, timeout) is stored and told like a "Not
					// Found" reply.
					String executeResult = "Not Found";
					try {
						HttpResponse httpResponse = httpClient.execute(post);
						executeResult = TraceRouteActivity.convertStreamToString(httpResponse.getEntity().getContent());
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Any reply body containing "Not Found" counts as a failure and the text is
					// stored; any other reply counts as success.
					if (executeResult.contains("Not Found")){
						TestResult insertResult = new TestResult(settings.getString("stuid",""),result.replace("\n", " ").replace("\t\t", " ").replace("\t", " ").replace("  "," "));
						mDBDao.insertData(insertResult);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressbar_tracerouting.setVisibility(View.GONE);
								progressbar_traceroute.setProgress(100);
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setTitle("失敗").setMessage("回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳")
										.setCancelable(false)

										.setNegativeButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {


											}
										})
										.show();
							}
						});


					}else {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressbar_tracerouting.setVisibility(View.GONE);
								textView_traceroute_status.setText("測試結果回傳成功！");
								progressbar_traceroute.setProgress(100);
							}
						});

					}

				}else {
					// Stored with the same flattening as the posted text.
					TestResult insertResult = new TestResult(settings.getString("stuid",""),result.replace("\n", " ").replace("\t\t", " ").replace("\t", " ").replace("  "," "));
					mDBDao.insertData(insertResult);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressbar_tracerouting.setVisibility(View.GONE);

							progressbar_traceroute.setProgress(100);
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("失敗").setMessage("回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳")
									.setCancelable(false)

									.setNegativeButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {


										}
									})
									.show();
						}
					});

				}

			} catch (Exception e) {

			}
			// Any other exception, for example from the database insert, ends the upload with no
			// dialog or status change.
			return false;
		}

	}
}
