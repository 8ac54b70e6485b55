/*
 * Holds one home-screen list entry: a title, an icon, a route and a tag. All four are set once by
 * the constructor and exposed only through getters, so an entry cannot change after it is built.
 */
package com.allelin.hiarengine.health.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * This class is for item of homepage listview like vital signs and history.
 *
 */
public class HomeItem implements Serializable {
    private Drawable icon;
    private CharSequence title;
    private String route;
    private String tag;

    public HomeItem(CharSequence title, Drawable icon, String route, String tag) {
        this.title = title;
        this.icon = icon;
        this.route = route;
        this.tag = tag;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getRoute() {
        return route;
    }

    public String getTag() {
        return tag;
    }
}
