/*
 * Shows each saved creation as a row with two images: the source picture and the produced result.
 * Tapping a row opens ShareActivity for that creation. onCreateViewHolder inflates the row, and
 * the holder looks up both image views once. onBindViewHolder loads the two file paths through
 * ImageLoader and attaches the tap handler that builds the share intent. The adapter holds the
 * caller's list by reference, so later changes to that list show only after the caller notifies
 * the adapter.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cartooncamera.R;
import com.km.cartooncamera.ShareActivity;

import com.bumptech.glide.request.RequestOptions;
import app.cartoon.model.CreationItem;
import app.core.imaging.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class CreationsAdapter extends RecyclerView.Adapter<CreationsAdapter.CreationViewHolder> {
    public Context context;
    public ArrayList<CreationItem> items;

    public CreationsAdapter(Context context, ArrayList<CreationItem> items) {
        this.context = context;
        this.items = items;
    }

    private void shareCreation(CreationItem item, View v) {
        Intent intent = new Intent(context, ShareActivity.class);
        // The file is passed as a content URI from the FileProvider whose authority is the package
        // name plus ".fileProvider". getUriForFile throws if the creation path is not under a root
        // configured for that provider.
        intent.setData(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(item.getCreationPath())));
        // The raw path and the flags go along as extras, so ShareActivity can tell that the image
        // came from this list, whether it is a GIF and whether it carries a watermark.
        intent.putExtra("isFromCreations", true);
        intent.putExtra("imagePath", item.getCreationPath());
        intent.putExtra("isGifUrl", item.isGif());
        intent.putExtra("isWatermarkedCreation", item.isWatermarked());
        context.startActivity(intent);
    }

    @Override
    public CreationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_creation, viewGroup, false);
        return new CreationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(CreationViewHolder viewHolder, int position) {
        final CreationItem item = items.get(position);

        // Only the original is center-cropped. The creation image gets no crop option, so the
        // ImageView's own scale type decides how it fits.
        ImageLoader.getRequestManagerFor(CreationViewHolder.getOriginalImage(viewHolder))
                .load(item.getOriginalPath())
                .apply(new RequestOptions().centerCrop())
                .into(CreationViewHolder.getOriginalImage(viewHolder));
        ImageLoader.getRequestManagerFor(CreationViewHolder.getCreationImage(viewHolder))
                .load(item.getCreationPath())
                .into(CreationViewHolder.getCreationImage(viewHolder));

        // The listener is set again on every bind because holders are recycled. The lambda
        // captures the item for this position, so a reused row shares the item it was bound to
        // last.
        viewHolder.itemView.setOnClickListener(v -> shareCreation(item, v));

    }

    public class CreationViewHolder extends RecyclerView.ViewHolder {
        public ImageView originalImage;
        public ImageView creationImage;

        public CreationViewHolder(View itemView) {
            super(itemView);

            // Both views are looked up once per holder, so binding never repeats findViewById.
            originalImage = itemView.findViewById(R.id.iv_original);
            creationImage = itemView.findViewById(R.id.iv_creation);
        }

        public static ImageView getOriginalImage(CreationViewHolder holder) {
            return holder.originalImage;
        }

        public static ImageView getCreationImage(CreationViewHolder holder) {
            return holder.creationImage;
        }
    }
}
