/*
 * Supplies category rows to a ListView and narrows them by a case-insensitive substring match on
 * the category name. The Filter returned by getFilter copies items into allItems the first time it
 * runs, matches against that copy on a worker thread, and publishResults swaps items and notifies
 * on the UI thread. getCount and getView work from whichever list items points to at the moment.
 * Row views are recycled, with their TextViews cached in a ViewHolder kept in the tag.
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
 * Row adapter for categories (InstallmentsPresetList: installment presets), filterable by name.
 * items is shown, and allItems keeps the full copy that searches run against.
 */
public class ExamCategoryListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<ExamCategoryListModel> items;
    /**
     * Stays null until the first search, then serves as the fixed source for all later queries.
     */
    public ArrayList<ExamCategoryListModel> allItems;

    public ExamCategoryListViewAdapter(Activity activity, ArrayList<ExamCategoryListModel> items) {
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
                ArrayList<ExamCategoryListModel> filteredArrList = new ArrayList<ExamCategoryListModel>();

                if (allItems == null) {
                    // Copied lazily on the first search so the full set survives once items is
                    // replaced by a filtered list.
                    allItems = new ArrayList<>(items); // saves the original data
                }

                // Null or empty input returns allItems itself, so clearing the search makes items
                // and allItems one object.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    // Example: query "Week" becomes "week" and matches a category named "Weekly
                    // Test" because both sides use the same default-locale lower-casing.
                    String query = constraint.toString().toLowerCase(Locale.getDefault());
                    for (ExamCategoryListModel model : allItems) {
                        String name = model.getCategoryName();
                        // Rows with a null name are skipped instead of throwing, and they reappear
                        // only when the query is cleared.
                        if (name != null && name.toLowerCase(Locale.getDefault()).contains(query)) {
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
                // Runs on the UI thread after performFiltering, so the list swap and redraw happen
                // where view changes are allowed.
                items = (ArrayList<ExamCategoryListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder {
        public TextView categoryId, categoryName, categoryTime;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Inflation and view lookups happen only for a new row; a recycled row gets its cached
        // holder back from the tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_category_list, null);
            holder = new ViewHolder();
            holder.categoryId = (TextView) convertView.findViewById(R.id.categoryIdTextView);
            holder.categoryName = (TextView) convertView.findViewById(R.id.categoryNameTextView);
            holder.categoryTime = (TextView) convertView.findViewById(R.id.categoryTimeTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The category note is kept in the model but is not bound to any view in this row.
        ExamCategoryListModel model = items.get(i);
        // All three are read back raw; the time view holds the installments string of a preset.
        holder.categoryId.setText(model.getCategoryID());
        holder.categoryName.setText(model.getCategoryName());
        holder.categoryTime.setText(model.getCategoryTime());

        return convertView;
    }
}
