/*
 * Shows plan rows in a list and narrows them by a case-insensitive search on the plan name. Rows
 * are always read from items. The first filter call copies items into allItems, and every later
 * search scans that copy. publishResults then points items at the matching subset, or back at the
 * full copy when the query is empty. Each row shows the old amount struck through, next to a
 * discount percentage worked out from the old and current amounts.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.talenteducation.R;

import java.util.ArrayList;
import java.util.Locale;

public class PlansListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<PlansListModel> items;
    /**
     * Stays null until the first filter call. From then on it holds the full list that every
     * search starts from.
     */
    public ArrayList<PlansListModel> allItems;

    public PlansListViewAdapter(Activity activity, ArrayList<PlansListModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reads items, so after a search this is the number of matching rows rather than the full
        // count.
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

    public TextView plansId, plansName,plansTime,plansAmount,plansOldAmount,offPercentage ;

        private ViewHolder() {}
    }

    @Override
    public Filter getFilter() {
        // Under Android's Filter contract, performFiltering runs on a worker thread and
        // publishResults runs on the UI thread. That is why items is only reassigned in
        // publishResults.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<PlansListModel>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<PlansListModel> FilteredArrList = new ArrayList<PlansListModel>();

                if (allItems == null) {
                    // The snapshot is taken only once. Rows added to items after the first search
                    // are not part of any later search.
                    allItems = new ArrayList<PlansListModel>(items); // saves the original data in allItems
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
                    // Both the query and each name are lowercased with the default locale, which
                    // makes the match case-insensitive; for example, "gold" matches "Gold Plan".
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allItems.size(); i++) {
                        PlansListModel data = allItems.get(i);
                        if (data.getPlansName().toLowerCase(Locale.getDefault()).contains(constraint.toString())) {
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

        // A fresh row is inflated, its six text views are looked up once, and the holder is stored
        // as the view's tag. A recycled row gets the same holder back from its tag, which skips
        // the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_plans_list, null);
            holder = new ViewHolder();

            holder.plansId  		= (TextView) view.findViewById(R.id.PlansIdTextView);
            holder.plansName     	= (TextView) view.findViewById(R.id.PlansNameTextView);
            holder.plansTime  		= (TextView) view.findViewById(R.id.PlansTimeTextView);
            holder.plansAmount  	= (TextView) view.findViewById(R.id.PlansAmountTextView);
            holder.plansOldAmount  	= (TextView) view.findViewById(R.id.PlanOldAmountTextView);
            holder.offPercentage  	= (TextView) view.findViewById(R.id.offPercentageTextView);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // position indexes the current items, which may be the filtered subset.
        final PlansListModel bean = items.get(position);

        holder.plansId.setText(bean.getPlansID());
        holder.plansName.setText(bean.getPlansName());
        holder.plansTime.setText(bean.getPlansTime());
        holder.plansAmount.setText(bean.getPlansAmount());
        holder.plansOldAmount.setText(bean.getPlansOldAmount());
        // Both amounts are parsed from their text, so amount text that is not a number makes
        // parseDouble throw here.
        int percentage = Percentage(Double.parseDouble(bean.getPlansOldAmount()),Double.parseDouble(bean.getPlansAmount()));
        holder.offPercentage.setText(percentage + "% off");
        // The strike-through flag is OR-ed into the existing flags, so other paint flags on the
        // view are kept.
        holder.plansOldAmount.setPaintFlags(holder.plansOldAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);



        return view;
    }
    public int Percentage(double getAmount, double getPercentageOf){
        // Gives the current amount as a percent of the old one, and the method returns the rest.
        // For example, old 1000 and current 750 give 75.0, so it returns 25. The cast truncates,
        // so old 300 and current 200 give 66.66, then 66, then 34.
        double i=(getPercentageOf * 100 / getAmount);
        return 100 - (int) i;
    }
}
