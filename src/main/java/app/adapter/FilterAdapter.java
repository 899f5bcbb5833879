/*
 * Shows a list of effect thumbnails where one entry at a time can be selected. Position 0 can be a
 * special "no filter" entry, drawn as a card or, when that first item is a CustomBackgroundItem,
 * as a gallery tile. Every later position uses the thumbnail layout, loaded through Glide from a
 * URL or a drawable resource. Selection lives in a boolean array kept parallel to items:
 * selectItem changes flags and notifies only affected rows, and onBindViewHolder turns a flag into
 * an inset margin or a pink card stroke. Taps are forwarded with the holder's current position to
 * the listener set through setItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.km.cartooncamera.R;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.cartoon.model.CustomBackgroundItem;
import app.cartoon.model.EffectItem;
import app.cartoon.media.EffectCatalog;
import app.core.imaging.ImageLoader;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ImageViewHolder> {
    public final Context context;
    /**
     * 3dp converted to pixels once at construction; selected thumbnails are inset by this amount
     * on every side.
     */
    public final int margin;
    /**
     * One flag per item, indexed by adapter position. Its length must equal items.size(), which
     * the constructor and updateItems keep true by reallocating the array.
     */
    public boolean[] selected;
    public ArrayList<? extends EffectItem> items;
    public ItemClickListener listener;
    /**
     * Glide request manager used both to load thumbnails and to cancel them when a row is
     * recycled.
     */
    public RequestManager imageRequests;

    public FilterAdapter(ArrayList<? extends EffectItem> items, Context context) {
        this.items = items;
        selected = new boolean[items.size()];
        this.context = context;
        margin = EffectCatalog.dpToPx(3.0F, context.getResources());
        imageRequests = ImageLoader.getRequestManager(context);
    }

    private void onItemSelected(ImageViewHolder holder, EffectItem item, View view) {
        // getAdapterPosition reads the position at tap time, not the one captured at bind, so a
        // row that has moved reports where it is now; during layout changes it can be
        // RecyclerView.NO_POSITION. The listener is called without a null check, so it has to be
        // set before any row is tapped.
        this.listener.onItemClick(holder.getAdapterPosition(), item);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 0 must get a CardViewHolder because onBindViewHolder casts to it for the stroke.
        // Types 1 and 2 use the plain holder.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_filter, parent, false);
            return new CardViewHolder(view);
        } else {
            int layoutItem;
            if (viewType == 2) {
                layoutItem = R.layout.item_no_filter_gallery;
            } else {
                layoutItem = R.layout.item_filter;
            }
            view = LayoutInflater.from(parent.getContext()).inflate(layoutItem, parent, false);
            return new ImageViewHolder(view);
        }
    }

    @Override
    public void onViewRecycled(ImageViewHolder viewHolder) {
        if (imageRequests != null) {
            // Cancels any pending Glide load for this view, so a late result is not drawn into a
            // row that is now bound to another item.
            imageRequests.clear(viewHolder.image);
        }
        super.onViewRecycled(viewHolder);
    }

    public void setItemClickListener(ItemClickListener<? extends EffectItem> listener) {
        this.listener = listener;
    }

    public void updateItems(ArrayList<? extends EffectItem> items) {
        this.items = items;
        // The new array starts all false, so replacing the items also clears the selection.
        // notifyDataSetChanged then rebinds every row.
        selected = new boolean[items.size()];
        notifyDataSetChanged();
    }

    /**
     * itemId is treated as a position. Only the chosen position and the ones previously selected
     * are passed to notifyItemChanged. An out-of-range id just clears the selection.
     */
    public void selectItem(int itemId) {
        // Example: selected = [false, true, false] and selectItem(2) clears and notifies position
        // 1, sets and notifies position 2, and leaves position 0 alone. Choosing the already
        // selected position notifies it again.
        for (int position = 0; position < selected.length; position++) {
            if (position == itemId) {
                selected[position] = true;
                notifyItemChanged(position);
            } else {
                if (selected[position]) {
                    selected[position] = false;
                    notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be a special type. For items [CustomBackgroundItem, EffectItem,
        // EffectItem] the types are 2, 1, 1; if the first item is any other EffectItem, it is 0.
        if (position > 0) {
            return 1;
        } else {
            if (items.get(position) instanceof CustomBackgroundItem) {
                return 2;
            }
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        EffectItem item = items.get(position);

        if (getItemViewType(position) == 1) {
            // Remote items load from their URL and local ones from their drawable id. Both show
            // the translucent white placeholder until the load finishes.
            if (item.isRemote()) {
                imageRequests.load(item.getUrl())
                        .placeholder(R.color.white_20_percent)
                        .apply(new RequestOptions().centerCrop())
                        .into(holder.image);
            } else {
                imageRequests.load(item.getResId())
                        .placeholder(R.color.white_20_percent)
                        .apply(new RequestOptions().centerCrop())
                        .into(holder.image);
            }

            // The cast requires the image in item_filter to sit directly inside a FrameLayout; any
            // other parent makes this throw ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
            if (selected[position]) {
                layoutParams.setMargins(margin, margin, margin, margin);
            } else {
                // Margins are reset explicitly because a recycled holder keeps the inset from the
                // item it showed before.
                layoutParams.setMargins(0, 0, 0, 0);
            }
            // Setting the params back requests a new layout, so the changed margins take effect.
            holder.image.setLayoutParams(layoutParams);
        } else if (getItemViewType(position) == 0) {
            // For the card entry, selection shows as the stroke color (pink when selected,
            // translucent white otherwise) instead of a margin.
            if (selected[position]) {
                ((CardViewHolder) holder).card.setStrokeColor(ResourcesCompat.getColor(context.getResources(), R.color.pink_200, null));
            } else {
                ((CardViewHolder) holder).card.setStrokeColor(ResourcesCompat.getColor(context.getResources(), R.color.white_20_percent, null));
            }
            holder.image.setImageResource(item.getResId());
        } else {
            // The gallery entry only shows its drawable; its selection flag has no visible effect
            // here.
            holder.image.setImageResource(item.getResId());
        }

        // The handler is set on every bind so it always refers to the holder and the item bound
        // now.
        holder.setClickListener(v -> onItemSelected(holder, item, v));
    }

    /**
     * The adapter stores the listener without its type argument, so onItemClick receives whichever
     * EffectItem subtype sits at the tapped position.
     */
    public interface ItemClickListener<T extends EffectItem> {
        void onItemClick(int position, T item);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_template);
        }

        public void setClickListener(View.OnClickListener listener) {
            this.itemView.setOnClickListener(listener);
        }

    }

    /**
     * The card layout must also contain image_template, because the base constructor looks up the
     * image there.
     */
    public class CardViewHolder extends ImageViewHolder {
        public MaterialCardView card;

        public CardViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_parent_filter_item);
        }

        @Override
        public void setClickListener(View.OnClickListener listener) {
            // Sets the handler on the whole row, the same as the base class does.
            itemView.setOnClickListener(listener);
        }
    }

}
