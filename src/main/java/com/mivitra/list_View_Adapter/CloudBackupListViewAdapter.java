/*
 * Feeds a ListView with backup rows and narrows them with a case-insensitive substring search on
 * the file name. getFilter builds a Filter whose worker-thread step copies the full list into
 * allItems on first use and matches against that copy. publishResults then swaps items on the UI
 * thread and calls notifyDataSetChanged, so getCount and getView read the new list. getView reuses
 * row views through a ViewHolder stored in the view's tag.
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
 * Row adapter for server backups, filterable by file name. items is shown, and allItems keeps
 * the full copy that searches run against.
 */
public class CloudBackupListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<CloudBackupListModel> items;
    /**
     * Null until the first filtering call; after that it is the fixed source for every query,
     * including the empty one.
     */
    public ArrayList<CloudBackupListModel> allItems;

    public CloudBackupListViewAdapter(Activity activity, ArrayList<CloudBackupListModel> items) {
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
                ArrayList<CloudBackupListModel> filteredArrList = new ArrayList<CloudBackupListModel>();

                if (allItems == null) {
                    allItems = new ArrayList<>(items); // saves the original data
                }

                // An empty or null query returns allItems itself, so after the search is cleared
                // items and allItems are the same list object.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    // Both sides are lower-cased with the device locale, so the test is a
                    // case-insensitive substring match: query "Back" becomes "back" and matches
                    // "mybackup.db".
                    String query = constraint.toString().toLowerCase(Locale.getDefault());
                    for (CloudBackupListModel model : allItems) {
                        if (model.getFileName().toLowerCase(Locale.getDefault()).contains(query)) {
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
                // Runs on the UI thread; replacing items and then notifying makes the list re-read
                // getCount and getView against the filtered rows.
                items = (ArrayList<CloudBackupListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder {
        public TextView fileName, date, size;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // With no recycled row, a fresh layout is inflated and its TextViews are looked up once
        // and kept in the tag; reused rows skip the findViewById calls.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_cloud_backup_list, null);
            holder = new ViewHolder();
            holder.fileName = (TextView) convertView.findViewById(R.id.item_file_name);
            holder.date = (TextView) convertView.findViewById(R.id.item_file_date);
            holder.size = (TextView) convertView.findViewById(R.id.item_file_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CloudBackupListModel model = items.get(i);
        // The raw file name builds the download URL; date and size go into the restore dialog.
        holder.fileName.setText(model.getFileName());
        holder.date.setText(model.getDate());
        holder.size.setText(model.getSize());

        return convertView;
    }
}
