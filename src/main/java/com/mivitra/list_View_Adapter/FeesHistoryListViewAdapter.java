/*
 * Lists fee history entries, lets a query narrow them by fee ID, and colours each entry's payment
 * status. The Filter from getFilter copies items into allItems on its first run, and
 * publishResults replaces items with the match list, so getCount and getView always work on what
 * is currently shown. getView reuses rows through a ViewHolder kept in the row tag. It writes the
 * amounts into EditText fields, hides the timestamp when there is none, and picks the status
 * colour from the status text.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.talenteducation.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Row adapter for fee history entries. items is displayed, and allItems holds the full copy
 * that searches scan.
 */
public class FeesHistoryListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<FeesHistoryListModel> items;
    public ArrayList<FeesHistoryListModel> allItems;

    public FeesHistoryListViewAdapter(Activity activity, ArrayList<FeesHistoryListModel> items) {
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
                List<FeesHistoryListModel> filteredArrList = new ArrayList<FeesHistoryListModel>();

                // The copy is taken only when no snapshot exists, so every later search scans the
                // list as it stood on the first pass.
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
                    // No query means the copy itself is published, so items and allItems
                    // become one list.
                    results.values = allItems;
                } else {
                    // Lowercased with the default locale to match the lowercased fee IDs; a query
                    // "f1" matches IDs "F10" and "F12".
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allItems.size(); i++) {
                        FeesHistoryListModel item = allItems.get(i);
                        // Only the fee ID is searched; status, dates and amounts take no part in
                        // the match.
                        String itemName = item.getFeesID();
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

                // Runs on the UI thread after filtering; the cast holds because both branches
                // store an ArrayList.
                items = (ArrayList<FeesHistoryListModel>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Three of the amounts are EditText fields rather than TextView; both accept setText, so
     * binding treats them alike.
     */
    public class ViewHolder {
        public TextView feesId, paymentStatus, dateFrom, dateTo, dateTime;
        public EditText feesAmount, discount, paidAmount;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_fees_history, null);

            holder = new ViewHolder();

            holder.feesId = (TextView) convertView.findViewById(R.id.feesIdTextView);
            holder.paymentStatus = (TextView) convertView.findViewById(R.id.paymentStatusTextView);
            holder.dateFrom = (TextView) convertView.findViewById(R.id.dateFromTV);
            holder.dateTo = (TextView) convertView.findViewById(R.id.dateToTV);
            holder.feesAmount = (EditText) convertView.findViewById(R.id.feesAmountET);
            holder.discount = (EditText) convertView.findViewById(R.id.discountET);
            holder.paidAmount = (EditText) convertView.findViewById(R.id.paidAmountET);
            holder.dateTime = (TextView) convertView.findViewById(R.id.dateTimtTextView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // i is a position in items, which is the filtered list after a search.
        FeesHistoryListModel model = items.get(i);

        holder.feesId.setText(model.getFeesID());
        holder.paymentStatus.setText(model.getPaidText());
        holder.dateFrom.setText(model.getDateFrom());
        holder.dateTo.setText(model.getDateTo());
        // Each bind overwrites the EditText content, so text typed into a recycled row is replaced
        // with the model's value.
        holder.feesAmount.setText(model.getAmount());
        holder.discount.setText(model.getDiscount());
        holder.paidAmount.setText(model.getPaidAmount());
        holder.dateTime.setText(model.getDate());

        // Only a date that is exactly the empty string hides the timestamp, and any other text,
        // spaces included, shows it. Setting the visibility both ways matters because a recycled
        // row may carry the other state.
        holder.dateTime.setVisibility(model.getDate().equals("") ? View.GONE : View.VISIBLE);

        // The status is compared exactly and case-sensitively. "PENDING" turns red, "LAST DUES"
        // turns orange, and any other text is green.
        holder.paymentStatus.setTextColor(activity.getResources().getColor(R.color.main_green));
        if (model.getPaidText().equals("PENDING")){
            holder.paymentStatus.setTextColor(activity.getResources().getColor(R.color.main_red));
        }

        // This check is independent of the PENDING one, but the two strings cannot both match, so
        // at most one override replaces the green default.
        if (model.getPaidText().equals("LAST DUES")){
            holder.paymentStatus.setTextColor(activity.getResources().getColor(R.color.main_orange));
        }

        return convertView;
    }
}
