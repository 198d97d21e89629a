/*
 * Shows a row of picked photos where position 0 is always an add-picture cell and every later
 * entry is an image URI string shown as a thumbnail with a delete button. Taps on the add cell go
 * to the OnPhotoClickListener, while delete taps on other cells remove the path from the shared
 * list and refresh the whole adapter without involving the listener.
 */
package ir.cytalin.map.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.GalleryViewHolder> {
    private final Context context;
    /**
     * The caller's list itself; entry 0 is a placeholder whose path is never loaded, so an empty
     * list shows nothing, not even the add cell, and deletions here remove from it directly.
     */
    private ArrayList<String> imagePaths;
    private OnPhotoClickListener listener;

    public PhotoAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;

        System.out.println("sysosout " + imagePaths.size());

    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int i) {
        bindHolder(holder, i);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(GalleryViewHolder holder, final int i) {
        System.out.println("sysosout postion " + i);

        // Position 0 hides the photo and delete button and shows the add section; all other
        // positions do the reverse.
        if (i == 0) {
            holder.photo.setVisibility(View.GONE);
            holder.addPicSection.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);

        } else {
            holder.photo.setVisibility(View.VISIBLE);
            holder.addPicSection.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            try {
                Uri imageURI = Uri.parse(imagePaths.get(i));
                // The bitmap is decoded again from the content resolver on every bind, on the
                // thread doing the binding.
                Bitmap bitmapImage = MediaStore.Images.Media.getBitmap(AppController.getInstance().getContentResolver(), imageURI);
                holder.photo.setImageBitmap(bitmapImage);
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + e);
            }
        }

    }

    public GalleryViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery_horizontal_for_add_feature, viewGroup, false);
        return new GalleryViewHolder(view);
    }

    /**
     * Called only for clicks in the cell at position 0, with the clicked view.
     */
    public interface OnPhotoClickListener {
        public void onPhotoClick(View v, int position);
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photo;

        RelativeLayout addPicSection;
        FloatingActionButton deleteButton;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.photo);
            addPicSection = (RelativeLayout) itemView.findViewById(R.id.add_pic_section);

            // The tags let onClick tell the add section from the delete button by value.
            addPicSection.setTag("add_pic_section");

            deleteButton = (FloatingActionButton) itemView.findViewById(R.id.delete_pic_from_gallery);
            deleteButton.setTag("delete_pic_from_gallery");
            addPicSection.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // listener has no null check, so setOnPhotoClickListener must be called before the add cell is
            // tapped.
            if (getAdapterPosition() == 0) {
                listener.onPhotoClick(v,getAdapterPosition());
            } else {
                if (v.getTag().equals("delete_pic_from_gallery")) {
                    // Removing shifts later paths down one index; notifyDataSetChanged rebinds
                    // every row so each cell's position matches the list again.
                    imagePaths.remove(getAdapterPosition());
                    notifyDataSetChanged();
                }
            }

            System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "  v.getTag() " + v.getTag() + " getAdapterPosition() " + getAdapterPosition() );

        }
    }


}
