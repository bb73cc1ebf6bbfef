/*
 * Lists students with pending fees, narrows them by student name, and opens a student's details
 * when the photo is tapped. The Filter from getFilter copies items into allItems on its first run,
 * and publishResults swaps items for the matches. getCount and getView read items. getView
 * recycles rows through a ViewHolder in the row tag, fills the text fields, loads the student's
 * photo from storage or a stock icon, and stores the student ID on the image for its click
 * listener.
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

import com.mivitra.student_management.StudentInfoDialog;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Row adapter for fee reminders. Searches run over allItems, a full copy, and items is what
 * is drawn.
 */
public class FeesReminderListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<FeesReminderListModel> items;
    public ArrayList<FeesReminderListModel> allItems;

    public FeesReminderListViewAdapter(Activity activity, ArrayList<FeesReminderListModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();        //Holds the results of a filtering operation in values
                List<FeesReminderListModel> filteredArrList = new ArrayList<FeesReminderListModel>();

                // The snapshot is taken only on the first filter pass; later searches scan it and
                // not items, which may by then hold an earlier result.
                if (allItems == null) {
                    allItems = new ArrayList<>(items); // saves the original data
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null or empty returns the original values
                 * else does the Filtering and returns the filtered list
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = allItems.size();
                    // An empty query publishes the copy itself, so afterwards items and allItems
                    // are one list.
                    results.values = allItems;
                } else {
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allItems.size(); i++) {
                        FeesReminderListModel item = allItems.get(i);
                        // Only the student name is matched, lowercased with the default locale
                        // like the query, so "an" keeps both "Anita" and "Rohan".
                        String itemName = item.getStudentName();
                        if (itemName.toLowerCase(Locale.getDefault()).contains(constraint.toString())) {
                            filteredArrList.add(item);
                        }
                    }

                    // set  Filtered result to return
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread with the result list, then redraws the rows.
                items = (ArrayList<FeesReminderListModel>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Caches the row's image and six text views so recycled rows skip the lookups.
     */
    public class ViewHolder {
        public CircleImageView image;
        public TextView studentId, studentName, batchName, className, pendingMonths, pendingAmounts;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_fees_reminder_list, null);

            holder = new ViewHolder();

            holder.image = (CircleImageView)convertView.findViewById(R.id.imageView);
            holder.studentId = (TextView)convertView.findViewById(R.id.studentIdTV);
            holder.studentName = (TextView)convertView.findViewById(R.id.studentNameTV);
            holder.batchName = (TextView)convertView.findViewById(R.id.batchNameTV);
            holder.className = (TextView)convertView.findViewById(R.id.classNameTV);
            holder.pendingMonths = (TextView)convertView.findViewById(R.id.pendingMonthsTV);
            holder.pendingAmounts = (TextView)convertView.findViewById(R.id.pendingAmountsTV);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // i is a position in items, which is the filtered list after a search.
        FeesReminderListModel model = items.get(i);

        holder.studentId.setText(model.getStudentID());
        holder.studentName.setText(model.getStudentName());
        holder.batchName.setText(model.getBatchName());
        holder.className.setText(model.getClassName());
        holder.pendingMonths.setText(model.getFeesMonths());
        holder.pendingAmounts.setText(model.getPendingFees());

        // The photo is looked up in the "TCMS/Students Pics" folder under GetPath.MainDir, named
        // by student ID, so ID "S12" gives "S12.jpg".
        File imgFile = new  File(GetPath.MainDir(activity)+"/TCMS/Students Pics", (model.getStudentID()+".jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.toString());

        // Both branches set the image, so a recycled row never keeps the previous student's
        // picture; a missing file falls back to the ic_students drawable.
        if(imgFile.exists()){
            holder.image.setImageBitmap(bitmap);
        }else{
            holder.image.setImageResource(R.drawable.ic_students);
        }

        // The ID is stored on the view's tag and the listener reads it back from v, so a tap opens
        // the row's current student even after recycling; the listener is replaced on each bind.
        holder.image.setTag(model.getStudentID());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the activity and the tapped student's ID to StudentInfoDialog.showDialog.
                new StudentInfoDialog().showDialog(activity, v.getTag().toString());
            }
        });

        return convertView;
    }
}
