/*
 * Shows salary payment rows and narrows them by a case-insensitive substring search on the salary
 * ID. Rows always come from items. The first filter call copies items into allItems, and every
 * later search scans that copy. publishResults swaps items for the result and refreshes the list.
 * An empty query returns the full copy itself. getView fills a recycled or newly inflated row from
 * the model at that position, including its amount fields, date visibility and status color.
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
import java.util.Locale;

public class SalaryHistoryListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<SalaryHistoryListModel> items;
    /**
     * Null until the first filter call, then the unfiltered list that all searches read.
     */
    public ArrayList<SalaryHistoryListModel> allItems;

    public SalaryHistoryListViewAdapter(Activity activity, ArrayList<SalaryHistoryListModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Follows items, so the count shrinks to the match count after a search.
        return items.size();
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

    public TextView salaryId, paymentStatus,dateFrom,dateTo,date ;
    public EditText salaryAmount,discount,paidAmount ;

        private ViewHolder() {}
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and publishResults on the UI thread, so items
        // is swapped only on the UI thread.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // After an empty query, items and allItems are the same list object.
                items = (ArrayList<SalaryHistoryListModel>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<SalaryHistoryListModel> FilteredArrList = new ArrayList<SalaryHistoryListModel>();

                if (allItems == null) {
                    // The copy is made once, from whatever items holds at the time of the first
                    // search.
                    allItems = new ArrayList<SalaryHistoryListModel>(items); // saves the original data in allItems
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
                    // Only the salary ID is searched, lowercased on both sides; for example, "s12"
                    // matches the ID "S120".
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allItems.size(); i++) {
                        SalaryHistoryListModel data = allItems.get(i);
                        if (data.getSalaryID().toLowerCase(Locale.getDefault()).contains(constraint.toString())) {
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
        LayoutInflater inflater = activity.getLayoutInflater();

        // A new row is inflated and all eight views are looked up once, then kept in the holder
        // tag. Recycled rows reuse that holder, so none of the lookups run again.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_salary_history, null);
            holder = new ViewHolder();

            holder.salaryId  		= (TextView) view.findViewById(R.id.salaryIdTextView);
            holder.paymentStatus 	= (TextView) view.findViewById(R.id.paymentStatusTextView);
            holder.dateFrom  		= (TextView) view.findViewById(R.id.dateFromTV);
            holder.dateTo  			= (TextView) view.findViewById(R.id.dateToTV);

            // The salary, discount and paid amounts sit in EditText views, which are filled with
            // setText just like the plain text views.
            holder.salaryAmount  	= (EditText) view.findViewById(R.id.salaryAmountET);
            holder.discount  	    = (EditText) view.findViewById(R.id.discountET);
            holder.paidAmount  	    = (EditText) view.findViewById(R.id.paidAmountET);
            holder.date  	        = (TextView) view.findViewById(R.id.dateTimtTextView);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // position indexes items, which may be the filtered subset rather than the full list.
        final SalaryHistoryListModel bean = items.get(position);

        holder.salaryId.setText(bean.getSalaryID());
        holder.paymentStatus.setText(bean.getPaidText());
        holder.dateFrom.setText(bean.getDateFrom());
        holder.dateTo.setText(bean.getDateTo());
        holder.salaryAmount.setText(bean.getAmount());
        holder.discount.setText(bean.getDiscount());
        holder.paidAmount.setText(bean.getPaidAmount());
        holder.date.setText(bean.getDate());

        // An empty date string hides the date view; any other value shows it, as a recycled row
        // may have hidden it.
        holder.date.setVisibility(bean.getDate().equals("") ? View.GONE : View.VISIBLE);

        // Only the exact text "PENDING" switches the status to the red color; any other text is
        // green.
        holder.paymentStatus.setTextColor(activity.getResources().getColor(R.color.main_green));
        if(bean.getPaidText().equals("PENDING")){
            holder.paymentStatus.setTextColor(activity.getResources().getColor(R.color.main_red));
        }



        return view;
    }
}
