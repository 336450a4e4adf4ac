/*
 * Shows one calendar day of a person's location records, both as map markers and as a list of time
 * and address. currentDay is the shared state: the day buttons shift it and call getData. getData
 * clears the list and the map, then requests the records from the first to the last second of that
 * day for the id from the intent. The answer is parsed into pointList and drawn by showPoints, and
 * the adapter reads the same list. Each activity lifecycle call is forwarded to the MapView so the
 * map starts, pauses and releases with the activity.
 */
package com.dradevo.find.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.R;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MyDateFormatUtil;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One day of a person's location records, as map markers and as a list of time and address.
 * Starts on today; the two buttons move one day back or forward. In trial mode it only shows a
 * notice and sends no request.
 */
public class LocationRecordActivity extends BaseActivity {
    private static final String TAG = "LocationRecordActivity";

    private String id;
    private boolean isTrial;

    private TextView dayView;
    private TextView emptyView;
    private MapView mapView;
    private TencentMap mTencentMap;

    /**
     * Starts at now in the default time zone. Only its date part reaches the request, so the time
     * of day is irrelevant.
     */
    private Calendar currentDay = Calendar.getInstance();
    /**
     * Shared by the request callback, showPoints and the adapter. It is cleared at the start of
     * every getData.
     */
    private List<TrackPoint> pointList = new ArrayList<>();
    private RecordItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_record);
        getHeader().setVisibility(View.VISIBLE);

        // A missing extra leaves id null and isTrial false.
        id = getIntent().getStringExtra("id");
        isTrial = getIntent().getBooleanExtra("isTrial", false);
        setTitle(getIntent().getStringExtra("name"));

        initView();
        getData();
    }

    public void initView() {
        dayView = findViewById(R.id.record_day_view);
        emptyView = findViewById(R.id.record_empty_view);
        mapView = findViewById(R.id.record_map_view);
        mTencentMap = mapView.getMap();

        RecyclerView recyclerView = findViewById(R.id.record_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordItemAdapter();
        recyclerView.setAdapter(adapter);

        if (isTrial) {
            findViewById(R.id.record_trial_tip).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.record_prev_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls across month and year boundaries; for example, one day back
                // from the first of a month gives the last day of the month before.
                currentDay.add(Calendar.DAY_OF_MONTH, -1);
                getData();
            }
        });
        findViewById(R.id.record_next_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDay.add(Calendar.DAY_OF_MONTH, 1);
                getData();
            }
        });
    }

    /**
     * Clears the shown records, then asks for those of the current day.
     */
    public void getData() {
        // This string serves as the request range and, once shown in dayView, as the key used to
        // match a late answer to the shown day.
        final String day = MyDateFormatUtil.getDateTime(currentDay.getTimeInMillis(), "yyyy-MM-dd");
        dayView.setText(day);
        // The rows of the previous day are removed and the adapter is notified before the request,
        // so old rows never sit under the new day's label.
        pointList.clear();
        adapter.notifyDataSetChanged();
        mTencentMap.clearAllOverlays();
        // Hidden here so that it appears only after an answer arrives and turns out empty.
        emptyView.setVisibility(View.GONE);
        // In trial mode the cleared day is left as it is: no request is sent, and the empty notice
        // stays hidden.
        if (isTrial) {
            return;
        }

        // The range runs from 00:00:00 to 23:59:59 of the shown day. Errors are only logged, which
        // leaves the cleared view with no empty notice.
        HttpApi.getTrackList(day + " 00:00:00", day + " 23:59:59", id, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // An answer for a day that is no longer shown is dropped.
                if (!day.equals(dayView.getText().toString())) {
                    // Example: tapping back twice quickly sends two requests. When the first
                    // answer arrives, dayView already shows the earlier day, so that answer is
                    // discarded.
                    return;
                }
                // The data is an array of {latitude, longitude, address, created}, or "" when empty.
                if (!TextUtils.isEmpty(result)) {
                    // A parse error stops the loop but keeps the points read so far, and
                    // showPoints still runs afterwards.
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            TrackPoint point = new TrackPoint();
                            // optDouble yields NaN when the key is missing or not a number, and
                            // optString yields an empty string.
                            point.latitude = object.optDouble("latitude");
                            point.longitude = object.optDouble("longitude");
                            point.address = object.optString("address");
                            point.created = object.optString("created");
                            pointList.add(point);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Also runs for an empty answer, which is how an empty day gets its notice.
                showPoints();
            }

            @Override
            public void onError(String errorMessage) {
                Log.d(TAG, "onError: " + errorMessage);
            }

            @Override
            public void onHttpError(String errorMessage) {
                Log.d(TAG, "onHttpError: " + errorMessage);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Refreshes the list, then either shows the empty notice or adds one marker per point, titled
     * with its time.
     */
    public void showPoints() {
        adapter.notifyDataSetChanged();
        if (pointList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // After the loop this holds the last point. The empty case has already returned, so it is
        // never null at moveCamera.
        LatLng latLng = null;
        for (TrackPoint point : pointList) {
            latLng = new LatLng(point.latitude, point.longitude);
            // An anchor of (0.5, 1) puts the bottom centre of the icon on the coordinate, so the
            // pin's tip marks the spot.
            mTencentMap.addMarker(new MarkerOptions(latLng)
                    .title(point.created)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.nomal_marker))
                    .anchor(0.5f, 1f));
        }
        // The camera goes to the last point of the list.
        mTencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16f, 0, 0)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * One record as parsed from the answer; created is used both as the list time and as the
     * marker title.
     */
    static class TrackPoint {
        double latitude;
        double longitude;
        String address;
        String created;
    }

    /**
     * One row per record: its time and address.
     */
    class RecordItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_location_record, parent, false);
            return new RecordItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecordItemViewHolder viewHolder = (RecordItemViewHolder) holder;
            // Reads the shared pointList directly, so every change to the list must be followed by
            // notifyDataSetChanged, as getData and showPoints do.
            TrackPoint point = pointList.get(position);
            viewHolder.timeView.setText(point.created);
            viewHolder.addressView.setText(point.address);
        }

        @Override
        public int getItemCount() {
            return pointList.size();
        }
    }

    /**
     * Caches the two text views of a row so that binding does not look them up again.
     */
    class RecordItemViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView addressView;

        public RecordItemViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.record_item_time);
            addressView = itemView.findViewById(R.id.record_item_address);
        }
    }
}
