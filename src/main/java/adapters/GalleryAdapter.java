/*
 * Binds each ImageItem of a list owned by the caller to a grid cell and loads the file at its path
 * into the cell's ImageView with Glide. On a tap it starts DetailActivity with a copy of the whole
 * list in the "data" extra and the tapped index in "pos". The adapter keeps the list it was given,
 * so binding and getItemCount always read the caller's current contents.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seltaza.cropimage.Activities.DetailActivity;
import com.seltaza.cropimage.R;

import gallery.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the gallery grid. A tap opens the detail view on the whole list at the cell's position.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied, so what the caller puts in it is what the grid shows.
     */
    private final List<ImageItem> images;

    public GalleryAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // thumbnail(0.1f) first shows a version at a tenth of the size while the full picture
        // loads, which keeps a grid of full-size crops light to scroll.
        Glide.with(context)
                .load(images.get(position).getPath())
                .thumbnail(0.1f)
                .into(holder.image);
        // The position is read when the tap happens, not captured at bind time, so a holder whose
        // item has moved opens the index it shows now.
        holder.itemView.setOnClickListener(view -> openDetail(holder.getAdapterPosition()));
    }

    private void openDetail(int position) {
        Intent intent = new Intent(context, DetailActivity.class);
        // A new ArrayList because putParcelableArrayListExtra takes that type; each item is
        // written through ImageItem's Parcelable methods.
        intent.putParcelableArrayListExtra("data", new ArrayList<>(images));
        intent.putExtra("pos", position);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_image);
        }
    }
}
