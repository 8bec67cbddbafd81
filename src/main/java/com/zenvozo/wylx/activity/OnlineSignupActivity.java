/*
 * Collects a sign-up form of name, ID number, phone, province, city and subject, and submits it as
 * a ProfileSubmitTask. Province and city choices come from text assets in which each line holds a
 * code and a name separated by a space, loaded into name-to-code maps. The chosen names are shown
 * on screen while their codes go into the request. The province list is loaded once and kept, a
 * city list is read again from the chosen province's file each time the city picker opens, and
 * picking a province clears the city. The reply returns through handleResponse and the
 * MessageHandler, and dispatchMessage closes the progress dialog and shows a result toast.
 */
package com.zenvozo.wylx.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TitleBar.Mode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.NetworkTask;
import unnamed.ProfileSubmitTask;

public class OnlineSignupActivity extends BaseActivity {
	
	/**
	 * 消息处理器
	 */
	private MessageHandler<OnlineSignupActivity> handler;
	private EditText nameInput;
	private EditText idNumInput;
	private EditText phoneInput;
	private TextView provinceView;
	private TextView cityView;
	private TextView subjectView;
	
	/**
	 * 省份名称->代号字典
	 */
	private HashMap<String, String> provinceCodes;
	/**
	 * Keys of provinceCodes in HashMap iteration order, so the dialog's order follows the map, not
	 * the file. It stays null until the first province tap and serves as the loaded flag.
	 */
	private String[] provinceNames;
	/**
	 * Shown name of the chosen province; it gates both the city picker and the submit check.
	 */
	private String selectedProvince;
	private String provinceCode;//选择的省份代号
	
	/**
	 * 选择的市区县名称
	 */
	private String selectedCity;
	/**
	 * Code looked up for selectedCity from the province's city file; reset together with
	 * selectedCity when the province changes.
	 */
	private String cityCode;
	
	/**
	 * Chosen entry from subjects; null until picked, which blocks submission.
	 */
	private String selectedSubject;
	/**
	 * 显示正在提交ui
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Fixed choices for the subject picker; the dialog's index maps straight into this array.
	 */
	private final String[] subjects = new String[] { "A1", "A2", "A3", "B1", "B2", "C1", "C2", "C3"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_online_signup);
		
