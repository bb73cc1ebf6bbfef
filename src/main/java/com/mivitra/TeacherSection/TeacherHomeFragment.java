/*
 * Builds the teacher's home tab. It shows the teacher's name, specification and selected batch
 * name from shared preferences, loads the academy picture with Glide, and fills an auto-cycling
 * slider of five images. onAttach keeps the context; onCreateView opens the preferences, sets up
 * the views and the slider adapter, and only then calls LoadSlider, which needs both. Each slide's
 * image comes either from a per-user folder or from a shared default, chosen by a colon-separated
 * count string stored in the preferences.
 */
package com.mivitra.TeacherSection;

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

public class TeacherHomeFragment extends Fragment {
    public TextView specificationView, nameView, batchNameView;
    public ImageView profileImageView;

    public SharedPreferences preferences;
    public Context context = null;
    public SliderView sliderView;
    private SliderAdapter adapter;
    /**
     * The default of five zeros means every slide comes from the shared default folder.
     */
    public String sliderCode = "0:0:0:0:0", userCode = "";
    public int sliderCount1 = 0, sliderCount2 = 0, sliderCount3 = 0, sliderCount4 = 0, sliderCount5 = 0;

    /**
     * Needs preferences and adapter from onCreateView. The stored code must hold at least five
     * colon-separated integers: fewer parts throw ArrayIndexOutOfBoundsException, and a part that
     * is not a number throws NumberFormatException.
     */
    public void LoadSlider() {
        userCode = preferences.getString("user_code", "");
        sliderCode = preferences.getString("user_slider_code", "0:0:0:0:0");
        String[] splitSlider = sliderCode.split(":");
        sliderCount1 = Integer.parseInt(splitSlider[0]);
        sliderCount2 = Integer.parseInt(splitSlider[1]);
        sliderCount3 = Integer.parseInt(splitSlider[2]);
        sliderCount4 = Integer.parseInt(splitSlider[3]);
        sliderCount5 = Integer.parseInt(splitSlider[4]);
        List<SliderItem> sliderItems = new ArrayList<>();
        String imageUrl1, imageUrl2, imageUrl3, imageUrl4, imageUrl5;
        // A count above zero picks the folder under user_code, and zero or less falls back to the
        // shared image. Example: "2:0:0:1:0" takes slides 1 and 4 from the user folder and the
        // other three from the default one.
        if (sliderCount1 > 0) {
            imageUrl1 = "https://media-host.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider1.jpg";
        } else {
            imageUrl1 = "https://media-host.example/API/ACADEMY_DATA/SLIDER/slider1.jpg";
        }
        SliderItem sliderItem1 = new SliderItem();
        // The description carries the raw count as text.
        sliderItem1.setDescription("" + sliderCount1);
        sliderItem1.setImageUrl(imageUrl1);
        sliderItems.add(sliderItem1);
        if (sliderCount2 > 0) {
            imageUrl2 = "https://media-host.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider2.jpg";
        } else {
            imageUrl2 = "https://media-host.example/API/ACADEMY_DATA/SLIDER/slider2.jpg";
        }
        SliderItem sliderItem2 = new SliderItem();
        sliderItem2.setDescription("" + sliderCount2);
        sliderItem2.setImageUrl(imageUrl2);
        sliderItems.add(sliderItem2);
        if (sliderCount3 > 0) {
            imageUrl3 = "https://media-host.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider3.jpg";
        } else {
            imageUrl3 = "https://media-host.example/API/ACADEMY_DATA/SLIDER/slider3.jpg";
        }
        SliderItem sliderItem3 = new SliderItem();
        sliderItem3.setDescription("" + sliderCount3);
        sliderItem3.setImageUrl(imageUrl3);
        sliderItems.add(sliderItem3);
        if (sliderCount4 > 0) {
            imageUrl4 = "https://media-host.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider4.jpg";
        } else {
            imageUrl4 = "https://media-host.example/API/ACADEMY_DATA/SLIDER/slider4.jpg";
        }
        SliderItem sliderItem4 = new SliderItem();
        sliderItem4.setDescription("" + sliderCount4);
        sliderItem4.setImageUrl(imageUrl4);
        sliderItems.add(sliderItem4);
        if (sliderCount5 > 0) {
            imageUrl5 = "https://media-host.example/API/ACADEMY_DATA/" + userCode + "/SLIDER/slider5.jpg";
        } else {
            imageUrl5 = "https://media-host.example/API/ACADEMY_DATA/SLIDER/slider5.jpg";
        }
        SliderItem sliderItem5 = new SliderItem();
        sliderItem5.setDescription("" + sliderCount5);
        sliderItem5.setImageUrl(imageUrl5);
        sliderItems.add(sliderItem5);
        // The list is handed over in slide order, 1 to 5.
        adapter.renewItems(sliderItems);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so onCreateView can build the SliderAdapter with it.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_teacher_home, container, false);
        // This is the same preference file the batch selection screen writes, so the batch name
        // below is the last batch chosen before this view was created.
        preferences = getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        profileImageView = root.findViewById(R.id.studentProfileImageView);
        nameView = root.findViewById(R.id.studentNameTV);
        // NAN is shown when no teacher name is stored.
        nameView.setText(preferences.getString("teacher_account_teacher_name", "NAN"));
        specificationView = root.findViewById(R.id.batchNameTV);
        batchNameView = root.findViewById(R.id.selectedBatchNameTV);
        // A missing value still shows as empty parentheses.
        specificationView.setText("(" + preferences.getString("teacher_account_teacher_specification", "") + ")");
        batchNameView.setText("(" + preferences.getString("teacher_account_teacher_batch_name", "") + ")");
        String imageUrl = "https://media-host.example/API/ACADEMY_DATA/" + preferences.getString("user_code", "") + "/Academy/academy.jpg";
        // Both the error and placeholder images are icon_small. The signature from
        // glide_teacher_image_id becomes part of Glide's cache key, so changing that stored value
        // makes Glide load the image afresh instead of reusing the cached copy.
        Glide.with(getActivity())
                .load(imageUrl)
                .apply(new RequestOptions()
                        .error(R.drawable.icon_small)
                        .placeholder(R.drawable.icon_small)
                        .fitCenter()
                        .signature(new ObjectKey(preferences.getString("glide_teacher_image_id", "glide_teacher_image_id"))))
                .into(profileImageView);

        sliderView = root.findViewById(R.id.imageSlider);
        // Uses the context kept by onAttach.
        adapter = new SliderAdapter(context);
        sliderView.setSliderAdapter(adapter);
        sliderView.setIndicatorAnimation(IndicatorAnimations.THIN_WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(0);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setScrollTimeInSec(5); //set scroll delay in seconds
        sliderView.setAutoCycle(true);
        // Auto cycling starts before any items exist; LoadSlider supplies them at the end of this
        // method.
        sliderView.startAutoCycle();
        sliderView.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                // Tapping an indicator dot jumps straight to that slide.
                sliderView.setCurrentPagePosition(position);
            }
        });
        // Runs last because it calls renewItems on the adapter created above.
        LoadSlider();
        return root;
    }
}
