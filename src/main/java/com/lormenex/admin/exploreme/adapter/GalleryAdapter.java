/*
 * Binds a list of Image objects to thumbnail views. Each item inflates gallery_thumbnail, and
 * Picasso loads the image's small URL into it asynchronously. The adapter holds the list it was
 * given, so a caller changes that list and then notifies the adapter.
 */
package com.lormenex.admin.exploreme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormenex.admin.exploreme.R;
import com.lormenex.admin.exploreme.model_classes.Image;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each photo of a place, loaded by Picasso from its URL. It keeps the caller's list, so
 * images added to it show after notifyDataSetChanged().
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    private List<Image> images;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    public GalleryAdapter(Context context, List<Image> images) {
        mContext = context;
        // No copy is made: the count and the bound images follow later changes to this list.
        this.images = images;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_thumbnail, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Image image = images.get(position);
        // Picasso cancels an earlier load into the same reused ImageView, so a recycled row does
        // not show a late result for another photo.
        Picasso.with(mContext).load(image.getSmall()).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
