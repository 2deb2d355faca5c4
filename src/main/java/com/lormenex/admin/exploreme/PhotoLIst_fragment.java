/*
 * Shows all photos of the place in DetailsActivity.placeDetail as a one-column list. onCreateView
 * binds GalleryAdapter to an empty image list and then calls fetchImages, which adds one photo
 * request URL per photo and refreshes the adapter once. setUserVisibleHint opens a "No Photos
 * found!" dialog when the tab is shown for a place that has no photo list.
 * DetailsActivity.placeDetail must be loaded before either path runs.
 */
package com.lormenex.admin.exploreme;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormenex.admin.exploreme.Services.DataFetchServices;
import com.lormenex.admin.exploreme.adapter.GalleryAdapter;
import com.lormenex.admin.exploreme.model_classes.Image;
import com.lormenex.admin.exploreme.model_classes.place_details_model.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotoLIst_fragment extends Fragment {

    private GalleryAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * This same list instance is given to GalleryAdapter, so images added later become visible
     * once notifyDataSetChanged is called.
     */
    private ArrayList<Image> images;
    private ProgressDialog pDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);

        images = new ArrayList<>();
        mAdapter = new GalleryAdapter(getActivity(), images);

        // A span count of 1 makes the grid a single column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setPadding(5,5,5,5);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        Log.d("<<Inside ", "PhotoLIst_fragment onCreateView");

        // This runs after setAdapter so that the notifyDataSetChanged at the end of fetchImages
        // reaches the attached adapter.
        fetchImages();
        return recyclerView;
    }

    /**
     * This can be called before onCreateView, and it reads placeDetail directly. The dialog
     * appears each time the tab becomes visible for a place with no photos, once the fragment is
     * attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            List<Photo> photo_item = DetailsActivity.placeDetail.getResult().getPhotos();
            // Only a null photo list opens the dialog; an empty list shows an empty grid without
            // one.
            if( photo_item == null) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("No Photos found!")
                        .setPositiveButton("Ok", null)
                        .show();

            }
        }
    }

    private void fetchImages() {
        Log.d("<<Inside ", "PhotoLIst_fragment fetchImages");
        if(DetailsActivity.placeDetail.getResult().getPhotos() != null){//means the place has photos
            Log.d("<<Inside ", "PhotoLIst_fragment if block");


            int no_of_images = DetailsActivity.placeDetail.getResult().getPhotos().size();
            for (int i = 0; i < no_of_images; i++) {
                Log.d("<<Inside ", "PhotoLIst_fragment for loop" + String.valueOf(i));

                String photo_reference = DetailsActivity.placeDetail.getResult().getPhotos().get(i).getPhotoReference();
                // Requests each photo bounded to 1000 by 1000 pixels, using the photo's reference
                // from the place details.
                String photo_request_url = DataFetchServices.base_url + "photo?maxheight=1000&maxwidth=1000" +
                        "&key=YOUR_API_KEY&photoreference=" +photo_reference;

                Log.d("<<PhotoListfragmentUrls",photo_request_url);
                Image image = new Image();
                image.setSmall(photo_request_url);
                images.add(image);
            }
            // The adapter is notified once after the loop instead of once for each image.
            mAdapter.notifyDataSetChanged();
        }
    }
}
