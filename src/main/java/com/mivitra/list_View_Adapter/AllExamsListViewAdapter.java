/*
 * Shows exam rows in a ListView and narrows them by a search text. getView binds the models in
 * items to custom_exams_list rows, reusing views through ViewHolder. On the first filter run items
 * is copied into allItems. Each search then builds a new list from allItems, and publishResults
 * swaps it into items and refreshes. An empty search makes allItems itself the displayed list.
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
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Row adapter for the exams of a batch, filterable by topic or date. items is shown, and
 * allItems keeps the full copy that searches run against.
 */
public class AllExamsListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * The list currently displayed; the filter replaces it, so it is either the original list,
     * allItems or a filtered list.
     */
    public ArrayList<AllExamsListModel> items;
    /**
     * Null until the first filter run; it is then filled once from items and not refreshed
     * afterwards.
     */
    public ArrayList<AllExamsListModel> allItems;

    public AllExamsListViewAdapter(Activity activity, ArrayList<AllExamsListModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every position, so a caller cannot get
        // a model back through the adapter.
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
                ArrayList<AllExamsListModel> filteredArrList = new ArrayList<AllExamsListModel>();

                // The copy is made lazily, so it captures whatever items holds when the first
                // search runs.
                if (allItems == null) {
                    allItems = new ArrayList<>(items); // saves the original data
                }

                // A null or empty query returns allItems itself, not a copy, as the new displayed
                // list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    // Query and fields are both lowercased in the default locale, so "MATH"
                    // matches a name such as "Maths Test".
                    String query = constraint.toString().toLowerCase(Locale.getDefault());
                    for (AllExamsListModel model : allItems) {
                        String topic = model.getExamName();
                        // The second field searched is the model's first value, getExamId.
                        String date = model.getExamId();
                        // Values come from a raw cursor and may be null.
                        if ((topic != null && topic.toLowerCase(Locale.getDefault()).contains(query))
                                || (date != null && date.toLowerCase(Locale.getDefault()).contains(query))) {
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
                // publishResults runs on the UI thread, so items is replaced and
                // notifyDataSetChanged is called there.
                items = (ArrayList<AllExamsListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder {
        public TextView examId, examName, examMaxMarks, examDate;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is given; its holder is cached in the
        // view's tag, so a reused row skips the findViewById lookups.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_exams_list, null);
            holder = new ViewHolder();
            holder.examId = (TextView) convertView.findViewById(R.id.examIdTextView);
            holder.examName = (TextView) convertView.findViewById(R.id.examNameTextView);
            holder.examMaxMarks = (TextView) convertView.findViewById(R.id.examMaxMarksTextView);
            holder.examDate = (TextView) convertView.findViewById(R.id.examDateTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AllExamsListModel model = items.get(i);
        // AllExamsList reads the raw date and topic back from these two views as SQL keys.
        holder.examId.setText(model.getExamId());
        holder.examName.setText(model.getExamName());
        holder.examMaxMarks.setText(model.getExamMaxMarks());
        // Only the date goes through formatDateApp; the other three values are shown exactly as
        // stored.
        holder.examDate.setText(MyFunctions.formatDateApp(model.getExamDate(), activity));

        return convertView;
    }
}
