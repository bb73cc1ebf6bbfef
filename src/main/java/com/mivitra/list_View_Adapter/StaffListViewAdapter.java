/*
 * Shows staff rows in a list, filterable by a case-insensitive substring of the name. Rows are
 * read from items. The first search copies items into allItems, and every later search scans that
 * copy. publishResults then swaps items for the matches. Each row shows the person's details,
 * colors the status, and loads a photo from a per-ID JPEG file in the app's storage folder, with a
 * stock icon as the fallback.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StaffListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<StaffListModel> items;
    /**
     * Null until the first filter call, then the unfiltered list that each search scans.
     */
    public ArrayList<StaffListModel> allItems;

    public StaffListViewAdapter(Activity activity, ArrayList<StaffListModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Follows items, so after a search this is the number of matches.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public CircleImageView photo;
        public TextView  studentId, studentName,studentStatus,batchName,className,mobileNumber ,date,salary;

        private ViewHolder() {}
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, after performFiltering has built the results on a worker
                // thread.
                items = (ArrayList<StaffListModel>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<StaffListModel> FilteredArrList = new ArrayList<StaffListModel>();

                if (allItems == null) {
                    // The snapshot is taken only once, so later changes to items are not searched.
                    allItems = new ArrayList<StaffListModel>(items); // saves the original data in allItems
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null or empty returns the allItems(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allItems.size(); i++) {
                        StaffListModel data = allItems.get(i);
                        // Matches on the name only; for example, "ram" matches "Ramesh".
                        if (data.getStudentName().toLowerCase(Locale.getDefault()).contains(constraint.toString())) {
                            FilteredArrList.add(data);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (view == null) {
            view = inflater.inflate(R.layout.custom_staff_list, null);
            // The holder is stored empty here. Its fields are filled below on every call, for new
            // and recycled rows alike.
            holder = new ViewHolder();
            view.setTag(holder);

        }
        else{

            holder = (ViewHolder) view.getTag();
        }

        // These lookups run on every getView call, so each holder field always points into the
        // view being returned.
        holder.photo  		= view.findViewById(R.id.imageView);
        holder.studentId  		    = view.findViewById(R.id.studentIdTV);
        holder.studentName     	    = view.findViewById(R.id.studentNameTV);
        holder.studentStatus  		= view.findViewById(R.id.studentStatusTextView);
        holder.batchName  	        = view.findViewById(R.id.batchNameTV);
        holder.className  	        = view.findViewById(R.id.classNameTV);
        holder.mobileNumber  	    = view.findViewById(R.id.mobileNumberTV);
        holder.date  			    = view.findViewById(R.id.dateTV);
        holder.salary  	    		= view.findViewById(R.id.salaryAmountTV);
        // An exception anywhere in binding ends binding for this row. The view is still returned,
        // with whatever was set before the exception.
        try {
            final StaffListModel bean = items.get(position);



            holder.studentId.setText(bean.getStudentID());
            holder.studentName.setText(bean.getStudentName());
            holder.studentStatus.setText(bean.getStudentStatus());
            holder.batchName.setText(bean.getBatchName());
            holder.className.setText(bean.getClassName());
            holder.mobileNumber.setText(bean.getStudentNumber());
            holder.date.setText(bean.getDate());
            holder.salary.setText(bean.getSalary());

            // Only the exact text "ACTIVE" gets the green color; any other status, including a
            // different case, is red.
            if(bean.getStudentStatus().equals("ACTIVE")){
                holder.studentStatus.setTextColor(activity.getResources().getColor(R.color.main_green));

            }
            else{
                holder.studentStatus.setTextColor(activity.getResources().getColor(R.color.main_red));

            }

            // The photo is expected at TCMS/Staff Pics under GetPath.MainDir, named by the ID plus
            // ".jpg".
            File file = new File(GetPath.MainDir(activity) + "/" + "TCMS/Staff Pics", bean.getStudentID() + ".jpg");
            // The file is decoded before the existence check. The result is only used when the
            // file exists; otherwise the stock icon is set.
            Bitmap myBitmap = BitmapFactory.decodeFile(file.toString());

            if (file.exists()) {
                holder.photo.setImageBitmap(myBitmap);
            } else {
                holder.photo.setImageResource(R.drawable.ic_students);
            }
        }catch (Exception e){
        }

        return view;
    }
}
