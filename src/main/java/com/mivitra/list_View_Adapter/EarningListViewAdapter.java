/*
 * Backs a ListView of earning rows and narrows them by a case-insensitive substring match on the
 * student name. The Filter from getFilter copies items into allItems on its first run, filters
 * that copy on a worker thread, and publishResults swaps items and notifies on the UI thread.
 * getCount and getView always read the current items list. Each row's six TextViews are cached in
 * a ViewHolder kept in the row's tag.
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
 * Row adapter for a family's fee earnings, filterable by student name. items is shown, and
 * allItems keeps the full copy that searches run against.
 */
public class EarningListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<EarningListModel> items;
    /**
     * Filled once by the first filtering call and then used as the source of every search; items
     * may later point to this same list.
     */
    public ArrayList<EarningListModel> allItems;

    public EarningListViewAdapter(Activity activity, ArrayList<EarningListModel> items) {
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
                ArrayList<EarningListModel> filteredArrList = new ArrayList<EarningListModel>();

                // The copy is taken at the first search, not in the constructor, so it holds
                // whatever items contains at that moment.
                if (allItems == null) {
                    allItems = new ArrayList<>(items); // saves the original data
                }

                // A cleared query hands back the full snapshot, which restores every row,
                // including those with a null student name.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    // Lower-casing both sides with the device locale makes "AN" and "an" match the
                    // same names anywhere in the string.
                    String query = constraint.toString().toLowerCase(Locale.getDefault());
                    for (EarningListModel model : allItems) {
                        String name = model.getStudentName();
                        // A null student name is skipped instead of throwing, so such rows never
                        // match a non-empty query.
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
                // Called on the UI thread; the new list becomes the one getCount and getView use
                // once notifyDataSetChanged triggers a redraw.
                items = (ArrayList<EarningListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder {
        public TextView feesId, studentName, batchName, amount, feesDate, dateTime;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered; its views are looked up
        // once and cached in the tag for later reuse.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_earning_list, null);
            holder = new ViewHolder();
            holder.feesId = (TextView) convertView.findViewById(R.id.feesIdTV);
            holder.studentName = (TextView) convertView.findViewById(R.id.studentNameTV);
            holder.batchName = (TextView) convertView.findViewById(R.id.batchNameTV);
            holder.amount = (TextView) convertView.findViewById(R.id.amountTV);
            holder.feesDate = (TextView) convertView.findViewById(R.id.feesDateTV);
            holder.dateTime = (TextView) convertView.findViewById(R.id.dateTimeTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EarningListModel model = items.get(i);
        // FamilyEarningReport reads the raw fees id back from feesIdTV (receipt and delete).
        holder.feesId.setText(model.getFeesID());
        holder.studentName.setText(model.getStudentName());
        holder.batchName.setText(model.getBatchName());
        holder.amount.setText(model.getAmount());
        holder.feesDate.setText(model.getFeesDate());
        holder.dateTime.setText(model.getDateTime());

        return convertView;
    }
}
