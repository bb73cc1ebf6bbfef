/*
 * Feeds an auto image slider. Each page loads an image from the item's URL with Glide and binds
 * the item's description text. The list of items can be replaced, added to or shrunk, and each
 * change notifies the slider to redraw. The view holder looks up the page's views once, when it is
 * created.
 */
package com.mivitra.list_View_Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mivitra.talenteducation.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    private Context context;
    /**
     * Starts empty, so the slider shows no pages until renewItems or addItem is called.
     */
    private List<SliderItem> mSliderItems = new ArrayList<>();

    public SliderAdapter(Context context) {
        this.context = context;
    }

    public void renewItems(List<SliderItem> sliderItems) {
        // Stores the caller's list itself, so later addItem and deleteItem calls change that same
        // list object.
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        // Removes by index; a position outside the list throws IndexOutOfBoundsException.
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(SliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        SliderItem sliderItem = mSliderItems.get(position);

        viewHolder.description.setText(sliderItem.getDescription());
        viewHolder.description.setTextSize(16);
        viewHolder.description.setTextColor(Color.WHITE);

        // The description is used as the Glide cache signature, so a changed description makes
        // Glide load the URL again instead of reusing the cached image.
        Glide.with(viewHolder.itemView)
                .load(sliderItem.getImageUrl())
                .apply(new RequestOptions().signature(new ObjectKey(sliderItem.getDescription())))
                .into(viewHolder.image);

        // The description is filled and styled but then hidden. INVISIBLE keeps its layout space,
        // unlike GONE.
        viewHolder.description.setVisibility(View.INVISIBLE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    public class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        public View itemView;
        public ImageView image;
        public ImageView gifContainer;
        public TextView description;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_auto_image_slider);
            gifContainer = itemView.findViewById(R.id.iv_gif_container);
            description = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }

}
