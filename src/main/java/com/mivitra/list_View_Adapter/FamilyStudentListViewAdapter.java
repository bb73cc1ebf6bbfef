/*
 * Shows a family's students in a list and narrows them by a text query. The Filter from getFilter
 * copies items into allItems on its first run and keeps each student whose name, batch, number or
 * class contains the query. publishResults swaps items for that result before redrawing, and
 * getCount and getView always read items. getView reuses rows through a ViewHolder stored in the
 * row's tag and fills its text fields from the StudentListModel at that position.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.talenteducation.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Row adapter for a family's students. Filtering works on a full copy held in allItems, while
 * items is what gets drawn.
 */
public class FamilyStudentListViewAdapter extends BaseAdapter implements Filterable{

    public Activity activity;
    public SharedPreferences preferences;
    public ArrayList<StudentListModel> items;
    public ArrayList<StudentListModel> allItems;

    public FamilyStudentListViewAdapter(Activity activity, ArrayList<StudentListModel> items){
        this.activity = activity;
        this.items = items;
        // Opens the shared preferences file "TuitionClassManagementSystem" in private mode (0)
        // once per adapter.
        preferences = activity.getSharedPreferences("TuitionClassManagementSystem", 0);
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

                FilterResults results = new FilterResults();		//Holds the results of a filtering operation in values
                List<StudentListModel> filteredArrList = new ArrayList<StudentListModel>();

                // On the first pass only, a copy is taken; later filters search this snapshot
                // rather than items, which by then may hold an earlier result.
                if (allItems == null) {
                    allItems = new ArrayList<>(items); // saves the original data
                }

                /********
                 * 
                 *  If constraint(CharSequence that is received) is null or empty returns the original values
                 *  else does the Filtering and returns the filtered list
                 *  
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return   
                    results.count = allItems.size();
                    // An empty query hands back the copy itself, after which items and
                    // allItems are the same list.
                    results.values = allItems;
                } else {
                    // The query is lowercased once with the default locale, and each field below
                    // is lowercased the same way, so "Class" and "class" match alike.
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());

                    for (int i = 0; i < allItems.size(); i++) {

                        StudentListModel model = allItems.get(i);
                        String studentName = model.getStudentName();
                        String batchName = model.getBatchName();
                        String studentNum = model.getStudentNumber();
                        String className = model.getClassName();

                        // Any one of the four fields matching keeps the student, checked left to
                        // right with short-circuit ||; "10" keeps a student in "Class 10" or one
                        // whose number contains "10".
                        if (studentName.toLowerCase(Locale.getDefault()).contains(constraint.toString()) ||
                                batchName.toLowerCase(Locale.getDefault()).contains(constraint.toString()) ||
                                studentNum.toLowerCase(Locale.getDefault()).contains(constraint.toString()) ||
                                className.toLowerCase(Locale.getDefault()).contains(constraint.toString())) {

                            filteredArrList.add(model);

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

                // Called on the UI thread with the values built above; the cast holds because both
                // branches store an ArrayList.
                items = (ArrayList<StudentListModel>) results.values;
                notifyDataSetChanged();

            }
        };

    }

    /**
     * Holds the row's looked-up views; its constructor is private, so only code inside this
     * adapter creates one.
     */
    public class ViewHolder{
        public CircleImageView image;
        public TextView studentId, studentName, batchName, className, mobileNumber, date;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // A null convertView means there is no row to recycle, so one is inflated, its views are
        // found once and the holder is kept as the row's tag.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_student_list, null);

            holder = new ViewHolder();

            holder.image = (CircleImageView)convertView.findViewById(R.id.imageView);
            holder.studentId = (TextView)convertView.findViewById(R.id.studentIdTV);
            holder.studentName = (TextView)convertView.findViewById(R.id.studentNameTV);
            holder.batchName = (TextView)convertView.findViewById(R.id.batchNameTV);
            holder.className = (TextView)convertView.findViewById(R.id.classNameTV);
            holder.mobileNumber = (TextView)convertView.findViewById(R.id.mobileNumberTV);
            holder.date = (TextView)convertView.findViewById(R.id.dateTV);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // An exception while reading the model or setting text is caught and dropped, and the row
        // is still returned.
        try {

            // i is a position in items, which is the filtered list after a search.
            StudentListModel model = items.get(i);

            holder.studentId.setText(model.getStudentID());
            holder.studentName.setText(model.getStudentName());
            holder.batchName.setText(model.getBatchName());
            holder.className.setText(model.getClassName());
            // The mobile number field is filled from the student number.
            holder.mobileNumber.setText(model.getStudentNumber());
            holder.date.setText(model.getDate());

        }catch (Exception e){}


        return convertView;
    }

}
