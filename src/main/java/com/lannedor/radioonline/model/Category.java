/*
 * Plain holder for one node of a category tree: id, name, station count, whether it has children,
 * parent id and its child Category objects.
 */
package com.lannedor.radioonline.model;

import java.util.ArrayList;

/**
 * One style of the directory's style tree, with its sub-styles. The tag_* names are the
 * directory's JSON keys.
 */
public class Category {

    public static final String tag_id = "id";
    public static final String tag_name = "name";
    public static final String tag_count = "count";
    public static final String tag_haschildren = "haschildren";
    public static final String tag_parentid = "parentid";

    /**
     * The defaults are id -1, an empty name and an empty children list. getChildren therefore
     * returns a list even when nothing was set, unless setChildren was given null.
     */
    private int id = -1;
    private String name = "";
    private int count;
    private boolean haschildren;
    private int parentid;
    /**
     * The list is returned and stored as is, so changes a caller makes through getChildren change
     * this node.
     */
    private ArrayList<Category> children = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isHaschildren() {
        return haschildren;
    }

    public void setHaschildren(boolean haschildren) {
        this.haschildren = haschildren;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public ArrayList<Category> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Category> children) {
        this.children = children;
    }
}
