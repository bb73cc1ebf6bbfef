/*
 * Supplies homework rows to a ListView and narrows them when the subject or the topic contains the
 * query, ignoring case. getFilter returns a Filter that copies items into allItems on its first
 * run, searches that copy on a worker thread, and swaps items on the UI thread before calling
 * notifyDataSetChanged. getCount and getView always read the current items list. Row views are
 * reused, with their eight TextViews cached in a ViewHolder kept in the row's tag.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.talenteducation.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Row adapter for homework, filterable by subject or topic. items is shown, and allItems keeps
 * the full copy that searches run against.
 */
public class HomeworkListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<HomeworkListModel> items;
    /**
     * Null until the first search, then the unchanging source for every later query.
     */
    public ArrayList<HomeworkListModel> allItems;

    public HomeworkListViewAdapter(Activity activity, ArrayList<HomeworkListModel> items) {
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
                FilterResults results = new FilterResults();
                ArrayList<HomeworkListModel> filteredArrList = new ArrayList<HomeworkListModel>();

                if (allItems == null) {
                    // The copy keeps the full set once items has been replaced by a filtered list;
                    // it is taken only once.
                    allItems = new ArrayList<>(items); // saves the original data
                }

                // An empty or null query returns allItems itself, which puts every row back and
                // makes items and allItems the same object.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    // The query is lower-cased once, outside the loop, and compared against
                    // lower-cased subject and topic using the same device locale.
                    String query = constraint.toString().toLowerCase(Locale.getDefault());
                    for (HomeworkListModel model : allItems) {
                        // A row matches if either field contains the query: "alg" keeps a row with
                        // subject "Maths" and topic "Algebra" because the topic matches, even
                        // though the subject does not.
                        if (model.getSubject().toLowerCase(Locale.getDefault()).contains(query)
                                || model.getTopic().toLowerCase(Locale.getDefault()).contains(query)) {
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
                // Runs on the UI thread; after the swap, getCount and getView read the filtered
                // list as soon as notifyDataSetChanged triggers a redraw.
                items = (ArrayList<HomeworkListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder {
        /**
         * examId is filled from the homework id as well, so both views carry the same value.
         */
        public TextView homeworkId, examId, subject, topic, note, type, date, submissionDate;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Inflation and the eight lookups happen only when no recycled view is offered; afterwards
        // the holder comes back from the tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_homework_list, null);
            holder = new ViewHolder();
            holder.homeworkId = (TextView) convertView.findViewById(R.id.homeworkIdTV);
            holder.examId = (TextView) convertView.findViewById(R.id.examIdTV);
            holder.subject = (TextView) convertView.findViewById(R.id.subjectTV);
            holder.topic = (TextView) convertView.findViewById(R.id.topicTV);
            holder.note = (TextView) convertView.findViewById(R.id.noteTV);
            holder.type = (TextView) convertView.findViewById(R.id.typeTV);
            holder.date = (TextView) convertView.findViewById(R.id.dateTV);
            holder.submissionDate = (TextView) convertView.findViewById(R.id.submissionDateTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeworkListModel model = items.get(i);
        // The raw homework id is read back as homeworkIdTV (HomeworkList) and examIdTV
        // (StudentHomeworkList).
        holder.homeworkId.setText(model.getHomeworkID());
        holder.examId.setText(model.getHomeworkID());
        holder.subject.setText(model.getSubject());
        holder.topic.setText(model.getTopic());
        holder.note.setText(model.getNote());
        holder.type.setText(model.getType());
        holder.date.setText(model.getDate());
        holder.submissionDate.setText(model.getSubmissionDate());

        return convertView;
    }
}
