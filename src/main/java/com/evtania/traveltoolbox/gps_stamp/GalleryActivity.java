/*
 * Shows the saved photos in a three-column grid: FileManager rescans the photo folder, the list it
 * returns backs an anonymous adapter, and each cell loads its picture asynchronously through
 * Universal Image Loader from a file URI.
 */
package com.evtania.traveltoolbox.gps_stamp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.gps_stamp.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * The photos the camera saved, newest first, three to a row.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_activity_gallery);
        // The rescan picks up photos added or deleted since the singleton last read the folder;
        // without it the grid would show the earlier list.
        FileManager.getInstance().initPhotosPaths();
        final List<File> photos = FileManager.getInstance().getPhotos();
        findViewById(R.id.txtEmpty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = findViewById(R.id.galleryList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each cell is a square one third of the screen width, e.g. 1080 px gives 360 x
                // 360 px cells, and CENTER_CROP fills it whatever the photo's shape.
                int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
                imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Positions index the newest-first list, so position 0 is the most recent photo.
                String uri = FileManager.getPhotoUri(photos.get(position));
                holder.itemView.setTag(uri);
                ImageLoader.getInstance().displayImage(uri, (ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        });
    }
}
