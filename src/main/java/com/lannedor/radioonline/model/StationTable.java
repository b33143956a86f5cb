/*
 * Holds the table and column names for the favourite-station table. DatabaseHandler builds its
 * CREATE statement, its inserts and its queries from these values, so renaming one changes the
 * schema and every query that uses it.
 */
package com.lannedor.radioonline.model;

public class StationTable {

    public static String stationTable = "station";
    public static String id = "id";
    public static String name = "name";
    public static String logo = "logo";
    public static String mt = "mt";
    public static String br = "br";
    public static String lc = "lc";
    public static String ct = "ct";
    public static String ml = "ml";
    public static String genre = "genre";
    public static String genre2 = "genre2";
    public static String genre3 = "genre3";
    public static String genre4 = "genre4";
    public static String genre5 = "genre5";
    public static String date = "date";

}
