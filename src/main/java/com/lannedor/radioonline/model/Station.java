/*
 * Plain holder for one station with getters and setters for every field. MainActivity uses its id
 * for the tune-in request and the favorites lookup and its name for the panel title, and it saves
 * the whole object as Gson JSON. Every String field starts as "" and id starts at -1, so fields
 * the parser never sets read as empty values rather than null, and their setters store whatever
 * they are given.
 */
package com.lannedor.radioonline.model;

/**
 * One station of the directory, as JsonParser reads it and DatabaseHandler stores it. The tag_*
 * names are the directory's JSON keys.
 */
public class Station {

    /**
     * Gson skips static fields by default, so these key constants never appear in the JSON that
     * MainActivity stores. The stored JSON holds only the private instance fields below, under
     * their own field names.
     */
    public static final String tag_id = "id";
    public static final String tag_name = "name";
    public static final String tag_logo = "logo";
    public static final String tag_mt = "mt";
    public static final String tag_br = "br";
    public static final String tag_lc = "lc";
    public static final String tag_ct = "ct";
    public static final String tag_ml = "ml";
    public static final String tag_genre = "genre";
    public static final String tag_genre2 = "genre2";
    public static final String tag_genre3 = "genre3";
    public static final String tag_genre4 = "genre4";
    public static final String tag_genre5 = "genre5";

    /**
     * Stays at -1 until setId runs; MainActivity passes it unchanged into the playlist request and
     * the favorite checks.
     */
    private int id = -1;
    private String name = "";
    private String logo = "";
    private String mt = "";
    private int br;
    private int lc;
    private String ct = "";
    private int ml;
    /**
     * The five genre slots are separate fields, each empty until set.
     */
    private String genre = "";
    private String genre2 = "";
    private String genre3 = "";
    private String genre4 = "";
    private String genre5 = "";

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public int getBr() {
        return br;
    }

    public void setBr(int br) {
        this.br = br;
    }

    public int getLc() {
        return lc;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public int getMl() {
        return ml;
    }

    public void setMl(int ml) {
        this.ml = ml;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre2() {
        return genre2;
    }

    public void setGenre2(String genre2) {
        this.genre2 = genre2;
    }

    public String getGenre3() {
        return genre3;
    }

    public void setGenre3(String genre3) {
        this.genre3 = genre3;
    }

    public String getGenre4() {
        return genre4;
    }

    public void setGenre4(String genre4) {
        this.genre4 = genre4;
    }

    public String getGenre5() {
        return genre5;
    }

    public void setGenre5(String genre5) {
        this.genre5 = genre5;
    }
}
