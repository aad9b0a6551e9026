/*
 * Shows the signed-in user's appraisal message, fetched from a SOAP web service on a background
 * task and rendered as HTML. The user id is built once in onCreate from two session values. When a
 * network is connected, onCreateView and the Refresh button each start a fetch behind a modal
 * progress dialog. When the fetch completes, the task fills the label, stores the message in the
 * session and closes the dialog. The getApprMessage field keeps at most one fetch running, and the
 * Salary button opens the appraisal details screen.
 */
package net.telderen.oriongroupportal.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.activity.AppraisalDetailsActivity;
import net.telderen.oriongroupportal.utility.DefaultValue;
import net.telderen.oriongroupportal.utility.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AppraisalFragment extends Fragment {

    private TextView lblMessage;
    private Button btnSalary;
    private Button btnRefresh;

    // WebService URL
    private static final String SOAP_ADDRESS = DefaultValue.SERVICE_URL;
    /**
     * The action, operation name and namespace together select the remote operation, which is
     * called with a single UserID parameter.
     */
    private static final String SOAP_ACTION = "http://tempuri.org/GetAppriazalMessage";
    private static final String OPERATION_NAME = "GetAppriazalMessage";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

    // Declare Session
    SessionManager session;

    /**
     * Created before each fetch and dismissed only by onPostExecute.
     */
    ProgressDialog prog_dialog;

    /**
     * Non-null while a fetch is in flight; GetMessage checks it to ignore overlapping requests,
     * and both completion paths set it back to null.
     */
    private GetApprMessage getApprMessage = null;

    String sUserID = "", sAppraisalMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle Session
        session = new SessionManager(getContext());

        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();

        String sID = user.get("ComID");
        String sCode = user.get("code");

        // Plain concatenation of company id and code, e.g. 12 and 345 give 12345; a missing key
        // contributes the text null.
        sUserID = sID+sCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_appraisal, container, false);

        lblMessage = (TextView)view.findViewById(R.id.lblName);
        btnSalary = (Button)view.findViewById(R.id.buttonSalaryDetails);
        btnRefresh = (Button) view.findViewById(R.id.buttonRefresh);

        // set font style
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/AppFont.ttf");
        lblMessage.setTypeface(font);
        btnSalary.setTypeface(font);
        btnRefresh.setTypeface(font);

        // check internet
        if (isNetworkAvailable())
        {
            // Indeterminate and non-cancellable, so the user cannot dismiss it; onPostExecute
            // closes it when the fetch ends.
            prog_dialog = ProgressDialog.show(getContext(), "", "Please wait...", true);
            prog_dialog.setCancelable(false);
            prog_dialog.show();

            GetMessage();
        }
        else
            Toast.makeText(getContext(), "No internet available now...", Toast.LENGTH_LONG).show();

        // button salary click
        btnSalary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), AppraisalDetailsActivity.class);
                startActivity(intent);
            }
        });

        // Refresh repeats the initial check and fetch; if a fetch is already running, GetMessage
        // returns without starting another.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check internet
                if (isNetworkAvailable())
                {
                    prog_dialog = ProgressDialog.show(getContext(), "", "Please wait...", true);
                    prog_dialog.setCancelable(false);
                    prog_dialog.show();

                    GetMessage();
                }
                else
                    Toast.makeText(getContext(), "No internet available now...", Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private boolean isNetworkAvailable() {
        // Needs an attached activity; returns false when there is no active network, and true only
        // when the active one reports connected.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // appraisal message async task functions
    public void GetMessage() {

        // Blocks a second task while one is pending; a new task object is created per run because
        // an AsyncTask instance can execute only once.
        if (getApprMessage != null) {
            return;
        }

        getApprMessage = new GetApprMessage();
        getApprMessage.execute((Void) null);
    }

    public class GetApprMessage extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try {

                // Waits two seconds before calling the service; an interrupt during the wait ends
                // the task with an empty message.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return "";
            }

            String output = "";

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("UserID", sUserID);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // SOAP 1.1 envelope with the dotNet flag, which makes ksoap2 encode parameters the way
            // .NET services expect.
            envelope.dotNet = true;

            // debug keeps the raw request and response text on the transport.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, 20000); //20sec timeout
            androidHttpTransport.debug = true;

            try {

                // call web service
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // get response
                SoapPrimitive responseText = (SoapPrimitive) envelope.getResponse();

                // The response is JSON array text; only the ApprMessage field of the first element
                // is used, e.g. [{"ApprMessage":"Well done"}] yields Well done.
                if(!responseText.toString().isEmpty()) {

                    String result = responseText.toString();

                    JSONArray jArray = new JSONArray(result);
                    JSONObject oneObject = jArray.getJSONObject(0);

                    // Pulling items from the array
                    output = oneObject.getString("ApprMessage");

                }
            } catch (Exception e) {
            }

            // Any failure (timeout, non-primitive response, malformed JSON, empty array, missing
            // key) is swallowed and leaves output empty.
            return output;
        }

        @Override
        protected void onPostExecute(final String message) {

            //clear the task
            getApprMessage = null;

            // Runs on the main thread; an empty message clears the label, and the same text, HTML
            // tags included, is saved to the session.
            lblMessage.setText(Html.fromHtml(message));
            session.Set_Appraisal_Message(lblMessage.getContext(), message);
            prog_dialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            //clear the task
            getApprMessage = null;
        }
    }
}
