package com.example.ayurnew.adapters;

import android.content.Context;

import com.example.ayurnew.models.Ca_DetailItem;

import java.util.ArrayList;

/**
 * The pages of a new document: the same cells as Ca_DetailAdapter, but the viewer gets the
 * folder under "directory".
 */
public class Ca_ShowImageAdatper extends Ca_DetailAdapter {

    public Ca_ShowImageAdatper(Context context, ArrayList<Ca_DetailItem> mItems, String directoryName) {
        super(context, mItems, "directory", directoryName);
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
