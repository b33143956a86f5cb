/*
 * Backs a plain list of radio stations. Each row shows a formatted name, a genre string built by
 * AppFunction, and a logo loaded from its URL through the app-wide Volley image loader. Rows are
 * recycled through a holder kept in the view's tag. Every bind points the row click at the station
 * now at that position, which then reaches StationInterfaceClick.openStation.
 */
package com.lannedor.radioonline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lannedor.radioonline.AppController;
import com.lannedor.radioonline.R;
import com.lannedor.radioonline.model.Station;
import com.lannedor.radioonline.utils.AppFunction;

import java.util.ArrayList;

public class StationListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Same list instance the caller holds; the adapter only reads it, so the owner changes it and
     * then calls notifyDataSetChanged.
     */
    private ArrayList<Station> stationArrayList;
    /**
     * May be null; row clicks are then ignored.
     */
    private StationInterfaceClick stationInterfaceClick;

    public interface StationInterfaceClick {

        void openStation(Station station);

        void openStationInfo();
    }

    public StationListAdapter(Context context, ArrayList<Station> stationArrayList,
                              StationInterfaceClick stationInterfaceClick) {
        this.mContext = context;
        this.stationArrayList = stationArrayList;
        this.stationInterfaceClick = stationInterfaceClick;
    }

    @Override
    public int getCount() {
        return stationArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return stationArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StationHolder stationHolder;
        // A new row is inflated only when there is nothing to recycle, and its holder is stored as
        // the tag for later binds.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_station, null);
            stationHolder = new StationHolder(convertView);
            convertView.setTag(stationHolder);
        } else {
            stationHolder = (StationHolder) convertView.getTag();
        }

        final Station station = stationArrayList.get(position);
        // The name and genre are formatted only when non-empty. On empty input they are cleared,
        // so a recycled row does not keep the text it showed before.
        if (!TextUtils.isEmpty(station.getName())) {
            stationHolder.stationNameTextView.setText(AppFunction.capsFirst(
                    station.getName().toLowerCase().replace("&amp;", "&")));
        } else {
            stationHolder.stationNameTextView.setText("");
        }
        if (!TextUtils.isEmpty(AppFunction.getGenresStation(station))) {
            stationHolder.stationCategoryTextView.setText(AppFunction.capsFirst(AppFunction
                    .getGenresStation(station).toLowerCase().replace("&amp;", "&")));
        } else {
            stationHolder.stationCategoryTextView.setText("");
        }
        // Each bind sets the current station's URL, so a recycled row loads this station's logo.
        // img_default, set in the holder, shows while the logo loads or if it fails.
        stationHolder.stationImageView.setImageUrl(station.getLogo(), AppController.getInstance().getImageLoader());

        // An id of -1 gets the red stroke and any other id gets the green one; a station with id
        // 42, for example, is framed green.
        if (station.getId() != -1) {
            stationHolder.stationImageView.setBackgroundResource(R.drawable.rectangle_background_green_stroke);
        } else {
            stationHolder.stationImageView.setBackgroundResource(R.drawable.rectangle_background_red_stroke);
        }

        // Set on the whole row and rebound on each bind, so a click opens the station the row
        // shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stationInterfaceClick != null) {
                    stationInterfaceClick.openStation(station);
                }
            }
        });
        return convertView;
    }

    private class StationHolder {

        TextView stationNameTextView;
        TextView stationCategoryTextView;
        NetworkImageView stationImageView;
        ImageView stationInfoView;

        StationHolder(View view) {
            stationNameTextView = view.findViewById(R.id.tv_station_name);
            stationCategoryTextView = view.findViewById(R.id.tv_station_category);
            stationImageView = view.findViewById(R.id.iv_station_image);
            stationInfoView = view.findViewById(R.id.iv_station_info);

            // Set once per inflated row, since the placeholder image does not depend on the
            // station.
            stationImageView.setDefaultImageResId(R.drawable.img_default);
            stationImageView.setErrorImageResId(R.drawable.img_default);
        }
    }
}
