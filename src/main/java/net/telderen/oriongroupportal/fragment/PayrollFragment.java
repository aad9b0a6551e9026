/*
 * Lets the signed-in user pick a month and year, fetches that month's payslip lines from a SOAP
 * service and shows them in a list. onCreateView wires two spinners whose listeners store the
 * choice in mMonth and mYear. The load button checks connectivity and that both values are set,
 * then shows a blocking progress dialog and calls GetPaySlip. GetPaySlip starts at most one task
 * at a time. The task's background step builds the request from the session user and the stored
 * month and year and parses the JSON reply into salarydata; onPostExecute then either binds that
 * list through FillGrid or shows an error toast, dismissing the dialog in both cases.
 */
package net.telderen.oriongroupportal.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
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
 * Shows the payslip of the logged-in user for a selected month and year.
 */
public class PayrollFragment extends Fragment {

    /**
     * Holds the running task. Non-null means a load is in progress; onPostExecute and onCancelled
     * set it back to null so the next click can start another.
     */
    private GetPaySlip getPaySlip = null;
    ProgressDialog prog_dialog;
    private Spinner ddlMonth;
    private Spinner ddlYear;
    private Button btnLoadData;
    ArrayList<String> monthList;
    ArrayList<String> yearList;
    /**
     * Rebuilt by the background task on each load and read afterwards on the UI thread by
     * FillGrid, so it is only complete once onPostExecute runs.
     */
    ArrayList<SalaryModel> salarydata;
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ACTION = "http://tempuri.org/GetPaySlip";
    private static final String OPERATION_NAME = "GetPaySlip";
    private static final String SOAP_ADDRESS = DefaultValue.SERVICE_URL;
    SessionManager session;
    private ListView lvPayslip;
    /**
     * Selected year and month, where 0 means nothing chosen yet, which isValidDate rejects. Both
     * are read on the background thread when the request is built.
     */
    private int mYear = 0;
    private int mMonth = 0;

