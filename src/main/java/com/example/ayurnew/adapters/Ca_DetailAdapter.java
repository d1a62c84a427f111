/*
 * Shows each page item's image file in a grid cell, loaded through Glide, and a tap on a cell
 * starts Ca_ImageActivity with three extras: the whole list, the tapped position and a folder
 * name. The extra name for the folder is chosen at construction time. The public constructor uses
 * "folder". A subclass in this package can pass another key through the package-private
 * constructor, which lets one cell layout serve two flows.
 */
package com.example.ayurnew.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.ayurnew.R;
import com.example.ayurnew.activities.Ca_ImageActivity;
import com.example.ayurnew.models.Ca_DetailItem;

import java.io.File;
import java.util.ArrayList;

/**
 * One grid cell per page of a saved document; a tap opens the page viewer on that page, with the
 * folder under "folder".
 */
public class Ca_DetailAdapter extends RecyclerView.Adapter<Ca_DetailAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Ca_DetailItem> mItems;
    /**
     * The extra name that the viewer reads the folder under. It is set once by the constructor.
     */
    private String folderKey;
    private String folder;

    public Ca_DetailAdapter(Context context, ArrayList<Ca_DetailItem> mItems, String folder) {
        this(context, mItems, "folder", folder);
    }

    /**
     * Package-private, so only classes in this package, such as Ca_ShowImageAdatper with
     * "directory", can pick the key.
     */
    Ca_DetailAdapter(Context context, ArrayList<Ca_DetailItem> mItems, String folderKey, String folder) {
        this.context = context;
        this.mItems = mItems;
        this.folderKey = folderKey;
        this.folder = folder;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.ca_item_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Glide cancels any earlier load into the same ImageView, so a recycled cell does not end
        // up showing an older page.
        Glide.with(context).load(new File(mItems.get(position).getPath())).into(holder.pic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Ca_ImageActivity.class);
                intent.putExtra("mItems", mItems);
                // The position is read at tap time rather than bind time, so it stays right if
                // items have moved since binding. It is -1 if the holder is no longer in the list.
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra(folderKey, folder);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the caller's changes show up only after it calls a
        // notify method.
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;

        ViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.pic);
        }
    }
}
