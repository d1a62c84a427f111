package com.example.ayurnew.models;

import android.graphics.Bitmap;

/**
 * One saved document on the home screen: its folder name and its thumbnail, null when it has none.
 */
public class Ca_DocItem {
    private String name;
    private Bitmap thumbnail;

    public Ca_DocItem(String name, Bitmap thumbnail) {
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
