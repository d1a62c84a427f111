/*
 * Serializable holder of one path string with no setter, so it can travel in Intent extras or
 * Bundles.
 */
package com.example.ayurnew.models;

import java.io.Serializable;

public class Ca_DetailItem implements Serializable {
    private String path;


    public Ca_DetailItem(String path) {
        this.path = path;

    }

    public String getPath() {
        return path;
    }




}
