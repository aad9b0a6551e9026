/*
 * Renders staff entries in a list, each row showing a profile picture, the name, the designation
 * with the company, and in and out times. When an entry has a stored photo path, the picture is
 * fetched through Glide from a base photo location plus that path. Entries without one show the
 * bundled default avatar.
 */
package net.telderen.oriongroupportal.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.models.StaffModel;
import net.telderen.oriongroupportal.utility.DefaultValue;

// adapter class
public class StaffAdapter extends BaseAdapter {

    Context context;
    /**
     * Backing list read by position; getCount reports its size.
     */
    ArrayList<StaffModel> data;

    //Constructor
    public StaffAdapter(Context context,  ArrayList<StaffModel> data)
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a new row rather than reusing convertView, so the font and the image
        // request are set up again for every row.
        View vi = inflater.inflate(R.layout.layout_staff_list, null);

        // Call data model
        StaffModel staffModel = (StaffModel)getItem(position);

        ImageView imageProfile = (ImageView)vi.findViewById(R.id.imageProfile);
        TextView objTextEmployee = (TextView)vi.findViewById(R.id.textEmployee);
        TextView objTextCompany = (TextView)vi.findViewById(R.id.textCompany);
        TextView objTextInTime = (TextView)vi.findViewById(R.id.textInTime);
        TextView objTextOutTime = (TextView)vi.findViewById(R.id.textOutTime);

        // set font style
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/AppFont.ttf");
        // The app font is loaded from assets on every call and applied to the four text cells.
        objTextEmployee.setTypeface(font);
        objTextCompany.setTypeface(font);
        objTextInTime.setTypeface(font);
        objTextOutTime.setTypeface(font);

        // check if photo available
        if(staffModel.photoPath.length() > 0) {

            // Plain concatenation: any separator between the base location and the file path must
            // already be in one of the two strings.
            String strPhotoPath = DefaultValue.PHOTO_PATH+staffModel.photoPath;

            // Glide loads asynchronously into the view, fading the image in and scaling it to fit
            // inside the bounds. It caches both the source and the resized image on disk, so later
            // rows with the same path need no new download.
            Glide.with(context).load(strPhotoPath).crossFade().fitCenter().
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(imageProfile);
        }
        else {

            // assign default image
            imageProfile.setImageResource(R.mipmap.default_avatar);
        }

        // assign text
        objTextEmployee.setText(staffModel.name);
        // Designation and company are joined with a comma, e.g. Manager, Head Office; the times
        // get fixed Intime and Outtime prefixes.
        objTextCompany.setText(staffModel.designation+", "+staffModel.comName);
        objTextInTime.setText("Intime: "+staffModel.inTime);
        objTextOutTime.setText("Outtime: "+staffModel.outTime);

        // row xml
        return vi;
    }

}
