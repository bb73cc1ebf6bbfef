/*
 * Builds the student home screen. It reads the signed-in student's name, batch and ids from a
 * shared preferences file, shows them with a profile photo loaded by Glide, and fills an
 * auto-cycling image slider. onCreateView first sets up the preferences and the SliderAdapter and
 * only then calls LoadSlider, which needs both. Slider content comes from a stored colon-separated
 * code, and each of its five numbers chooses between an image in the academy's own folder and a
 * shared default image.
 */
package com.mivitra.StudentSection;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mivitra.list_View_Adapter.SliderAdapter;
import com.mivitra.list_View_Adapter.SliderItem;
import com.mivitra.talenteducation.R;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

public class StudentHomeFragment extends Fragment {
    public SliderView imageSlider;
    public ImageView profileImageView;
    public TextView studentNameTextView,batchNameTextView;
    /**
     * Set in onAttach and passed to the SliderAdapter, so it is null until the fragment is
     * attached.
     */
    public Context context=null;
    public SharedPreferences preferences;
    /**
     * Five colon-separated integers, one per slider slot; the all-zero default selects the shared
     * image for every slot.
     */
    public String sliderCode="0:0:0:0:0";
    public String userCode="";
    public int sliderValue1=0;
    public int sliderValue2=0;
    public int sliderValue3=0;
    public int sliderValue4=0;
    public int sliderValue5=0;


    /**
     * Splits the stored slider code on ':' and parses its first five parts. Fewer than five parts,
     * or a part that is not numeric, makes this throw, and any extra parts are ignored. Each
     * number becomes the description of its slot. The finished list replaces the adapter's items
     * in one call, so the adapter field must already be set.
     */
    public void LoadSlider() {
        userCode=preferences.getString("user_code","");
        sliderCode=preferences.getString("user_slider_code","0:0:0:0:0");
        String[] SliderValues=sliderCode.split(":");
        sliderValue1=Integer.parseInt(SliderValues[0]);
        sliderValue2=Integer.parseInt(SliderValues[1]);
        sliderValue3=Integer.parseInt(SliderValues[2]);
        sliderValue4=Integer.parseInt(SliderValues[3]);
        sliderValue5=Integer.parseInt(SliderValues[4]);
        List<SliderItem> sliderItemList=new ArrayList<>();
        // A value above zero picks the image under the folder named by the user code, and zero or
        // less picks the shared one. For example, the code "2:0:0:0:0" gives slot 1 the academy's
        // own slider1.jpg and slots 2 to 5 the shared images.
        String slider1=sliderValue1>0? "https://tuition-data.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider1.jpg": "https://tuition-data.example/API/ACADEMY_DATA/SLIDER/slider1.jpg";
        SliderItem sliderItem =new SliderItem();
        sliderItem.setDescription(""+sliderValue1);
        sliderItem.setImageUrl(slider1);
        sliderItemList.add(sliderItem);
        String slider2=sliderValue2>0? "https://tuition-data.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider2.jpg": "https://tuition-data.example/API/ACADEMY_DATA/SLIDER/slider2.jpg";
        SliderItem sliderItem2 =new SliderItem();
        sliderItem2.setDescription(""+sliderValue2);
        sliderItem2.setImageUrl(slider2);
        sliderItemList.add(sliderItem2);
        String slider3=sliderValue3>0? "https://tuition-data.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider3.jpg": "https://tuition-data.example/API/ACADEMY_DATA/SLIDER/slider3.jpg";
        SliderItem sliderItem3 =new SliderItem();
        sliderItem3.setDescription(""+sliderValue3);
        sliderItem3.setImageUrl(slider3);
        sliderItemList.add(sliderItem3);
        String slider4=sliderValue4>0? "https://tuition-data.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider4.jpg": "https://tuition-data.example/API/ACADEMY_DATA/SLIDER/slider4.jpg";
        SliderItem sliderItem4 =new SliderItem();
        sliderItem4.setDescription(""+sliderValue4);
        sliderItem4.setImageUrl(slider4);
        sliderItemList.add(sliderItem4);
        String slider5=sliderValue5>0? "https://tuition-data.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider5.jpg": "https://tuition-data.example/API/ACADEMY_DATA/SLIDER/slider5.jpg";
        SliderItem sliderItem5 =new SliderItem();
        sliderItem5.setDescription(""+sliderValue5);
        sliderItem5.setImageUrl(slider5);
        sliderItemList.add(sliderItem5);
        adapter.renewItems(sliderItemList);
    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Kept for the SliderAdapter built later in onCreateView.
        this.context=context;
    }
    private SliderAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_student_home,container, false );
        // StudentHomeworkList reads the same preferences file name, so both screens see the same
        // stored user and student values.
        preferences=getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        profileImageView=view.findViewById(R.id.studentProfileImageView);
        studentNameTextView=view.findViewById(R.id.studentNameTV);
        // Shows "NAN" when no name is stored; the batch name is wrapped in parentheses and appears
        // as "()" when missing.
        studentNameTextView.setText(preferences.getString("student_account_student_name","NAN"));
        batchNameTextView=view.findViewById(R.id.batchNameTV);
        batchNameTextView.setText("("+preferences.getString("student_account_student_batch_name","")+")");
        // The photo URL is built from the user code and the student id, and icon_small is shown
        // while loading and on failure. The signature from glide_student_image_id becomes part of
        // Glide's cache key, so storing a new value makes Glide fetch the same URL again instead
        // of reusing the cached image.
        Glide.with(getActivity()).load("https://tuition-data.example/API/ACADEMY_DATA/"+preferences.getString("user_code","")+"/Students Pics/"+preferences.getString("student_account_student_id","")+".jpg")
                .apply(new RequestOptions()
                        .error(R.drawable.icon_small)
                        .placeholder(R.drawable.icon_small)
                        .fitCenter()
                        .signature(new ObjectKey(preferences.getString("glide_student_image_id","glide_student_image_id")))).into(profileImageView);
        imageSlider = view.findViewById(R.id.imageSlider);
        // Must be created before LoadSlider runs below, because LoadSlider calls renewItems on it.
        adapter= new SliderAdapter(context);
        imageSlider.setSliderAdapter(adapter);
        imageSlider.setIndicatorAnimation(IndicatorAnimations.THIN_WORM);
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(0);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        // Pages change every five seconds, and auto-cycling starts as soon as the view is built.
        imageSlider.setScrollTimeInSec(5);
        imageSlider.setAutoCycle(true);
        imageSlider.startAutoCycle();
        // Tapping an indicator dot jumps straight to the page at that position.
        imageSlider.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                imageSlider.setCurrentPagePosition(position);
            }
        });
        LoadSlider();
        return view;
    }
}
