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
 * Row adapter for expenses. items is the list being shown. allItems is a copy of the full
 * list, taken on the first filter, that every search runs against.
 */
public class ExpenseListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<ExpenseListModel> items;
    public ArrayList<ExpenseListModel> allItems;

    public ExpenseListViewAdapter(Activity activity, ArrayList<ExpenseListModel> items) {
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
                List<ExpenseListModel> filteredArrList = new ArrayList<ExpenseListModel>();

                // The copy is taken once, on the first filter. Each later search scans this full
                // copy, not the narrowed items, so deleting characters widens the result again.
                // Entries added to the constructor's list after this point are never searched.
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
                    // An empty query publishes the copy itself, so items and allItems then
                    // point at the same list.
                    results.values = allItems;
                } else {
                    // Both the query and the name are lowercased with the device locale, so "rent"
                    // matches "Office Rent".
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allItems.size(); i++) {
                        ExpenseListModel item = allItems.get(i);
                        // Only the expense name is searched, and it must be non-null because it is
                        // lowercased without a check.
                        String itemName = item.getExpenseName();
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

                // Filter calls this on the UI thread after performFiltering, which runs off it.
                // Replacing items here is what makes getCount and getView use the result.
                items = (ArrayList<ExpenseListModel>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    public class ViewHolder {
        public TextView expenseId, expenseName, category, amount, remarks, date;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // A new row caches its views in a ViewHolder tag. A recycled row reuses that tag, so
        // convertView must come from this same layout.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_expense_list, null);

            holder = new ViewHolder();

            holder.expenseId = (TextView) convertView.findViewById(R.id.expenseIdTV);
            holder.expenseName = (TextView) convertView.findViewById(R.id.expenseNameTV);
            holder.category = (TextView) convertView.findViewById(R.id.categoryNameTV);
            holder.amount = (TextView) convertView.findViewById(R.id.amountTV);
            holder.remarks = (TextView) convertView.findViewById(R.id.remarksTV);
            holder.date = (TextView) convertView.findViewById(R.id.dateTV);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExpenseListModel model = items.get(i);
        holder.expenseId.setText(model.getExpenseID());
        holder.expenseName.setText(model.getExpenseName());
        holder.category.setText(model.getCategory());
        holder.amount.setText(model.getExpenseAmount());
        holder.remarks.setText(model.getExpenseRemarks());
        holder.date.setText(model.getDate());

        return convertView;
    }
}
