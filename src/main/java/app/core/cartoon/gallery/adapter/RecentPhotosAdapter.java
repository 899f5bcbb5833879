/*
 * Binds a list of files to thumbnail rows of a RecyclerView, loading each image with ImageLoader
 * and reporting taps through OnPhotoSelectedListener. The list is held by reference, so the owner
 * must call the adapter's notify methods after changing it.
 */
package app.core.cartoon.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cartooncamera.R;

import java.io.File;
import java.util.List;

import app.core.imaging.ImageLoader;

/**
 * Thumbnails of the recently picked photos; a tap reports the photo's file path.
 */
public class RecentPhotosAdapter extends RecyclerView.Adapter<RecentPhotosAdapter.PhotoHolder> {

    /** Gets the tapped photo's path as both the selected and the initial path. */
    public interface OnPhotoSelectedListener {
        void onPhotoSelected(String selectedPath, String initialPath);
    }

    public final Context context;
    public final List<File> photos;
    public final OnPhotoSelectedListener listener;

    public RecentPhotosAdapter(Context context, List<File> photos, OnPhotoSelectedListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        // The path is captured on each bind, so a recycled holder's click reports the photo it
        // currently shows, not an earlier one.
        String path = photos.get(position).getAbsolutePath();
        // Glide is bound to the thumbnail view, so loads follow that view's lifecycle, and a new
        // load into a recycled view replaces the old one.
        ImageLoader.with(holder.thumbnail).load(photos.get(position)).into(holder.thumbnail);
        // Both listener arguments receive the same path.
        holder.itemView.setOnClickListener(v -> listener.onPhotoSelected(path, path));
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;

        public PhotoHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, not on every bind.
            thumbnail = itemView.findViewById(R.id.iv_recent_photo);
        }
    }
}