    public PayrollFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the background task can read the user details later.
        session = new SessionManager(getContext());
        FontsOverride.setDefaultFont(getActivity(), "DEFAULT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View itemView = inflater.inflate(R.layout.fragment_payroll, container, false);
        ddlMonth = (Spinner) itemView.findViewById(R.id.SpinnerMonth);
        ddlYear = (Spinner) itemView.findViewById(R.id.SpinnerYear);
        btnLoadData = (Button) itemView.findViewById(R.id.ButtonLoadData);
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/AppFont.ttf");
        btnLoadData.setTypeface(typeFace);
        lvPayslip = (ListView) itemView.findViewById(R.id.lvPayslip);
        LoadSpinnerData();
        ddlMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View cView, int position, long id) {
                // The position is used directly as the month number because index 0 is the "Month"
                // placeholder. JAN at position 1 gives mMonth 1, DEC at 12 gives 12, and the
                // placeholder gives 0.
                mMonth = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ddlYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                Object itemAtPosition = arg0.getItemAtPosition(position);
                String selectedYear = itemAtPosition.toString();
                // Position 0 is the "Year" placeholder
                if (position > 0) {
                    mYear = Integer.parseInt(selectedYear);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        btnLoadData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Connectivity is checked first, then the selection. Only when both pass is the
                // non-cancellable dialog shown; the task's completion callbacks dismiss it later.
                if (isNetworkAvailable()) {
                    if (isValidDate()) {
                        prog_dialog = ProgressDialog.show(getContext(), "", "Payslip Loading. Please wait...", true);
                        prog_dialog.setCancelable(false);
                        prog_dialog.show();
                        GetPaySlip();
                    } else {
                        Toast.makeText(getContext(), "Please select date", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "No internet available now...", Toast.LENGTH_LONG).show();
                }
            }
        });
        return itemView;
    }

    /**
     * Fills both spinners with a placeholder at position 0 followed by the real values. This
     * layout lets spinner positions double as month numbers and lets the year listener skip
     * position 0.
     */
    private void LoadSpinnerData() {
        monthList = new ArrayList<String>();
        monthList.add("Month");
        monthList.add("JAN");
        monthList.add("FEB");
        monthList.add("MAR");
        monthList.add("APR");
        monthList.add("MAY");
        monthList.add("JUN");
        monthList.add("JUL");
        monthList.add("AUG");
        monthList.add("SEP");
        monthList.add("OCT");
        monthList.add("NOV");
        monthList.add("DEC");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, monthList);
        ddlMonth.setAdapter(dataAdapter);
        yearList = new ArrayList<String>();
        yearList.add("Year");
        Calendar c = Calendar.getInstance();
        int yearVal = c.get(Calendar.YEAR);
        // Years run from 2012 up to and including the current calendar year, so position 1 is
        // always "2012" and the list gains one entry each new year.
        int lastYear = 2012;
        for (int i = lastYear; i <= yearVal; i++) {
            yearList.add(String.valueOf(i));
        }
        ArrayAdapter<String> yearadapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, yearList);
        ddlYear.setAdapter(yearadapter);
    }

    private boolean isValidDate() {
        // True only when a real month (1 to 12) and a parsed year have both been chosen.
        return mMonth > 0 & mYear > 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Ignores the call while a task is still running, so repeated clicks cannot start parallel
     * requests.
     */
    public void GetPaySlip() {
        if (getPaySlip != null) {
            return;
        }
        getPaySlip = new GetPaySlip();
        getPaySlip.execute((Void) null);
    }

    public class GetPaySlip extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean status = false;
            try {
                // Waits two seconds before contacting the service. If the thread is interrupted,
                // the task reports failure without sending anything.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            session.checkLogin();
            HashMap<String, String> user = session.getUserDetails();
            // The service user ID is the ComID and code values joined as text; for example, "1"
            // and "23" give "123".
            String strUserId = user.get("ComID") + user.get("code");
            salarydata = new ArrayList<>();
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("UserId", strUserId);
            request.addProperty("Year", mYear);
            request.addProperty("Month", mMonth);
            // Builds a SOAP 1.1 envelope with ksoap2's .NET serialization style; the transport
            // gives up after a 20000 ms timeout.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_ADDRESS, 20000);
            httpTransportSE.debug = true;
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                // The reply is expected as a single string holding JSON. An empty string leaves
                // status false, so the user sees the error toast. A non-string response, a missing
                // "PaySlip" array or a missing field throws and is caught below.
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                if (resultsRequestSOAP.toString().isEmpty() == false) {
                    JSONObject mInfoResponse = new JSONObject(resultsRequestSOAP.toString());
                    JSONArray mJSONDataArray = mInfoResponse.getJSONArray("PaySlip");
                    for (int i = 0; i < mJSONDataArray.length(); i++) {
                        JSONObject explrObject = mJSONDataArray.getJSONObject(i);
                        // Each array element becomes one row, with its array index as the model's
                        // first argument and its Description and Amount kept as strings.
                        SalaryModel salary = new SalaryModel(i,explrObject.getString("Description"),explrObject.getString("Amount"));
                        salarydata.add(salary);
                    }
                    status = true;
                }
            } catch (Exception e) {
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before anything else so the button can start a fresh load after this one.
            getPaySlip = null;
            if (success) {
                FillGrid();
                prog_dialog.dismiss();
            } else {
                prog_dialog.dismiss();
                Toast.makeText(getContext(), "Payslip could not be loaded. Try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task still releases the guard and closes the dialog, so the screen is
            // not left blocked.
            getPaySlip = null;
            prog_dialog.dismiss();
        }
    }

    private void FillGrid() {
        // Binds whatever the last successful task collected; an empty payslip produces an empty
        // list.
        SalaryAdapter adapter = new SalaryAdapter(getContext(), salarydata);
        lvPayslip.setAdapter(adapter);
    }

    private boolean isNetworkAvailable() {
        // Counts the device as online only when there is an active network that reports itself
        // connected; no active network yields false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
