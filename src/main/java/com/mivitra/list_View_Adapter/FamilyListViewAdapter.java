/*
 * Feeds family rows to an Android list and narrows them by a text query. The Filter from getFilter
 * copies items into allItems on its first run and keeps each family whose parent name, address or
 * mobile contains the query. publishResults then swaps items for the result and redraws. getCount
 * and getView both read items, so after a search the positions refer to the filtered list rather
 * than the caller's.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.talenteducation.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Row adapter for families. items is shown, and allItems keeps the full copy that searches
 * run against.
 */
public class FamilyListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * The list that getCount and getView read; publishResults replaces it with each filter result,
     * so it may stop being the list given to the constructor.
     */
    public ArrayList<FamilyListModel> items;
    /**
     * Null until the first filter runs, and only assigned here while null, so entries added to the
     * caller's list after that are not searched.
     */
    public ArrayList<FamilyListModel> allItems;

    public FamilyListViewAdapter(Activity activity, ArrayList<FamilyListModel> items) {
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
                List<FamilyListModel> filteredArrList = new ArrayList<FamilyListModel>();

                // The snapshot is taken once, on the first filter pass, before items has been
                // replaced by any result.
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
                    // An empty query publishes the copy itself, so items and allItems then share
                    // one list.
                    results.values = allItems;
                } else {
                    // Lowercasing both sides with the default locale makes the match
                    // case-insensitive: "RAM" becomes "ram" and matches parent name "Ramesh".
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allItems.size(); i++) {
                        FamilyListModel model = allItems.get(i);
                        String name = model.getParentName();
                        String address = model.getAddress();
                        String mobile = model.getMobile();

                        // A family is kept if the query is a substring of any of the three fields;
                        // "98" keeps every family whose mobile contains those digits, even when
                        // name and address do not.
                        if (name.toLowerCase(Locale.getDefault()).contains(constraint.toString())
                                || address.toLowerCase(Locale.getDefault()).contains(constraint.toString())
                                || mobile.toLowerCase(Locale.getDefault()).contains(constraint.toString())) {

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

                // Runs on the UI thread after performFiltering has finished on a worker thread, so
                // the list swap and the redraw happen where the ListView reads them.
                items = (ArrayList<FamilyListModel>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Caches the four row views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public TextView parentName, address, mobile, totalAdmission;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        FamilyListViewAdapter.ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // With no row to recycle, a new one is inflated, its views are looked up once, and the
        // holder is stored as the view's tag for later binds.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_family_list, null);

            holder = new FamilyListViewAdapter.ViewHolder();

            holder.parentName = (TextView) convertView.findViewById(R.id.parentNameTextView);
            holder.address = (TextView) convertView.findViewById(R.id.addressTextView);
            holder.mobile = (TextView) convertView.findViewById(R.id.mobileTextView);
            holder.totalAdmission = (TextView) convertView.findViewById(R.id.totalAdmissionTextView);

            convertView.setTag(holder);

        } else {
            holder = (FamilyListViewAdapter.ViewHolder) convertView.getTag();
        }

        // i indexes the current items, which is the filtered list after a search; all four fields
        // are rewritten so a recycled row shows none of its previous family's text.
        FamilyListModel model = items.get(i);
        holder.parentName.setText(model.getParentName());
        holder.address.setText(model.getAddress());
        holder.mobile.setText(model.getMobile());
        holder.totalAdmission.setText(model.getAdmission());


        return convertView;
    }
}
