/*
 * Drives the home screen: a countdown to a fixed date, a provident fund message fetched from a
 * SOAP service, an optional app message read from the session, and a button that opens a store
 * listing. onCreateView starts the timer first, then builds the user id from the session. It then
 * starts the fetch behind a progress dialog when a network is connected. The countdown and the
 * fetch both write lblMessage, so while the timer runs, whichever writes last decides its text.
 */
package net.telderen.oriongroupportal.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.utility.DefaultValue;
import net.telderen.oriongroupportal.utility.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HomeFragment extends Fragment {

    public Button btnInstallApps;
    public TextView lblMessage;
    public TextView lblTimer;
    public TextView lblAppMessage;
    /**
     * Assigned and started by StartTimer and held for the life of the fragment.
     */
    private CountDownTimer countDownTimer;

    // WebService URL
    private static final String SOAP_ADDRESS = DefaultValue.SERVICE_URL;
    private static final String SOAP_ACTION = "http://tempuri.org/GetPrividentFund";
    private static final String OPERATION_NAME = "GetPrividentFund";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

    ProgressDialog prog_dialog;
    /**
     * Non-null while a fetch is pending; GetPrividentFund uses it to refuse overlapping fetches.
     */
    private GetPrividentFund getPrividentMessage = null;

    // Declare Session
    SessionManager session;

    /**
     * sAppraisalMessage here holds the app_message session value, not a fetched message.
     */
    String sUserID = "", sAppraisalMessage = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // init widgets
        lblMessage = (TextView)view.findViewById(R.id.textview_message);
        lblTimer = (TextView)view.findViewById(R.id.textview_timer);
        lblAppMessage = (TextView)view.findViewById(R.id.textview_appmessage);

        btnInstallApps = (Button)view.findViewById(R.id.buttonInstall);

        // set font style
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/AppFont.ttf");
        lblMessage.setTypeface(font);
        lblTimer.setTypeface(font);
        lblAppMessage.setTypeface(font);

        // Call method
        StartTimer();

        // The store listing is opened through the market scheme first; the browser fallback below
        // is used only when no app handles that intent.
        btnInstallApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri marketUri = Uri.parse("market://details?id=com.empresshr.lite");
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                // No history keeps the store screen out of the back stack once left; multiple task
                // together with new document opens it as a separate task.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        );
                try {
                    v.getContext().startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // no market app installed, fall back to the browser
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.empresshr.lite")));
                }
            }
        });

        // Handle Session
        session = new SessionManager(getContext());

        // The session is set up here, after the timer starts; the user id is the concatenation of
        // the ComID and code values.
        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();

        String sID = user.get("ComID");
        String sCode = user.get("code");

        sUserID = sID+sCode;

        // check internet
        if (isNetworkAvailable())
        {
            // The non-cancellable dialog stays up until onPostExecute dismisses it in either of
            // its branches.
            prog_dialog = ProgressDialog.show(getContext(), "", "Please wait...", true);
            prog_dialog.setCancelable(false);
            prog_dialog.show();

            GetPrividentFund();
        }
        else
            Toast.makeText(getContext(), "No internet available now...", Toast.LENGTH_LONG).show();

        // get app message from session

        sAppraisalMessage = user.get("app_message");
        // The app message is shown only when it is set and non-empty and the timer label has no
        // text at this moment; this is checked once, not again when the countdown finishes.
        if(sAppraisalMessage != null) {
            if(!sAppraisalMessage.isEmpty()) {
                if(lblTimer.getText().length() == 0)
                    lblAppMessage.setText(Html.fromHtml(sAppraisalMessage));
            }
        }

        return view;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Provident Fund get message
    public void GetPrividentFund() {

        // One fetch at a time; a new task object is made per run because an AsyncTask executes
        // only once.
        if (getPrividentMessage != null) {
            return;
        }

        getPrividentMessage = new GetPrividentFund();
        getPrividentMessage.execute((Void) null);
    }

    public class GetPrividentFund extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try {

                // Two-second delay before the request; an interrupt aborts the task with an empty
                // result.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return "";
            }

            String output = "";

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // The parameter name is UserId, cased differently from the UserID used by the
            // appraisal request.
            request.addProperty("UserId", sUserID);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // SOAP 1.1 envelope with .NET-style parameter encoding.
            envelope.dotNet = true;

            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, 20000); //20sec timeout
            androidHttpTransport.debug = true;

            try {

                // call web service
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // get response
                SoapPrimitive responseText = (SoapPrimitive) envelope.getResponse();

                if(!responseText.toString().isEmpty()) {

                    String result = responseText.toString();

                    // Only the News field of the first array element is read, e.g.
                    // [{"News":"<b>Update</b>"}] yields <b>Update</b>, later rendered as bold
                    // HTML.
                    JSONArray jArray = new JSONArray(result);
                    JSONObject oneObject = jArray.getJSONObject(0);

                    // Pulling items from the array
                    output = oneObject.getString("News");

                }
            } catch (Exception e) {
            }

            // Any exception, including an empty array or a missing News key, leaves the result
            // empty.
            return output;
        }

        @Override
        protected void onPostExecute(final String message) {

            //clear the task
            getPrividentMessage = null;

            // A non-empty result is rendered as HTML and an empty one clears the label; the dialog
            // is closed either way.
            if(message.length() > 0) {

                lblMessage.setText(Html.fromHtml(message));
                prog_dialog.dismiss();
            }
            else {

                lblMessage.setText("");
                prog_dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            //clear the task
            getPrividentMessage = null;
        }
    }

    private void StartTimer() {

        // The fixed end date below is parsed in local time and turned into a gap from now, which
        // the timer counts down in one-second ticks.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        // Here set the Date When the countdown should finish
        // Note: Date format is dd-mm-yyyy

        long then = 0;
        String someDate = "01-01-2020";

        Date dateObj = null;

        try {
            dateObj = simpleDateFormat.parse(someDate);
        } catch (Exception e) {
        }
        then = dateObj.getTime();

        long now = System.currentTimeMillis();
        // Milliseconds left until the end date; CountDownTimer counts this span down.
        long diff = then - now;

        // Countdown Timer
        countDownTimer = new CountDownTimer(diff, 1000) {

            public void onTick(long millisUntilFinished) {

                // Hours are not wrapped at 24, so days roll into the hour field: 90061 s gives 25
                // hours and a 61 s remainder, i.e. 1 minute and 1 second, shown as 25:01:01.
                long totalSeconds = millisUntilFinished / 1000;
                long hours = totalSeconds / 3600;
                long remainder = totalSeconds - 3600 * hours;
                long minutes = remainder / 60;
                long seconds = remainder - 60 * minutes;

                // Each part is zero-padded below 10, so 5 hours, 3 minutes and 9 seconds shows as
                // 05:03:09.
                String timerText = "" + (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ?
                        "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);

                // Each tick rewrites lblMessage, replacing any fetched message while the countdown
                // runs.
                lblMessage.setText("Your dreams come true");
                lblTimer.setText(timerText);
            }

            // When the countdown is over the texts are cleared
            public void onFinish() {
                // Clearing both labels ends the countdown display.
                lblMessage.setText("");
                lblTimer.setText("");
            }
        };

        countDownTimer.start();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
