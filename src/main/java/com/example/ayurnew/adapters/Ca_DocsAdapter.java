/*
 * Turns each saved document into a home-screen row with its name and thumbnail. A tap starts
 * Ca_DetailActivity with the document's name as the "folder" extra. That activity treats the extra
 * as the document's folder under the app directory, as DetailTest shows.
 */
package com.example.ayurnew.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.R;
import com.example.ayurnew.activities.Ca_DetailActivity;
import com.example.ayurnew.models.Ca_DocItem;

import java.util.ArrayList;

/**
 * One home-screen row per saved document; a tap opens the document's detail screen.
 */
public class Ca_DocsAdapter extends RecyclerView.Adapter<Ca_DocsAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Ca_DocItem> mItems;

    public Ca_DocsAdapter(Context context, ArrayList<Ca_DocItem> mItems) {
        this.context = context;
        this.mItems = mItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.ca_item_doc, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener captures this row's item. The tap opens whatever item was
        // bound last, not a position read again at tap time.
        final Ca_DocItem item = mItems.get(position);
        holder.name.setText(item.getName());
        // A document without a thumbnail file shows no picture.
        holder.thumbnail.setImageBitmap(item.getThumbnail());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Ca_DetailActivity.class);
                // The document name serves directly as the folder name, so a row's name must match
                // its folder on disk.
                intent.putExtra("folder", item.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes show only after a notify call.
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.docName);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
