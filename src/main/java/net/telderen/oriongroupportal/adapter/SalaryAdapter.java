/*
 * Shows salary lines as type and value pairs in a list, one newly inflated row per entry, using
 * the app font. Entries whose type is shorter than two characters are drawn as empty spacer rows
 * instead of text.
 */
package net.telderen.oriongroupportal.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.models.SalaryModel;

public class SalaryAdapter extends BaseAdapter {

    Context context;
    ArrayList<SalaryModel> data;

    //Constructor
    public SalaryAdapter(Context context,  ArrayList<SalaryModel> data)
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
        // Row ids are simply positions in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call; convertView is not reused.
        View vi = inflater.inflate(R.layout.layout_salary_list, null);

        // Call data model
        SalaryModel salaryModel = (SalaryModel)getItem(position);

        TextView objTextType = (TextView)vi.findViewById(R.id.tvType);
        TextView objTextValue = (TextView)vi.findViewById(R.id.tvValue);

        // set font style
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/AppFont.ttf");
        objTextType.setTypeface(font);
        objTextValue.setTypeface(font);

        // short type values are shown as blank spacer rows
        if (salaryModel.type.length() < 2) {
            // Example: a type of "" or "-" (length 0 or 1) gives a blank row at least 20 pixels
            // tall, while "Basic" shows normally; the value is blanked too, whatever it holds.
            vi.setMinimumHeight(20);
            objTextType.setText("");
            objTextValue.setText("");
        } else {
            objTextType.setText(salaryModel.type);
            objTextValue.setText(salaryModel.value);
        }

        // row xml
        return vi;
    }

}
