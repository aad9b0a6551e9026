/*
 * Takes an employee id and password and checks them against the GetUserInfo SOAP operation. On
 * success it stores the returned profile in the session and replaces itself with MainActivity.
 * Tapping the login button clears the message label and, when a network connection is active,
 * shows a blocking progress dialog and calls attemptLogin. attemptLogin copies the field text into
 * sEmpID and sPassword and starts UserLoginTask. That task waits two seconds, sends the
 * credentials, reads the first object of the returned JSON array and saves its fields through
 * SessionManager.createLoginSession; onPostExecute then opens the main screen or shows a failure
 * message.
 */
package net.telderen.oriongroupportal.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.utility.DefaultValue;
import net.telderen.oriongroupportal.utility.FontsOverride;
import net.telderen.oriongroupportal.utility.SessionManager;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends AppCompatActivity{

    // UI references.
    private EditText txtEmpID;
    private EditText txtPassword;
    private TextView lblMessageBox;
    private TextView appsName;
    private TextView companyBrand;
    private Button btnLogin;
    
    ProgressDialog prog_dialog;
    
    /**
     * Set while a login request is running; attemptLogin returns early as long as it is non-null.
     */
    private UserLoginTask uAuthTask = null;
 
    /**
     * Copied from the input fields on the UI thread before the task starts, so doInBackground
     * works only with these copies and never reads the views.
     */
    private String sEmpID;
    private String sPassword;
    
    SessionManager session;
    
    private static final String OPERATION_NAME = "GetUserInfo"; 
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = DefaultValue.SERVICE_URL;
	private static final String SOAP_ACTION = "http://tempuri.org/" + OPERATION_NAME;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView; the action bar is then
        // hidden right away.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        getSupportActionBar().hide();
        
        setContentView(R.layout.activity_login);
		
        FontsOverride.setDefaultFont(this, "DEFAULT");
		
		session = new SessionManager(getApplicationContext());
		
        btnLogin = (Button) findViewById(R.id.buttonLogin);
        txtEmpID = (EditText) findViewById(R.id.editUserID);
        txtPassword = (EditText) findViewById(R.id.editPassword);
        lblMessageBox = (TextView) findViewById(R.id.lblMessage);
        appsName = (TextView) findViewById(R.id.apps_name);
        companyBrand = (TextView) findViewById(R.id.company_brand);
        
        //Now I want to customize my Font...
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AppFont.ttf");
		//Assigning typeface to the login controls
		btnLogin.setTypeface(font);
		txtEmpID.setTypeface(font);
		txtPassword.setTypeface(font);
		lblMessageBox.setTypeface(font);
		appsName.setTypeface(font);
		companyBrand.setTypeface(font);
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Action for Login button
				lblMessageBox.setText("");
		        // Without a connection no task starts, and the reason is shown both in the label
		        // and as a toast.
		        if(isNetworkAvailable()){
		        	lblMessageBox.setText("");
		        	// display progress dialog
		            prog_dialog = ProgressDialog.show(LoginActivity.this, "", "Please wait...", true);
		            prog_dialog.setCancelable(false);
		            prog_dialog.show();
		        	attemptLogin();
		        }
		        else{
		        	lblMessageBox.setText("No internet available now. Try again");
		        	Toast.makeText(LoginActivity.this, "No internet available now...", Toast.LENGTH_LONG).show();	
		        }
			}
		});
   }
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	       return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	   }
	
    /**
     * Starts the login task with the entered credentials unless one is
     * already running.
     */
	@SuppressWarnings("unchecked")
	public void attemptLogin() {
		if (uAuthTask != null) {
			return;
		}
		
		sEmpID = txtEmpID.getText().toString();
		sPassword = txtPassword.getText().toString();
		
		uAuthTask = new UserLoginTask();
		uAuthTask.execute((Void) null);
		
	}
	
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {		
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				Thread.sleep(2000);
			}catch(InterruptedException e){
				return false;
			}
	        SoapSerializationEnvelope envelope = null;
            
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // These property names must match the parameter names of the service's GetUserInfo
            // operation.
            request.addProperty("sUserID", sEmpID);
            request.addProperty("sPassword", sPassword);
        
	        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.setOutputSoapObject(request);
	        envelope.dotNet = true;
	        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS, 20000);
		       transport.debug = true;

		try{		        
	        transport.call(SOAP_ACTION, envelope);
	        // An empty reply string is treated as a failed login. A reply that is not a primitive
	        // fails this cast and lands in the catch.
	        SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
           
            if (!resultString.toString().isEmpty()) {
               String jsonString = resultString.toString();
               JSONArray jsonarray = new JSONArray(jsonString);
               // Only the first array element is read. An empty array makes getJSONObject(0)
               // throw, which the catch reports as a failed login.
               String id = jsonarray.getJSONObject(0).getString("ID");
               String displayName = jsonarray.getJSONObject(0).getString("NAME");
			   String designation = jsonarray.getJSONObject(0).getString("DESIGNATION");
               String code = jsonarray.getJSONObject(0).getString("CODE");
               String empid = jsonarray.getJSONObject(0).getString("EMP_ID");
               String companyid = jsonarray.getJSONObject(0).getString("COMPANY_ID");
               String companyname = jsonarray.getJSONObject(0).getString("COMPANY");
			   String photopath = jsonarray.getJSONObject(0).getString("PhotoPath");
			   // The session is saved with an empty app message.
			   String appMessage = "";
               
               //Saving the user's details in the session
               session.createLoginSession(id, displayName, designation, code, empid, companyid, companyname, photopath, appMessage);
               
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
			uAuthTask = null;

			// Finishing removes the login screen from the back stack, so pressing back on the main
			// screen does not return to this form.
			if (success) {
				//display user's main application window
				Intent login = new Intent(LoginActivity.this, MainActivity.class);
			 
	            // Closing the login screen
	            prog_dialog.dismiss();
	            finish();
			 
	            // Starting Main Activity
	            startActivity(login);

			} else {
				// The input fields keep their text so the user can correct it and retry.
				prog_dialog.dismiss();
                lblMessageBox.setText("Login failed");
                Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_LONG).show();
				
			}
		}
		
		@Override
		protected void onCancelled() {
			// Clears the guard so a later tap on the login button can start a new task.
			uAuthTask = null;
		}
	}
	
	
}
