/*
 * Shows a dashboard of active and inactive counts for batches, students and staff, a bar chart of
 * this year's income by month, and a five-image slider, using local database adapters and the
 * shared preferences file. onCreateView binds the views and sets the click handlers. It reads the
 * name, email and image from preferences and storage, builds the slider, then calls LoadSlider and
 * LoadData. LoadData posts GetData to the main looper; GetData fills the count maps, writes them
 * to the views and finally calls IncomeBarChart. The refresh button reruns LoadData, and a
 * RESULT_CODE reply from SliderActivity reruns LoadSlider. A plan name containing "Trial" blocks
 * slider editing behind premiumFeaturesAlert.
 */
package com.mivitra.talenteducation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.mivitra.UserAccount.PlansList;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.IncomeDetailDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.list_View_Adapter.SliderAdapter;
import com.mivitra.list_View_Adapter.SliderItem;
import com.mivitra.util.GetPath;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment{

     /**
      * Bound once in onCreateView; GetData writes the counts into the six count views each time it
      * runs.
      */
     public TextView batchActiveView, batchInactiveView, studentsActiveView, studentsInactiveView,
                     staffActiveView, staffInactiveView, academyNameView;
     public CircleImageView medicineImage;
     public BarChart incomeChart;
     /**
      * Keyed by the type string in column 0 of each getActiveInactive row. "ACTIVE" and "INACTIVE"
      * are reset to "0" before each read, so a type with no rows shows 0. Any other type value is
      * stored but never displayed.
      */
     public Map<String, String> batchCounts = new HashMap<>(), studentCounts = new HashMap<>(),
                 staffCounts = new HashMap<>();
     public LinearLayout subscriptionLayout;
     /**
      * Row counts of today's birthday and today's task queries, overwritten on every GetData run
      * that reaches those queries.
      */
     public int birthdayCount = 0, taskCount = 0;
     public ImageView refreshButton;
     /**
      * Set in onAttach; every database adapter and the main-thread Handler are built from it.
      */
     public Context context = null;
     public TextView emailView;
     public ImageView editSliderImage;
     public File academyImageFile;
     public String academyImageName = "";
     public SharedPreferences prefs;

     /**
      * REQUEST_CODE tags the SliderActivity launch; only a reply that also carries RESULT_CODE
      * reloads the slider in onActivityResult.
      */
     public static final int REQUEST_CODE = 11;
     public static final int RESULT_CODE = 12;

     /**
      * sliderCode holds five colon-separated integers, one per slide, read from
      * "user_slider_code". For example, "2:0:0:1:0" makes slides 1 and 4 use the user-specific
      * image and the rest use the shared default.
      */
     public String sliderCode = "0:0:0:0:0", userCode = "";
     public int slider1Count = 0, slider2Count = 0, slider3Count = 0, slider4Count = 0,
                slider5Count = 0;
     public SliderView imageSlider;
     private SliderAdapter adapter;

     @Override
     public void onAttach(Context context) {
         super.onAttach(context);
         this.context = context;
     }

     /**
      * Reads three count groups in separate try blocks, so a failure in staff or task reading does
      * not stop the others. Batch and student share one block, so an exception while reading
      * batches also skips students and birthdays. Whatever the maps hold afterwards is then
      * displayed. Before any successful seeding a map is empty, and get returns null for that
      * view.
      */
     public void GetData()
     {
         try
         {
             BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(context);
             batchDetailsDbAdapter.open();
             Cursor batchList = batchDetailsDbAdapter.getActiveInactive();
             // Seeding before the loop keeps a key present even when the query returns no row for
             // that type.
             batchCounts.put("ACTIVE", "0"); batchCounts.put("INACTIVE", "0");
             while ( batchList.moveToNext())
             {
                 // Column 0 is the status type and column 1 its count, both read as text and shown
                 // unchanged.
                 String type = batchList.getString(0), count = batchList.getString(1);
                 batchCounts.put(type, count);
             }
             batchList.close();
             batchDetailsDbAdapter.close();

             StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(context);
             studentDetailsDbAdapter.open();
             Cursor studentList = studentDetailsDbAdapter.getActiveInactive();
             studentCounts.put("ACTIVE", "0"); studentCounts.put("INACTIVE", "0");
             while ( studentList.moveToNext())
             {
                 String type = studentList.getString(0), count = studentList.getString(1);
                 studentCounts.put(type, count);
             }
             studentList.close();
             // Only the number of rows is kept; the birthday rows themselves are not read.
             Cursor birthdays = studentDetailsDbAdapter.fetchAllStudentTodayBirthday();
             birthdayCount = birthdays.getCount();
             birthdays.close();
             studentDetailsDbAdapter.close();
         }
         catch (Exception exception){}

         try
         {
             StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(context);
             staffDetailsDbAdapter.open();
             Cursor staffList = staffDetailsDbAdapter.getActiveInactive();
             staffCounts.put("ACTIVE", "0"); staffCounts.put("INACTIVE", "0");
             while ( staffList.moveToNext())
             {
                 String type = staffList.getString(0), count = staffList.getString(1);
                 staffCounts.put(type, count);
             }
             staffList.close();
             staffDetailsDbAdapter.close();
         }
         catch (Exception exception){}

         try
         {
             ToDoTaskDbAdapter toDoTaskDbAdapter = new ToDoTaskDbAdapter(context);
             toDoTaskDbAdapter.open();
             Cursor tasks = toDoTaskDbAdapter.fetchTodayTask();
             taskCount = tasks.getCount();
             tasks.close();
             toDoTaskDbAdapter.close();
         }
         catch (Exception exception){}

         // Runs even if every try block above failed, showing whatever the maps last held.
         batchActiveView.setText(batchCounts.get("ACTIVE"));
         batchInactiveView.setText(batchCounts.get("INACTIVE"));
         studentsActiveView.setText(studentCounts.get("ACTIVE"));
         studentsInactiveView.setText(studentCounts.get("INACTIVE"));
         staffActiveView.setText(staffCounts.get("ACTIVE"));
         staffInactiveView.setText(staffCounts.get("INACTIVE"));
         // Each refresh also rebuilds the income chart.
         IncomeBarChart();
     }

    /**
     * Builds one bar per row of getTotalIncomeByMonths for the current year, with the month
     * (column 1) as x and the income (column 0) as y. For example, the row ("1500.50", "3")
     * becomes a bar at x=3 with height 1500.5. An exception keeps any bars added before it; if
     * none were added, twelve zero bars for months 1 to 12 are shown instead.
     */
    public void IncomeBarChart()
    {
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        String year = yearFormat.format(new Date());

        ArrayList<BarEntry> entries = new ArrayList<>();
        try
        {
            IncomeDetailDbAdapter incomeDetailDbAdapter = new IncomeDetailDbAdapter(context);
            incomeDetailDbAdapter.open();
            Cursor rows = incomeDetailDbAdapter.getTotalIncomeByMonths(year);
            while (rows.moveToNext())
            {
                String income = rows.getString(0);
                String month = rows.getString(1);
                entries.add(new BarEntry(Integer.parseInt(month), Float.parseFloat(income)));
            }
            rows.close();
            incomeDetailDbAdapter.close();
        }
        catch (Exception exception){}
        // Twelve zero-height bars keep the axis populated when there is no income data or the
        // query failed at once.
        if (entries.size() == 0)
        {
            for (int i = 1; i <= 12; i++)
            {
                entries.add(new BarEntry(i, 0));
            }
        }

        // The legend label is "Income of " followed by the four-digit year formatted above.
        BarDataSet dataSet = new BarDataSet(entries, "Income of " + year);
        BarData data = new BarData(dataSet);
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        incomeChart.setPinchZoom(false);
        incomeChart.getDescription().setEnabled(false);
        incomeChart.setData(data);
    }

     /**
      * Posting to the main looper makes GetData, and the view updates it makes, run on the UI
      * thread after the current message finishes, so onCreateView returns its view before the
      * counts are read.
      */
     public void LoadData()
     {
         Handler mainHandler = new Handler(context.getMainLooper());
         if (context != null)
         {
             mainHandler.post(new Runnable() {
                 @Override
                 public void run() {
                     GetData();
                 }
             });
         }
     }

     /**
      * Reads the user code and slider code from preferences and splits the code into five
      * integers. For each of slides 1 to 5 it picks the shared default image address, or, when
      * that slide's count is above 0, the address with userCode inserted as a path segment. The
      * count is stored as the item's description text. A code with fewer than five parts or a
      * non-numeric part throws here, uncaught. The adapter must already exist; onCreateView
      * creates it before the first call.
      */
     public void LoadSlider()
     {
         userCode = prefs.getString("user_code", "");
         sliderCode = prefs.getString("user_slider_code", "0:0:0:0:0");
         // "0:0:0:0:0" splits into five "0" parts, one count per slide in order.
         String []temp = sliderCode.split(":");
         slider1Count = Integer.parseInt(temp[0]); slider2Count = Integer.parseInt(temp[1]);
         slider3Count = Integer.parseInt(temp[2]); slider4Count = Integer.parseInt(temp[3]);
         slider5Count = Integer.parseInt(temp[4]);

         List<SliderItem> sliderItemList = new ArrayList<>();
         String postUrl = "https://academy-data.example/API/ACADEMY_DATA/SLIDER/slider1.jpg";
         if (slider1Count > 0)
         {
             postUrl = "https://academy-data.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider1.jpg";
         }
         SliderItem sliderItem = new SliderItem();sliderItem.setDescription(""+slider1Count);
         sliderItem.setImageUrl(postUrl);
         sliderItemList.add(sliderItem);

         postUrl = "https://academy-data.example/API/ACADEMY_DATA/SLIDER/slider2.jpg";
         if (slider2Count > 0)
         {
             postUrl = "https://academy-data.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider2.jpg";
         }
         sliderItem = new SliderItem();sliderItem.setDescription(""+slider2Count);
         sliderItem.setImageUrl(postUrl);
         sliderItemList.add(sliderItem);

         postUrl = "https://academy-data.example/API/ACADEMY_DATA/SLIDER/slider3.jpg";
         if (slider3Count > 0)
         {
             postUrl = "https://academy-data.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider3.jpg";
         }
         sliderItem = new SliderItem();sliderItem.setDescription(""+slider3Count);
         sliderItem.setImageUrl(postUrl);
         sliderItemList.add(sliderItem);

         postUrl = "https://academy-data.example/API/ACADEMY_DATA/SLIDER/slider4.jpg";
         if (slider4Count > 0)
         {
             postUrl = "https://academy-data.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider4.jpg";
         }
         sliderItem = new SliderItem();sliderItem.setDescription(""+slider4Count);
         sliderItem.setImageUrl(postUrl);
         sliderItemList.add(sliderItem);

         postUrl = "https://academy-data.example/API/ACADEMY_DATA/SLIDER/slider5.jpg";
         if (slider5Count > 0)
         {
             postUrl = "https://academy-data.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider5.jpg";
         }
         sliderItem = new SliderItem();sliderItem.setDescription(""+slider5Count);
         sliderItem.setImageUrl(postUrl);
         sliderItemList.add(sliderItem);

         // Replaces the slider's whole item list with the five new items.
         adapter.renewItems(sliderItemList);
     }

     /**
      * True only when today is strictly after the stored start date and strictly before the stored
      * end date, both parsed as yyyy-MM-dd. A ParseException on either date leaves that date null
      * and the result false.
      */
     public boolean checkSubscrption()
     {
         Date today = new Date();
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
         Date endDate = null;
         Date startDate = null;
         try
         {
             startDate = dateFormat.parse(prefs.getString("user_plan_start_date", "0000-00-00"));
             endDate = dateFormat.parse(prefs.getString("user_plan_end_date", "0000-00-00"));
         }
         catch (ParseException e)
         {
             e.printStackTrace();
         }
         return startDate != null && endDate != null && today.after(startDate) && today.before(endDate);
     }

     @Nullable
     @Override
     public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // The views, preferences and adapter are all set up here before LoadSlider and LoadData,
         // which depend on them.
         View view = inflater.inflate(R.layout.fragment_home, container, false);
         // The same preferences file name is used by other screens in this document, so they share
         // these keys.
         prefs = getActivity().getSharedPreferences(
                 "TuitionClassManagementSystem", Context.MODE_PRIVATE);

         emailView = view.findViewById(R.id.emailIdTV);
         emailView.setText(prefs.getString("use_mail", ""));
         refreshButton = view.findViewById(R.id.refreshDataIM);
         batchActiveView = view.findViewById(R.id.batchActiveTV);
         batchInactiveView = view.findViewById(R.id.batchInactiveTV);
         studentsActiveView = view.findViewById(R.id.studentsActiveTV);
         studentsInactiveView = view.findViewById(R.id.studentsInactiveTV);
         staffActiveView = view.findViewById(R.id.staffActiveTV);
         staffInactiveView = view.findViewById(R.id.staffInactiveTV);
         academyNameView = view.findViewById(R.id.academyNameTV);
         medicineImage = view.findViewById(R.id.medicineImageIMB);
         editSliderImage = view.findViewById(R.id.editSliderImageView);
         incomeChart = view.findViewById(R.id.incomeBarChart);
         // Falls back to "Welcome User" when no academy name is stored.
         academyNameView.setText(prefs.getString("user_academy_name", "Welcome User"));

         subscriptionLayout = view.findViewById(R.id.subscriptionLL);
         refreshButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 LoadData();
                 Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
             }
         });
         editSliderImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The check is case-sensitive and defaults to "Trial Period", so a user with no
                 // stored plan name is also shown the premium alert.
                 String accountPlan = prefs.getString("user_plan_name", "Trial Period");
                 if (accountPlan.contains("Trial"))
                 {
                     premiumFeaturesAlert();
                 }
                 else
                 {
                     Intent intent = new Intent(getActivity(), SliderActivity.class);
                     // Started for a result so onActivityResult can reload the slider when
                     // SliderActivity replies with RESULT_CODE.
                     startActivityForResult(intent, REQUEST_CODE);
                 }
             }
         });
         // The academy image is read from the fixed name academy.jpg under the "/TCMS/Academy"
         // folder of GetPath.MainDir; if the file is absent, the layout's own image stays.
         File mainDir = new File(GetPath.MainDir(getActivity()) + "/TCMS/Academy");
         academyImageName = "academy.jpg";
         academyImageFile = new File(mainDir, academyImageName);
         if (academyImageFile.exists()) {
             Bitmap imageBitmap = BitmapFactory.decodeFile(academyImageFile.toString());
             if (academyImageFile.exists()) {
                 medicineImage.setImageBitmap(imageBitmap);
             }
         }
         TextView suggestionText = view.findViewById(R.id.suggestionTV);
         // Visible only when the stored calling code equals "+91"; the default is "+91", so a
         // missing key also shows it.
         suggestionText.setVisibility(View.INVISIBLE);
         if (prefs.getString("country_calling_code", "+91").equals("+91"))
         {
             suggestionText.setVisibility(View.VISIBLE);
         }
         subscriptionLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent(getActivity(), PlansList.class);
                 startActivity(intent);
             }
         });

         //slider here

         imageSlider = view.findViewById(R.id.imageSlider);
         // Created before LoadSlider runs, because LoadSlider calls renewItems on this field.
         adapter = new SliderAdapter(context);

         imageSlider.setSliderAdapter(adapter);

         imageSlider.setIndicatorAnimation(IndicatorAnimations.THIN_WORM);
         imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
         imageSlider.setAutoCycleDirection(0);
         imageSlider.setIndicatorSelectedColor(Color.WHITE);
         imageSlider.setIndicatorUnselectedColor(Color.GRAY);
         // Each slide stays for 5 seconds while auto-cycling.
         imageSlider.setScrollTimeInSec(5);
         imageSlider.setAutoCycle(true);
         imageSlider.startAutoCycle();


         // Tapping an indicator dot jumps straight to that page.
         imageSlider.setOnIndicatorClickListener(new DrawController.ClickListener() {
             @Override
             public void onIndicatorClicked(int position) {
                 imageSlider.setCurrentPagePosition(position);
             }
         });
         medicineImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
         // Slider addresses come from preferences right away; the counts and chart arrive later
         // through the posted GetData.
         LoadSlider();
         LoadData();
         return view;
     }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // Any other request code or result code leaves the slider as it is.
         if (requestCode == REQUEST_CODE)
         {
             if (resultCode == RESULT_CODE)
             {
                 LoadSlider();
             }
         }
     }


    /**
     * Shown when a trial user taps slider editing. The dialog cannot be dismissed by back or
     * outside touch, so a button must be chosen. Yes opens PlansList, and No only closes it.
     */
    public void premiumFeaturesAlert()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Premium Features");
        alertDialog.setMessage("This feature is not accessed in trial period. Please subscribe premium plan.");
        alertDialog.setPositiveButton(getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), PlansList.class);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.no_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        alertDialog.create().show();
    }
 }
