/*
 * Loads today's attendance list of subordinate staff from a SOAP service and opens one employee's
 * attendance screen when a row is tapped. onCreate reads the signed-in user's EmpID once from the
 * session. onCreateView then checks connectivity and, only for one specific EmpID, starts a
 * GetAllStaff task; any other user gets a "Coming Soon..." toast. The task's background step
 * queries the service for today's date and parses the JSON reply into staffdata, and onPostExecute
 * binds that list through FillGrid or reports failure. The row click handler reads staffdata by
 * position, so it depends on the adapter having been built from that same list.
 */
package net.telderen.oriongroupportal.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.activity.AttendanceActivity;
import net.telderen.oriongroupportal.adapter.StaffAdapter;
import net.telderen.oriongroupportal.models.StaffModel;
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
 * Lists today's subordinate staff attendance and opens an employee's attendance on click.
 */
public class StaffFragment extends Fragment {

    private ListView listView;
    /**
     * Written by the background task, then read on the UI thread by FillGrid and by the row click
     * handler.
     */
    ArrayList<StaffModel> staffdata;
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ACTION = "http://tempuri.org/GetSubordinate";
    private static final String OPERATION_NAME = "GetSubordinate";
    private static final String SOAP_ADDRESS = DefaultValue.SERVICE_URL;
    SessionManager session;
    /**
     * Non-null while a request is in flight. GetAllStaff returns early in that case, and the
     * task's callbacks reset it.
     */
    GetAllStaff getAllStaff = null;
    ProgressDialog prog_dialog;
    /**
     * Filled from the session in onCreate and compared in onCreateView to decide whether to load
     * the list.
     */
    String sEmpID = "";

    public StaffFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        sEmpID = user.get("EmpID");
        FontsOverride.setDefaultFont(getActivity(), "DEFAULT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_staff, container, false);
        FontsOverride.setDefaultFont(getContext(), "DEFAULT");
        listView = (ListView) itemView.findViewById(R.id.lvStaffList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                // The position is the tapped row's index, which matches staffdata because FillGrid
                // built StaffAdapter from this list. The chosen employee's UserID and name go to
                // AttendanceActivity as extras.
                StaffModel staff = staffdata.get(position);
                Intent intent = new Intent(getContext(), AttendanceActivity.class);
                intent.putExtra("UserID", staff.UserID);
                intent.putExtra("EmpName", staff.name);
                startActivity(intent);
            }
        });
        // The load starts each time the view is created. With no network only a toast is shown,
        // and the dialog is never opened.
        if (isNetworkAvailable()) {
            prog_dialog = ProgressDialog.show(getContext(), "", "Loading... Please wait...", true);
            prog_dialog.setCancelable(false);
            prog_dialog.show();
            // Only this employee ID gets the staff list for now
            if (sEmpID.equals("777777")) {
                GetAllStaff();
            }
            else
            {
                // For other IDs the dialog opened just above is closed right away, so the user
                // only sees the toast.
                Toast.makeText(getContext(), "Coming Soon...", Toast.LENGTH_LONG).show();
                prog_dialog.dismiss();
            }
        } else {
            Toast.makeText(getContext(), "No internet available now...", Toast.LENGTH_LONG).show();
        }
        return itemView;
    }

    private boolean isNetworkAvailable() {
        // Reports online only when an active network exists and says it is connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Returns without doing anything while a task is still running, so only one request is in
     * flight at a time.
     */
    public void GetAllStaff() {
        if (getAllStaff != null) {
            return;
        }

        getAllStaff = new GetAllStaff();
        getAllStaff.execute((Void) null);
    }

    public class GetAllStaff extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean status = false;
            try {
                // Waits two seconds before querying. If the thread is interrupted, the task
                // reports failure without sending anything.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            staffdata = new ArrayList<StaffModel>();
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date in yyyy-MM-dd form is sent as both ends of the range, so the service is
            // asked about a single day; sSearch is left empty.
            String formattedDate = df.format(c.getTime());
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("sFromDate", formattedDate);
            request.addProperty("sToDate", formattedDate);
            request.addProperty("sSearch", "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            // Builds a SOAP 1.1 envelope in ksoap2's .NET style; the transport times out after
            // 20000 ms.
            HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_ADDRESS, 20000);
            httpTransportSE.debug = true;
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                // The reply must be a non-empty JSON string with an "AttnforChairman" array. Each
                // element must carry all seven fields read below, or getString throws and the
                // whole load fails.
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                if (resultsRequestSOAP.toString().isEmpty() == false) {
                    JSONObject mInfoResponse = new JSONObject(resultsRequestSOAP.toString());
                    JSONArray mJSONDataArray = mInfoResponse.getJSONArray("AttnforChairman");
                    for (int i = 0; i < mJSONDataArray.length(); i++) {
                        JSONObject explrObject = mJSONDataArray.getJSONObject(i);
                        // The array index is passed as the first argument, followed by the seven
                        // string fields in the order the model's constructor takes them.
                        StaffModel staff = new StaffModel(i,
                                explrObject.getString("PayrollCode"),
                                explrObject.getString("Name"),
                                explrObject.getString("Designation"),
                                explrObject.getString("CompanyName"),
                                explrObject.getString("filePath"),
                                explrObject.getString("ActualInTime"),
                                explrObject.getString("ActualOutTime")
                        );
                        staffdata.add(staff);
                    }
                    status = true;
                }
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" before it is
                // logged.
                Log.e("error", String.valueOf(e.getMessage()));
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so a later call to GetAllStaff can start a new task.
            getAllStaff = null;
            if (success) {
                FillGrid();
                prog_dialog.dismiss();
            } else {
                prog_dialog.dismiss();
                Toast.makeText(getContext(), "Staff list could not be loaded. Try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            getAllStaff = null;
        }
    }

    private void FillGrid() {
        // An empty but valid reply leaves the list's existing adapter untouched and only shows a
        // toast.
        if (staffdata.size() > 0) {
            StaffAdapter adapter = new StaffAdapter(getContext(), staffdata);
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(getContext(), "No Staff infornation found", Toast.LENGTH_LONG).show();
        }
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
