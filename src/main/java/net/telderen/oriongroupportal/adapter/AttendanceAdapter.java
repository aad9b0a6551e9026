/*
 * Feeds attendance records to a list view, one row per record, each built from the daily
 * attendance layout. A record whose Date field is the literal text Date is drawn as a bold header
 * row on its own background. Every other row gets a background chosen from its Status text. The
 * constructor keeps the list it is given, so getCount, getItem and getView all read that same
 * list.
 */
package net.telderen.oriongroupportal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.models.AttendanceModel;

// adapter class
public class AttendanceAdapter extends BaseAdapter {

    /**
     * Used both to reach the inflater service and to load the font asset for every row.
     */
    Context context;
    /**
     * Backing list; its size is the row count and its index is the row position.
     */
    ArrayList<AttendanceModel> data;

    //Constructor
    public AttendanceAdapter(Context context,  ArrayList<AttendanceModel> data)
    {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so row 3 has id 3 whatever record sits there.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new row on every call; convertView is not read, so each row is built and the
        // font loaded afresh.
        View vi = inflater.inflate(R.layout.layout_daily_attendance, null);

        // Call data model
        AttendanceModel attendanceModel = (AttendanceModel)getItem(position);

        TextView objTextDate = (TextView)vi.findViewById(R.id.textDate);
        TextView objTextInTime = (TextView)vi.findViewById(R.id.textInTime);
        TextView objTextOutTime = (TextView)vi.findViewById(R.id.textOutTime);
        TextView objTextStatus = (TextView)vi.findViewById(R.id.textStatus);

        // set font style
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/AppFont.ttf");
        // The app font goes on all four cells before the header check, which may replace it.
        objTextDate.setTypeface(font);
        objTextInTime.setTypeface(font);
        objTextOutTime.setTypeface(font);
        objTextStatus.setTypeface(font);

        // check title row
        if(attendanceModel.Date.equals("Date")){
            // Header detection relies on the Date field holding exactly the text Date; that
            // record's other fields fill the remaining header cells.
            objTextDate.setText(attendanceModel.Date);
            // Passing a null typeface with BOLD swaps the app font for the platform's default bold
            // face, here at 16 sp in white.
            objTextDate.setTypeface(null, Typeface.BOLD);
            objTextDate.setTextSize(16);
            objTextDate.setTextColor(Color.parseColor("#FFFFFF"));

            objTextInTime.setText(attendanceModel.InTime);
            objTextInTime.setTypeface(null, Typeface.BOLD);
            objTextInTime.setTextSize(16);
            objTextInTime.setTextColor(Color.parseColor("#FFFFFF"));

            objTextOutTime.setText(attendanceModel.OutTime);
            objTextOutTime.setTypeface(null, Typeface.BOLD);
            objTextOutTime.setTextSize(16);
            objTextOutTime.setTextColor(Color.parseColor("#FFFFFF"));

            objTextStatus.setText(attendanceModel.Status);
            objTextStatus.setTypeface(null, Typeface.BOLD);
            objTextStatus.setTextSize(16);
            objTextStatus.setTextColor(Color.parseColor("#FFFFFF"));

            // Only the header row gets this background.
            vi.setBackgroundColor(Color.parseColor("#146A4E"));
        }
        else {

            // Check status for assign color
            if(attendanceModel.Status.contains("Late")){

                // Late is matched as a substring and tested first, so Late In or Very Late both
                // get this background.
                objTextDate.setText(attendanceModel.Date);
                objTextInTime.setText(attendanceModel.InTime);
                objTextOutTime.setText(attendanceModel.OutTime);
                objTextStatus.setText(attendanceModel.Status);

                vi.setBackgroundColor(Color.parseColor("#FFDFDF"));
            }
            else if(attendanceModel.Status.equals("Weekend")){

                // Weekend must match the whole Status, so Weekend Duty falls through to the
                // default background.
                objTextDate.setText(attendanceModel.Date);
                objTextInTime.setText(attendanceModel.InTime);
                objTextOutTime.setText(attendanceModel.OutTime);
                objTextStatus.setText(attendanceModel.Status);

                vi.setBackgroundColor(Color.parseColor("#CAE2FC"));
            }
            else{
                // Every other status, including an empty one, uses the plain default background.
                objTextDate.setText(attendanceModel.Date);
                objTextInTime.setText(attendanceModel.InTime);
                objTextOutTime.setText(attendanceModel.OutTime);
                objTextStatus.setText(attendanceModel.Status);

                vi.setBackgroundColor(Color.parseColor("#f8f8fa"));
            }
        }

        // row xml
        return vi;
    }

}
