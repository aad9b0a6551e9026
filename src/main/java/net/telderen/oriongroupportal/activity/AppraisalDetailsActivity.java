/*
 * Shows the signed-in user's salary lines in a list. On creation it checks for an active network
 * connection; if there is one, it shows a blocking progress dialog and starts GetSalaryDetails.
 * That task waits two seconds, builds a user id from session details and calls the
 * GetSalaryDetails SOAP operation. The reply is JSON text whose SalaryDetails array becomes
 * SalaryModel rows in the shared salarydata list. onPostExecute then binds those rows through
 * SalaryAdapter and dismisses the dialog, or shows a toast if any step failed. The getSalary field
 * holds the running task, so a call made while one is pending does nothing.
 */
package net.telderen.oriongroupportal.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.adapter.SalaryAdapter;
import net.telderen.oriongroupportal.models.SalaryModel;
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

/**
 * The user id sent to the service comes from SessionManager, not from the launching intent, so a
 * session must exist before this screen loads.
 */
public class AppraisalDetailsActivity extends AppCompatActivity {
	private ListView listView;
	ArrayList<SalaryModel> salarydata;
	SessionManager session;
	ProgressDialog prog_dialog;
	/**
	 * Non-null while a fetch is running; onPostExecute and onCancelled clear it so a later call
	 * can start a new fetch.
	 */
	private GetSalaryDetails getSalary = null;
	private TextView lblDisplay;

	private static final String OPERATION_NAME = "GetSalaryDetails";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	/**
	 * SOAP_ACTION joins the same namespace and operation name that the request object is built
	 * with, so the two must change together.
	 */
	private static final String SOAP_ADDRESS = DefaultValue.SERVICE_URL;
	private static final String SOAP_ACTION = "http://tempuri.org/" + OPERATION_NAME;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_appraisal_details );

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FontsOverride.setDefaultFont(this, "DEFAULT");
    	
    	session = new SessionManager(getApplicationContext());
        
		listView = (ListView) findViewById(R.id.lvAppraisal);

		lblDisplay = (TextView) findViewById(R.id.lblName);

		//Now I want to customize my Font...
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AppFont.ttf");
		//Assigning typeface to lblDisplay
		lblDisplay.setTypeface(font);

        // Without a connection no task starts and the list stays empty; only a toast is shown.
        if(isNetworkAvailable()){
			prog_dialog = ProgressDialog.show(this, "", "Please wait...", true);
            prog_dialog.setCancelable(false);
    	    prog_dialog.show();
    	    GetSalaryInfo();
        }
        else{
    		Toast.makeText(AppraisalDetailsActivity.this, "No internet available now...", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Returns true only when the system reports an active network that is also connected; a null
	 * active network counts as offline.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	       return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	   }
	
	@SuppressWarnings("unchecked")
	public void GetSalaryInfo() {
		// Guards against overlapping fetches, since each task replaces salarydata and two running
		// tasks would both write to it.
		if (getSalary != null) {
			return;
		}
		getSalary = new GetSalaryDetails();
		getSalary.execute((Void) null);
	}
	
	public class GetSalaryDetails extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Fixed two-second pause before the request; an interrupt during it is reported as
				// a failed load.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return false;
			}
			SoapSerializationEnvelope envelope = null;
	        // A fresh list for each run, filled here on the background thread and read by FillGrid
	        // on the UI thread once onPostExecute runs.
	        salarydata = new ArrayList<SalaryModel>();

			String UserName = "";
			session.checkLogin();
			HashMap<String, String> user = session.getUserDetails();
			// company id followed by the employee code
			UserName = user.get("ComID") + user.get("code");

	        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("UserID", UserName);

	        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.setOutputSoapObject(request);
	        // Makes ksoap2 encode the request in the form .NET web services expect.
	        envelope.dotNet = true;
	        // Timeout is in milliseconds, here twenty seconds; a timeout throws inside the try
	        // below and the task returns false.
	        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS, 20000);
		       transport.debug = true;
		try{		        
	        transport.call(SOAP_ACTION, envelope);
	        // The reply is expected to be a single primitive holding JSON text; any other response
	        // type fails this cast and is reported as failure by the catch.
	        SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
           
            if (!resultString.toString().isEmpty()) {
            	JSONObject json = new JSONObject(resultString.toString());
            	JSONArray jsonarray = json.getJSONArray("SalaryDetails");
           
            	for (int i = 0; i < jsonarray.length(); i++) {	        
                	JSONObject jsob = jsonarray.getJSONObject(i);
                 
                	// The loop index doubles as the model id, so ids run 0, 1, 2 in reply order.
                	int id = i;
					String Description = jsob.getString("Description");
					String Amount = jsob.getString("Amount");
				
					SalaryModel salaryModel = new SalaryModel(id, Description, Amount);
					salarydata.add(salaryModel);
                }   
                // An empty SalaryDetails array still returns true and yields an empty list.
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
			getSalary = null;
			// On success the adapter is rebuilt from the new list; on failure whatever adapter was
			// bound before stays in place.
			if (success) {
				FillGrid();
				prog_dialog.dismiss();
			} 
			else {
			   prog_dialog.dismiss();
			   Toast.makeText(AppraisalDetailsActivity.this, "Salary details could not be loaded. Try again", Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			getSalary = null;
			prog_dialog.dismiss();
		}
	}
	
	private void FillGrid() {
		SalaryAdapter uadapter = new SalaryAdapter(this, salarydata);
		listView.setAdapter(uadapter);
	}
	
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	       switch (item.getItemId()) {
	       // The action-bar Up arrow, enabled in onCreate, acts like the back key.
	       case android.R.id.home:
	           // app icon in action bar clicked; go back
	           this.onBackPressed();
	           return true;       
	       default:
	           return super.onOptionsItemSelected(item);
	       }
	   }

}