		initViews();
	}
	
	private void initViews() {
		handler = new MessageHandler<OnlineSignupActivity>(this);
		
		TitleBar titleBar = (TitleBar) findViewById(R.id.signup_titlebar);
		titleBar.configure("在线报名", Mode.MODE_BACK, new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnlineSignupActivity.this.finish();
			}
		});
		
		nameInput = (EditText) findViewById(R.id.user_name);
		idNumInput = (EditText) findViewById(R.id.user_idnum);
		phoneInput = (EditText) findViewById(R.id.user_phone);
		provinceView = (TextView) findViewById(R.id.user_province);
		cityView = (TextView) findViewById(R.id.user_city);
		subjectView = (TextView) findViewById(R.id.user_subject);
	}
	
	/**
	 * One click handler for four views, told apart by view ID: the province, city and subject
	 * fields open pickers, and the submit button validates and sends.
	 */
	public void onBtnClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.user_province) {
			//加载省份列表，弹出对话框让用户选择省份
			if (provinceNames == null) {
				provinceCodes = this.loadProvinces();
				Set<Entry<String, String>> provincesSet = provinceCodes.entrySet();
				provinceNames = new String[provincesSet.size()];
				Iterator<Entry<String, String>> iterator = provincesSet
						.iterator();
				
				int i = 0;
				while (iterator.hasNext()) 
				{
					Entry<String, String> entry = iterator.next();
					provinceNames[i++] = entry.getKey();
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择省份区域");
			// which indexes provinceNames, the same array given to the dialog, so it resolves the
			// name and then its code.
			builder.setItems(provinceNames, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedProvince = provinceNames[which];
					provinceCode = provinceCodes.get(selectedProvince);
					provinceView.setText(selectedProvince);
					//重置省份后相应的市区被重置
					selectedCity = null;
					cityCode = null;
					cityView.setText("");
				}
			});
			builder.create().show();
		}
		else if (viewId == R.id.user_city) {
			//加载省份对应城市列表
			if (TextUtils.isEmpty(selectedProvince)) {
				Toast.makeText(this, "请先选择省份", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Reads citycode/<provinceCode>.txt on every open. If the file cannot be opened,
			// loadCities catches the IOException and the empty map gives an empty list.
			final HashMap<String, String> cities = this.loadCities(provinceCode);
			Set<Entry<String, String>> citiesSet = cities.entrySet();
			// cityNames is final so the dialog listener can index it; it holds the map's keys in
			// iteration order.
			final String[] cityNames = new String[citiesSet.size()];
			Iterator<Entry<String, String>> iterator = citiesSet
					.iterator();
			
			int i = 0;
			while (iterator.hasNext())
			{
				Entry<String, String> entry = iterator.next();
				cityNames[i++] = entry.getKey();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择市区县");
			builder.setItems(cityNames, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedCity = cityNames[which];
					cityCode = cities.get(selectedCity);
					cityView.setText(selectedCity);
				}
			});
			builder.create().show();
		}
		else if (viewId == R.id.user_subject) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择科目");
			builder.setItems(subjects, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedSubject = subjects[which];
					subjectView.setText(selectedSubject);
				}
			});
			builder.create().show();
		}
		else if (viewId == R.id.btn_submit) {
			// Checks stop at the first gap, in the order name, phone, province, city, subject. The
			// ID number is read but not required, so an empty one is sent as it is.
			String name = nameInput.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
				
			String idNum = idNumInput.getText().toString();
			String phone = phoneInput.getText().toString();			
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(selectedProvince)) {
				Toast.makeText(this, "报考省份不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(selectedCity)) {
				Toast.makeText(this, "报考市区县不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(selectedSubject)) {
				Toast.makeText(this, "报考科目不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//显示忙ui
			progressDialog = ProgressDialog.show(this, null, "正在提交请求...", false, false);
			// The codes, not the shown names, go into province and city; the subject name goes
			// into the field named unused.
			ProfileSubmitTask task = new ProfileSubmitTask(this);
			task.requestCode = AppConfig.REQ_ONLINE_SIGNUP;
			ProfileSubmitTask.ProfileRequest params = new ProfileSubmitTask.ProfileRequest();
			params.city = cityCode;
			params.name = name;
			params.idNumber = idNum;
			params.phone = phone;
			params.province = provinceCode;
			params.unused = selectedSubject;
			task.payload = params;
			task.execute();
		}
	}
	
	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		// Only the sign-up request code is handled after the base class sees the message.
		super.dispatchMessage(activity, msg);

		if (msg.what == AppConfig.REQ_ONLINE_SIGNUP) {
			//隐藏忙ui
			if (progressDialog!=null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				// Clearing the reference after dismiss means a second reply finds no dialog to
				// dismiss.
				progressDialog = null;
			}
			
			NetworkTask task = (NetworkTask) msg.obj;
			// On failure the toast shows task.message.
			if (task.success) 
				Toast.makeText(this, "报名成功", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, String.format("报名失败:%s", task.message), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void handleResponse(NetworkTask task) {
		// Posts the finished task to the handler with its request code as msg.what, so the UI work
		// runs in dispatchMessage.
		Message msg = new Message();
		msg.what = task.requestCode;
		msg.obj = task;
		
		handler.sendMessage(msg);
	}

	/**
	 * 加载省份代码字典
	 */
	private HashMap<String, String> loadProvinces() {
	    //读入所有省份
		HashMap<String, String> provinceCodes = new HashMap<String, String>();
	    // Each line of citycode/provinces.txt is trimmed and split on single spaces: field 0 is
	    // the code and field 1 the name, stored as name to code. For example, a line "11 北京" gives
	    // put("北京", "11").
	    AssetManager assetManager = this.getAssets();
	    InputStream in = null;
	    InputStreamReader reader = null;
	    LineNumberReader lnreader = null;
	    String line = null;
	      
	    try {
	    	in = assetManager.open("citycode/provinces.txt");
	    	reader = new InputStreamReader(in,"utf-8");
	    	lnreader = new LineNumberReader(reader);
	    	// The loop ends once readLine returns null; a repeated name overwrites the earlier
	    	// code.
	    	do
	    	{
	    		String pc;
	    		String pn;	    			    		
	    	    line = lnreader.readLine();
	    	    if(line!=null){
	    	    	line = line.trim();
	    	    	String[] splits = line.split(" ");
	    	    	pn = splits[1];//省份名称
	    	    	pc = splits[0];//省份代码
	    	    	provinceCodes.put(pn, pc);
	    	    }
	    	}while(line!=null);
	    	//关闭资源
	    	lnreader.close();
	    	reader.close();
	    	in.close();
    	}catch (IOException e) {
    		// On an IOException the trace is printed and whatever was read before it is returned.
    		e.printStackTrace();
    	}
	   
	    return provinceCodes;
	}

	/**
	 * 加载市区县代码字典
	 * @param provinceCode：省份代码
	 * @return 该省份下的市区县代码字典
	 */
	private HashMap<String, String> loadCities(String provinceCode) {
		// Uses the same line format as provinces.txt, read from the file named after the province
		// code. It returns city name to city code, and the map is empty if the file cannot be
		// opened.
		HashMap<String, String> cityCodes = new HashMap<String, String>();
		
	    AssetManager assetManager = this.getAssets();
	    InputStream in = null;
	    InputStreamReader reader = null;
	    LineNumberReader lnreader = null;
	    String line = null;
	    try {
	    	in = assetManager.open(String.format("citycode/%s.txt", provinceCode));
	    	reader = new InputStreamReader(in,"utf-8");
	    	lnreader = new LineNumberReader(reader);
	    	do
	    	{
	    		String cc;
	    		String cn;	    	    
	    		line = lnreader.readLine();
	    		if (line != null) {
	    			line = line.trim();
	    			String[] splits = line.split(" ");
	    			cn = splits[1];//市区县名称
	    			cc = splits[0];//市区县代码
	    			cityCodes.put(cn, cc);
	    		}
	    	} while (line != null);
	    	//关闭资源
	    	lnreader.close();
	    	reader.close();
	    	in.close();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } 
	    return cityCodes;
	}
}
