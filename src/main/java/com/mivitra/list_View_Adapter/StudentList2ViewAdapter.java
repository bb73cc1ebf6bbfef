/*
 * Backs a ListView of StudentList2Model rows and narrows them with a text filter. getCount and
 * getView always read bookAppData. The Filter copies bookAppData into allItems on its first run
 * and searches that copy from then on, so a shorter query can widen the result again.
 * publishResults swaps in the matches and asks the list to redraw. getView reuses row views
 * through a ViewHolder and loads each student's photo from storage when the file exists.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for student rows, filterable by name, batch, mobile or class. bookAppData is the list
 * shown (the student screens send, count and print it); allItems is the unfiltered snapshot.
 */
public class StudentList2ViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<StudentList2Model> bookAppData, allItems;

    public StudentList2ViewAdapter(Activity activity, ArrayList<StudentList2Model> bookAppData) {
        this.activity = activity;
        this.bookAppData = bookAppData;
    }

    @Override
    public int getCount() {
        // This counts the current, possibly filtered, list, so row positions always index
        // bookAppData and not allItems.
        return bookAppData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<StudentList2Model> filteredArrList = new ArrayList<StudentList2Model>();

                // The copy is made only once, on the first filter call; every later query searches
                // that same copy.
                if (allItems == null) {
                    allItems = new ArrayList<StudentList2Model>(bookAppData); // saves the original data
                }

                // An empty or null query returns the snapshot list itself, not a copy, so after
                // publishResults bookAppData and allItems are the same object.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    // Lower-casing both sides makes the match case-insensitive: the query "RA"
                    // becomes "ra" and matches the name "Ravi" or the class "Grade 10", because
                    // any substring counts.
                    String query = constraint.toString().toLowerCase(Locale.getDefault());
                    for (StudentList2Model model : allItems) {
                        // A row is kept when any one of these four fields contains the query. The
                        // id, date, gender and school are never searched.
                        if (matches(model.getStudentName(), query) || matches(model.getBatchName(), query)
                                || matches(model.getStudentNumber(), query) || matches(model.getClassName(), query)) {
                            filteredArrList.add(model);
                        }
                    }
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast holds because performFiltering always puts an ArrayList of
                // StudentList2Model into values, both for an empty query and for a real one.
                bookAppData = (ArrayList<StudentList2Model>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /** Values come from a raw cursor and may be null; a null never matches. */
    private static boolean matches(String value, String query) {
        // This is a substring test, so a query of digits such as "98" matches every mobile number
        // that contains those digits anywhere.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(query);
    }

    public class ViewHolder {
        public CircleImageView image;
        public TextView studentId, studentName, batchName, className, mobileNumber, date;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null convertView means no recycled row is available. Otherwise the holder comes from
        // the tag, so every row view this adapter creates must carry a ViewHolder tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_student_list, null);
            holder = new ViewHolder();
            holder.image = (CircleImageView) convertView.findViewById(R.id.imageView);
            holder.studentId = (TextView) convertView.findViewById(R.id.studentIdTV);
            holder.studentName = (TextView) convertView.findViewById(R.id.studentNameTV);
            holder.batchName = (TextView) convertView.findViewById(R.id.batchNameTV);
            holder.className = (TextView) convertView.findViewById(R.id.classNameTV);
            holder.mobileNumber = (TextView) convertView.findViewById(R.id.mobileNumberTV);
            holder.date = (TextView) convertView.findViewById(R.id.dateTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StudentList2Model model = bookAppData.get(i);
        // The student screens read the raw id and name back from these views.
        holder.studentId.setText(model.getStudentID());
        holder.studentName.setText(model.getStudentName());
        holder.batchName.setText(model.getBatchName());
        holder.className.setText(model.getClassName());
        holder.mobileNumber.setText(model.getStudentNumber());
        holder.date.setText(MyFunctions.formatDateApp(model.getDate(), activity));

        // The photo is <main dir>/TCMS/Students Pics/<id>.jpg, else the default icon.
        File imgFile = new File(GetPath.MainDir(activity) + "/TCMS/Students Pics", model.getStudentID() + ".jpg");
        // Both branches set the image. Without the else, a recycled row would keep the previous
        // student's photo.
        if (imgFile.exists()) {
            holder.image.setImageBitmap(BitmapFactory.decodeFile(imgFile.toString()));
        } else {
            holder.image.setImageResource(R.drawable.ic_students);
        }

        return convertView;
    }
}
