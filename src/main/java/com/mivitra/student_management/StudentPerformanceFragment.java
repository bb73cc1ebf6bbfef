/*
 * Draws a bar chart of one student's ratings per month from the performance register. onCreateView
 * reads STUDENT_ID and STUDENT_NAME from the arguments, builds the month name table and calls
 * getData, which fills entries and monthLabels from the database cursor. Only after that are the
 * entries wrapped in a data set and set on the chart. Bars are numbered in cursor order, not by
 * month.
 */
package com.mivitra.student_management;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.talenteducation.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class StudentPerformanceFragment extends Fragment {
	public String studentId, studentName;
	public Context context;
	public BarChart chart;
	public BarData barData;
	public BarDataSet dataSet;
	public ArrayList<String> months = new ArrayList<String>();
	public ArrayList<BarEntry> entries;
	public ArrayList<String> monthLabels;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_student_performance, container, false);

		// getArguments must return a bundle, and STUDENT_ID in it is the key getData queries by.
		Bundle b = getArguments();
		studentId = b.getString("STUDENT_ID");
		studentName = b.getString("STUDENT_NAME");

		// Index 0 is empty so month numbers 1 to 12 index their names directly: month "3" gives
		// "Mar".
		months.add("");
		months.add("Jan");
		months.add("Feb");
		months.add("Mar");
		months.add("Apr");
		months.add("May");
		months.add("Jun");
		months.add("Jul");
		months.add("Aug");
		months.add("Sep");
		months.add("Oct");
		months.add("Nov");
		months.add("Dec");

		chart = (BarChart) rootView.findViewById(R.id.chart1);
		entries = new ArrayList<>();
		monthLabels = new ArrayList<>();

		// Must run before the data set is built, since BarDataSet takes the entries list as it
		// stands.
		getData();

		dataSet = new BarDataSet(entries, "Ratings");
		dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
		barData = new BarData(dataSet);
		chart.setData(barData);
		// Bars grow upward over 300 milliseconds.
		chart.animateY(300);

		return rootView;
	}

	public void AddValuesToBarEntryLabels() {
	}

	public void AddValuesToBARENTRY() {
		entries.add(new BarEntry(2f, 0));
		entries.add(new BarEntry(4f, 1));
		entries.add(new BarEntry(5f, 2));
		entries.add(new BarEntry(4f, 3));
		entries.add(new BarEntry(3f, 4));
		entries.add(new BarEntry(3f, 5));
		entries.add(new BarEntry(1f, 6));
		entries.add(new BarEntry(3f, 7));
		entries.add(new BarEntry(2f, 8));
		entries.add(new BarEntry(3f, 9));
		entries.add(new BarEntry(3f, 10));
		entries.add(new BarEntry(3f, 11));

		entries.add(new BarEntry(4f, 12));
		entries.add(new BarEntry(5f, 13));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void getData() {
		PerformanceRegisterDbAdapter mDb = new PerformanceRegisterDbAdapter(
				getActivity());
		mDb.open();

		Cursor ye = mDb.getTotalratingMonthWise(studentId);

		String res = "";

		// At most one fraction digit, using DecimalFormat's default half-even rounding: 3.25 gives
		// "3.2". English symbols keep the point that Float.parseFloat reads in every locale.
		DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		df.setMaximumFractionDigits(1);

		// Bar x positions run 0, 1, 2 in cursor order, so bars sit side by side whatever months
		// the rows hold.
		int i = 0;
		while (ye.moveToNext()) {
			// Columns are read by position; the chart uses column 1 as the month number and column
			// 2 as the total rating.
			String year = res + ye.getString(0);

			String month = res + ye.getString(1);

			String month_wise_tot_rating = res + ye.getString(2);
			String status = res + ye.getString(3);

			String time = res + ye.getString(4);
			String date = res + ye.getString(5);
			String student_id = res + ye.getString(6);

			// average of the month's total rating over four parts
			double a = Double.parseDouble(month_wise_tot_rating) / 4.0;

			entries.add(new BarEntry(i, Float.parseFloat(df.format(a))));
			// A month value that is not a whole number from 0 to 12 throws here.
			monthLabels.add(months.get(Integer.parseInt(month)));

			i++;

		}
		mDb.close();
	}
}
