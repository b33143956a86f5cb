/*
 * Turns JSON arrays from the API into Category and Station lists. Each object is read field by
 * field, and every field after the id has its own try block. A missing or mistyped field is
 * therefore logged and left at its default, while the remaining fields are still read. Categories
 * that have children recurse through getCategoryList, which builds a tree. Stations are filtered
 * by id, but categories are not filtered at all.
 */
package com.lannedor.radioonline.utils;

import com.lannedor.radioonline.model.Category;
import com.lannedor.radioonline.model.Station;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static ArrayList<Category> getCategoryList(JSONArray jsonArray) {
        ArrayList<Category> categoryList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // getJSONObject throws when an element is not an object, so that element is logged
                // and skipped while the loop goes on.
                Category category = getCategory(jsonArray.getJSONObject(i));
                // getCategory always returns an object, so every element that is an object gets
                // added, even one whose id could not be read.
                if (category != null) {
                    categoryList.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categoryList;
    }

    private static Category getCategory(JSONObject c) {
        Category category = new Category();
        try {
            // The id is read outside the inner try blocks. If it fails, control jumps to the outer
            // catch, every other field is skipped, and the category keeps only its defaults.
            category.setId(c.getInt(Category.tag_id));
            try {
                category.setName(c.getString(Category.tag_name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                category.setCount(c.getInt(Category.tag_count));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                category.setHaschildren(c.getBoolean(Category.tag_haschildren));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                category.setParentid(c.getInt(Category.tag_parentid));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Children are parsed only when haschildren reads as true. They are expected under
            // {"genrelist": {"genre": [...]}}, and each nested level recurses once, with no depth
            // limit.
            if (category.isHaschildren()) {
                try {
                    category.setChildren(getCategoryList(c.getJSONObject("genrelist").getJSONArray("genre")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return category;
    }

    public static ArrayList<Station> getStationList(JSONArray jsonArray) {
        ArrayList<Station> stationList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Station station = getStation(jsonArray.getJSONObject(i));
                // Any station whose id reads as -1 is dropped. All others are kept, however many
                // of their other fields failed.
                if (station.getId() != -1) {
                    stationList.add(station);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stationList;
    }

    private static Station getStation(JSONObject c) {
        Station station = new Station();
        try {
            // If the id cannot be read, the remaining fields are skipped, just as in getCategory.
            // The station then reaches the -1 check holding only its default values.
            station.setId(c.getInt(Station.tag_id));
            try {
                // A JSON null read with getString comes back as the text "null", and a number
                // comes back as its digits.
                station.setName(c.getString(Station.tag_name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setLogo(c.getString(Station.tag_logo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setMt(c.getString(Station.tag_mt));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // getInt also accepts a numeric string, such as "128", and parses it.
                station.setBr(c.getInt(Station.tag_br));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setLc(c.getInt(Station.tag_lc));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setCt(c.getString(Station.tag_ct));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setMl(c.getInt(Station.tag_ml));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setGenre(c.getString(Station.tag_genre));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setGenre2(c.getString(Station.tag_genre2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setGenre3(c.getString(Station.tag_genre3));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setGenre4(c.getString(Station.tag_genre4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                station.setGenre5(c.getString(Station.tag_genre5));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return station;
    }

}
