/*
 * Lists attendance rows for a user id passed in by the launching intent, over a date range the
 * user can pick. onCreate reads the UserID and EmpName extras, sets the title, fills both date
 * fields with a default range and starts a load at once. Tapping a date field opens a picker,
 * which rewrites both the field text and the sFromDate or sToDate string sent to the service; the
 * load button repeats the fetch. GetAttandanceData calls the GetMyAttendance SOAP operation on a
 * background thread and turns the Attendance JSON array into AttendanceModel rows after a fixed
 * header row. onPostExecute then binds those rows through AttendanceAdapter, and the
 * getAttandanceData field keeps fetches from overlapping.
 */
package net.telderen.oriongroupportal.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.adapter.AttendanceAdapter;
import net.telderen.oriongroupportal.models.AttendanceModel;
import net.telderen.oriongroupportal.utility.DefaultValue;
import net.telderen.oriongroupportal.utility.FontsOverride;
import net.telderen.oriongroupportal.utility.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AttendanceActivity extends AppCompatActivity implements View.OnClickListener  {

	private ListView listView;
	private Button btnLoadData;
	
	/**
	 * Replaced by each fetch; index 0 holds the column header row.
	 */
	ArrayList<AttendanceModel> dailydata;	
	GetAttandanceData getAttandanceData = null;

	private EditText txtFromDate;
	private EditText txtToDate;
	
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog fromDatePickerDialog;
	private DatePickerDialog toDatePickerDialog;
	
	/**
	 * Request parameters read by the background task. sFromDate and sToDate hold dd-MMM-yyyy text,
	 * the same form shown in the date fields.
	 */
	private String sUserID = "";
	private String sEmpName = "";
	private String sFromDate="";
	private String sToDate="";
	
	ProgressDialog prog_dialog;
	
	SessionManager session;
	
	private static final String OPERATION_NAME = "GetMyAttendance";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = DefaultValue.SERVICE_URL;
	private static final String SOAP_ACTION = "http://tempuri.org/" + OPERATION_NAME;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_attendance );
		FontsOverride.setDefaultFont(this, "DEFAULT");

		Intent intent = getIntent();
		// The user id comes from the intent rather than the session, so the caller decides whose
		// attendance is loaded.
		sUserID = intent.getStringExtra("UserID");
    	sEmpName = intent.getStringExtra("EmpName");
    	
    	// An empty EmpName extra gives the plain title; otherwise the name is appended to it.
    	if(sEmpName.isEmpty()){
    		this.setTitle("Attendance Details");
    	}
    	else{
    		this.setTitle("Attendance Details of " + sEmpName);
    	}
		
		listView = (ListView) findViewById(R.id.lvAttandance);
		btnLoadData = (Button) findViewById(R.id.buttonLoadAttand);
        txtFromDate = (EditText) findViewById(R.id.etxt_fromdate);
        txtToDate = (EditText) findViewById(R.id.etxt_todate);

		//Now I want to customize my Font...
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AppFont.ttf");
		//Assigning typeface to the button and date fields
		btnLoadData.setTypeface(font);
		txtFromDate.setTypeface(font);
		txtToDate.setTypeface(font);

		txtFromDate.setOnClickListener(this);
		txtToDate.setOnClickListener(this);
		btnLoadData.setOnClickListener(this);
		
		// Order matters: the date defaults must be set before LoadAttendanceDetails builds its
		// first request from sFromDate and sToDate.
		LoadUserSession();
		LoadControls();
		LoadAttendanceDetails();		
	}

	@Override
	public void onBackPressed() {
		// Back opens a new MainActivity and finishes this screen, instead of returning to whatever
		// was below it on the back stack.
		Intent intent = new Intent( AttendanceActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}


	private void LoadUserSession() {
		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    	session = new SessionManager(AttendanceActivity.this);	 		
 		session.checkLogin();
        // get user data from session
        session.getUserDetails();
	}
	
	private void LoadControls() {
		// default range: the last 15 days up to today
		Calendar calendar = Calendar.getInstance();
		// Calendar carries the subtraction across month and year boundaries, so the from-date can
		// fall in an earlier month or year.
		calendar.add(Calendar.DAY_OF_MONTH, -15);
		// The MMM pattern with Locale.US gives English three-letter month abbreviations whatever
		// the device language is.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		String currentDateInString = sdf.format(calendar.getTime());
        // TYPE_NULL keeps the soft keyboard from opening, so a tap reaches onClick and opens the
        // date picker instead.
        txtFromDate.setInputType(InputType.TYPE_NULL);
        txtFromDate.setText(currentDateInString);
        txtFromDate.requestFocus();
        sFromDate = currentDateInString;
		
		// A new Calendar starts again at the current time; reusing the first one would give the
		// from-date again.
		calendar = Calendar.getInstance();
		sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		currentDateInString = sdf.format(calendar.getTime());
		txtToDate.setText(currentDateInString);
		txtToDate.setInputType(InputType.TYPE_NULL);
        sToDate = currentDateInString;
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	       return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	   }

	@Override
	public void onClick(View v) {
		// Each picker opens on the current date rather than on the date already shown in the
		// field.
		if (v == txtFromDate) {
			Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            
            DatePickerDialog dialog = new DatePickerDialog(AttendanceActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker gives a full year and a zero-based month. This Date constructor
                    // takes years since 1900 and also a zero-based month, so only the year is
                    // shifted, by subtracting 1900.
                    Date date = new Date((year-1900), monthOfYear, dayOfMonth);
                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    txtFromDate.setText(format.format(date));
                    // Only the stored text changes here; nothing reloads until the load button is
                    // pressed.
                    sFromDate = format.format(date);
                }
            }, year, month, day);
            dialog.show();
        }
		
		if (v == txtToDate) {
			Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            
            DatePickerDialog dialog = new DatePickerDialog(AttendanceActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Date date = new Date((year-1900), monthOfYear, dayOfMonth);
                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    txtToDate.setText(format.format(date));
                    sToDate = format.format(date);
                }
            }, year, month, day);
            dialog.show();
        }
		
		if (v == btnLoadData) {
        	LoadAttendanceDetails();
        }
	}
	
	@SuppressWarnings("unchecked")
	public void LoadAttendanceDetails() {
        if(isNetworkAvailable()){
        	// A fetch already in progress makes this call do nothing. The check comes before the
        	// dialog is created, so a repeated call does not open a second dialog.
        	if (getAttandanceData != null) {
    			return;
    		}

    		getAttandanceData = new GetAttandanceData();
			prog_dialog = ProgressDialog.show(this, "", "Please wait...", true);
	        prog_dialog.setCancelable(false);
	        prog_dialog.show();
    		getAttandanceData.execute((Void) null);
        }
        else{
    		Toast.makeText(AttendanceActivity.this, "No internet available now...", Toast.LENGTH_LONG).show();
        }		
	}
	
	public class GetAttandanceData extends AsyncTask<Void, Void, Boolean> {		
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				// Fixed two-second pause before the request; an interrupt counts as a failed load.
				Thread.sleep(2000);
			}catch(InterruptedException e){
				return false;
			}
	        SoapSerializationEnvelope envelope = null;
	        dailydata = new ArrayList<AttendanceModel>();	        	        
            
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // Property names must match the service operation's parameters; the dates go as the
            // same dd-MMM-yyyy strings shown on screen.
            request.addProperty("UserId", sUserID);
            request.addProperty("FromDate", sFromDate);
            request.addProperty("ToDate", sToDate);
        
	        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.setOutputSoapObject(request);
	        envelope.dotNet = true;
	        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS, 20000);
		       transport.debug = true;
		try{		        
	        transport.call(SOAP_ACTION, envelope);
	        // A reply that is not a primitive fails this cast and is reported as failure through
	        // the catch below.
	        SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
           
            if (!resultString.toString().isEmpty()) {
            	JSONObject json = new JSONObject(resultString.toString());
            	JSONArray jsonarray = json.getJSONArray("Attendance");
            	
            	// The header is stored as an ordinary data item, so the adapter draws the column
            	// titles as the first list row. Data rows take ids from the loop index, so the
            	// first data row also carries id 0.
            	AttendanceModel header = new AttendanceModel(0, "Date", "Intime" ,"Outtime","Status", "Comments");
            	dailydata.add(header);
           
            	for (int i = 0; i < jsonarray.length(); i++) {	        
	                	JSONObject jsob = jsonarray.getJSONObject(i);
	                 
	                	int id = i;
	                	// Every field is read with getString, so one missing key throws and fails
	                	// the whole load rather than skipping a single row.
	                	String Date = jsob.getString("AttnDate");
						String Intime = jsob.getString("ActualInTime");
						String Outtime = jsob.getString("ActualOutTime");
						String Status = jsob.getString("Status");
						String Comments = jsob.getString("Comments");
					
						AttendanceModel attendanceModel = new AttendanceModel(id, Date, Intime, Outtime, Status, Comments);
					
						dailydata.add(attendanceModel);
                }  
                // An empty Attendance array still succeeds and leaves just the header row.
                return true;
            }
            else{
                return false;
            }
		}           
		catch(Exception ex){
	        return false;
		}
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				getAttandanceData = null;
				// On failure the previously bound rows stay on screen and the toast explains why
				// they were not refreshed.
				if (success) {
					AttendanceAdapter uadapter = new AttendanceAdapter(AttendanceActivity.this, dailydata);
					listView.setAdapter(uadapter);
					prog_dialog.dismiss();
				} 
				else {
					prog_dialog.dismiss();
					Toast.makeText(AttendanceActivity.this, "Attendance could not be loaded. Try again", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception ex){
			}
		}
		
		@Override
		protected void onCancelled() {
			// Clears the guard so the load button can start a new fetch.
			getAttandanceData = null;
		}
	}
}
