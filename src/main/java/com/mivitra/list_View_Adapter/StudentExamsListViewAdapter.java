/*
 * Shows exam result rows, filterable by a case-insensitive substring of the student name or of the
 * obtained marks. Rows come from bookAppData. The first search copies bookAppData into allItems,
 * and every later search scans that copy. publishResults then swaps bookAppData for the matches.
 * Each row binds the exam fields, a formatted date and a photo read from a per-student JPEG file.
 * Tapping the photo opens showImage with the path kept in the photo's tag.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for exam result rows, filterable by student name or obtained marks. bookAppData is
 * shown; allItems is the unfiltered snapshot.
 */
public class StudentExamsListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * allItems holds the full, unfiltered copy, and bookAppData holds what is displayed.
     */
    public ArrayList<StudentExamsListModel> bookAppData,allItems;

    /**
     * Created once in the constructor from the activity and reused for every row that getView
     * inflates.
     */
    public LayoutInflater inflater = null;

    public StudentExamsListViewAdapter(Activity activity, ArrayList<StudentExamsListModel> bookAppData) {
        this.activity = activity;
        this.bookAppData = bookAppData;
        inflater = LayoutInflater.from(activity);

    }

    @Override
    public int getCount() {
        // Follows bookAppData, so after a search this is the number of matches.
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

    public class ViewHolder {
        public CircleImageView photo;
        public TextView  studentId, studentName,examId,topic,obtainedMarks,maxMarks,remarks ,date;

        private ViewHolder() {}
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and publishResults on the UI thread, so
        // bookAppData is only replaced on the UI thread.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // bookAppData becomes the result list. For an empty query it is the same object as
                // allItems.
                bookAppData = (ArrayList<StudentExamsListModel>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<StudentExamsListModel> FilteredArrList = new ArrayList<StudentExamsListModel>();

                if (allItems == null) {
                    // The snapshot is taken once, from whatever bookAppData holds at the first
                    // search.
                    allItems = new ArrayList<StudentExamsListModel>(bookAppData); // saves the original data in allItems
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
                    // The query is lowercased once here and then compared against each lowercased
                    // name and mark.
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allItems.size(); i++) {
                        StudentExamsListModel data = allItems.get(i);
                        String name=data.getStudentName();
                        String obtainedMarks=data.getObtainedMarks();

                        // A row matches when either field contains the query; for example, "8"
                        // matches obtained marks "85" or any name containing "8".
                        if (name.toLowerCase(Locale.getDefault()).contains(constraint.toString())||obtainedMarks.toLowerCase(Locale.getDefault()).contains(constraint.toString())) {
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

        if (view == null) {
            view = inflater.inflate(R.layout.custom_student_exam_list, null);
            holder = new ViewHolder();
            // The holder is stored empty. Its fields are assigned below on every call, so new and
            // recycled rows both get fresh lookups.
            view.setTag(holder);
        }
        else{

            holder = (ViewHolder) view.getTag();
        }

        holder.photo  		= (CircleImageView)view.findViewById(R.id.imageView);
        holder.studentId  	= view.findViewById(R.id.studentIdTV);
        holder.studentName  = view.findViewById(R.id.studentNameTV);
        holder.examId  	    = (TextView) view.findViewById(R.id.examIDTV);
        holder.topic  		= (TextView) view.findViewById(R.id.topicNameTV);
        holder.obtainedMarks= (TextView) view.findViewById(R.id.obtainedMarksTV);
        holder.maxMarks  	= (TextView) view.findViewById(R.id.maxMarksTV);
        holder.remarks  	= (TextView) view.findViewById(R.id.remarksTV);
        holder.date  		= (TextView) view.findViewById(R.id.dateTV);
        // An exception anywhere in binding stops binding for this row, and the view is still
        // returned as it stands.
        try {
            final StudentExamsListModel bean = bookAppData.get(position);



            holder.studentId.setText(bean.getStudentID());
            holder.studentName.setText(bean.getStudentName());
            holder.examId.setText(bean.getExamID());
            holder.topic.setText(bean.getExamTopic());
            holder.obtainedMarks.setText(bean.getObtainedMarks());
            holder.maxMarks.setText(bean.getMaxMarks());
            holder.remarks.setText(bean.getStudentRemarks());
            // The stored date goes through MyFunctions.formatDateApp with the activity before it
            // is shown.
            holder.date.setText(MyFunctions.formatDateApp(bean.getDate(),activity));


            // The photo path is TCMS/Students Pics under GetPath.MainDir, named by the student ID
            // plus ".jpg".
            File file = new File(GetPath.MainDir(activity) + "/" + "TCMS/Students Pics", bean.getStudentID() + ".jpg");
            Bitmap myBitmap = BitmapFactory.decodeFile(file.toString());
            if (file.exists()) {
                holder.photo.setImageBitmap(myBitmap);
            } else {
                holder.photo.setImageResource(R.drawable.ic_students);
            }


            // The tag holds this row's photo path. The click handler reads the tag from the
            // clicked view, so a recycled row opens the path of its current student.
            holder.photo.setTag(file.getAbsolutePath());



            // A new listener replaces the old one on each bind, so each photo view has one
            // listener at a time.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileName = v.getTag().toString();
                    // Existence is checked again at click time, so a file that is missing when
                    // tapped gives a toast and no dialog opens.
                    if (!new File(fileName).exists()) {

                        Toast.makeText(activity, "No Image Found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showImage(v.getTag().toString());
                }
            });




        }catch (Exception e){
        }

        return view;
    }

    /**
     * Opens a dialog that shows the image file at imgPath. The dialog has no title and a
     * transparent window background, so only the image is visible.
     */
    public void showImage(String imgPath) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {

            }
        });

        ImageView image = new ImageView(activity);

        // The whole file is decoded into one bitmap; a file that cannot be decoded leaves the
        // image view empty.
        Bitmap b = BitmapFactory.decodeFile(imgPath);
        image.setImageBitmap(b);
        // The image view is added with match-parent width and height, so the dialog's content is
        // the image alone.
        dialog.addContentView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
