/*
 * Shows one day's movement track of the current baby as markers on an AMap map and as rows in a
 * list, fetching the track for today on creation and for any day chosen in a date picker. Each
 * BabyTrackLocateEvent reply goes to updateView, which refills the list, redraws the markers and
 * records each plotted point in markers keyed by its timestamp string. A list click posts
 * MoveMarker so the map centers on that point, and a marker click posts MoveList so the list
 * scrolls to that row, both looked up by the same timestamp. The MapView must receive the
 * fragment's create, resume, pause and destroy calls, which this class forwards.
 */
package com.elmerex.watch.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabyTrackLocateEvent;
import com.elmerex.watch.network.http.request.BabyTrackLocateRequest;
import com.elmerex.watch.ui.adapter.BabyTrackAdapter;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BabyTrackFragment extends BaseFragment {

    View rootView;
    private MapView mMapView;
    private AMap mAMap;
    ListView action_list;
    TextView time_text;
    /**
     * Maps a timestamp string to the position drawn for it; rebuilt on each updateView and read by
     * the MoveMarker handler, and a repeated timestamp keeps only the last position.
     */
    Map<String, LatLng> markers;
    /**
     * Timestamp of the last plotted entry, used to center the map when only one point is plotted.
     */
    private String lastTimestamp;

    BabyTrackAdapter babyTrackAdapter;

    public static BabyTrackFragment newInstance() {
        Bundle args = new Bundle();

        BabyTrackFragment fragment = new BabyTrackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baby_track, container, false);

        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("行为轨迹");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mMapView = (MapView) rootView.findViewById(R.id.track_map);
        // MapView needs its own onCreate with the saved state before getMap is used, matching the
        // lifecycle calls forwarded at the end of the class.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        mAMap.setMyLocationEnabled(true);
        UiSettings mUiSettings = mAMap.getUiSettings();

        // 是否允许显示缩放按钮
        mUiSettings.setZoomControlsEnabled(false);
        // 缩放按钮的位置
        mUiSettings.setZoomPosition(18);


        action_list = (ListView) rootView.findViewById(R.id.action_list);
        time_text = (TextView) rootView.findViewById(R.id.time_text);
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar months start at 0, hence the +1; values are not zero-padded, so month index 2
        // and day 5 become "-3-5", and this text is also the date sent with the request.
        time_text.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)
                + "-" + (calendar.get(Calendar.DAY_OF_MONTH)));
        request(BabyTrackLocateRequest.make(AppData.getData().getSession(),
                AppData.getData().getNowBabyImei(), time_text.getText().toString()));
        showWait("正在获取");

        time_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                // The picker always opens on today, not on the date currently shown.
                new DatePickerDialog(getBaseActivity(), onDateSetListener, calendar.get(Calendar
                        .YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        });

        return rootView;
    }

    /**
     * Creates the adapter and its row-click handler on the first reply and only swaps its data
     * afterwards, so the list keeps one adapter and one listener.
     */
    public void updateView(List<BabyTrackLocateEvent.DataEntity> newData) {
        if (babyTrackAdapter == null){
            babyTrackAdapter = new BabyTrackAdapter(getActivity(), newData);
            action_list.setAdapter(babyTrackAdapter);
            action_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    EventBus.getDefault().post(new MoveMarker(babyTrackAdapter.getItem(position).getTimestampStr()));
                }
            });
        } else {
            babyTrackAdapter.resetData(newData);
        }

        // Clearing drops the previous day's markers, and the marker-click listener is set again
        // each time the data is redrawn.
        if (mAMap != null){
            mAMap.clear();
            mAMap.setOnMarkerClickListener(onMarkerClickListener);
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        if(markers == null){
            markers = new HashMap<>();
        } else {
            markers.clear();
        }

        // Only entries whose trackstamp is "2" or "1" become markers and bounds points; other
        // entries stay in the list but have no marker, so clicking them moves nothing.
        for(BabyTrackLocateEvent.DataEntity dataEntity : newData) {
            if (dataEntity.getTrackstamp().equals("2")) {
                L.e("getTrackstamp:" + dataEntity.getTrackstamp());
                MarkerOptions markerOption = new MarkerOptions();
                // The same locate offset is added to latitude and longitude, so a latitude of 22.5
                // with an offset of 0.001 is plotted at 22.501.
                LatLng latLng = new LatLng(dataEntity.getLat() + AppData.getData().getLocate_offset(), dataEntity.getLon() + AppData.getData().getLocate_offset());
                markerOption.position(latLng);
                markerOption.title(dataEntity.getTimestampStr());
                markerOption.draggable(false);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_action_more_icon_mikey));
                mAMap.addMarker(markerOption);
                lastTimestamp = dataEntity.getTimestampStr();

                markers.put(dataEntity.getTimestampStr(), latLng);
                boundsBuilder.include(latLng);
            } else if (dataEntity.getTrackstamp().equals("1")) {
                MarkerOptions markerOption = new MarkerOptions();
                LatLng latLng = new LatLng(dataEntity.getLat() + AppData.getData().getLocate_offset(), dataEntity.getLon() + AppData.getData().getLocate_offset());
                markerOption.position(latLng);
                markerOption.title(dataEntity.getTimestampStr());
                markerOption.draggable(false);
                lastTimestamp = dataEntity.getTimestampStr();
                markerOption.icon(BitmapDescriptorFactory.fromResource(dataEntity.getImg()));
                mAMap.addMarker(markerOption);
                markers.put(dataEntity.getTimestampStr(), latLng);
                boundsBuilder.include(latLng);
            }
        }


        L.e("size: " + markers.size());
        // With no plotted points the camera is left where it was; with exactly one, the MoveMarker
        // handler centers and zooms on it.
        if(markers.size() != 0){
            if(markers.size() == 1){
                EventBus.getDefault().post(new MoveMarker(lastTimestamp));
            } else {
                // 设置所有maker显示在当前可视区域地图中
                LatLngBounds bounds = boundsBuilder.build();
                // Fits every plotted point into view with 10 pixels of padding.
                mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));

            }
        }
    }

    /**
     * Centers on the point recorded for the timestamp and then zooms to level 17; a timestamp
     * without a plotted point, such as one from an unplotted list row, does nothing.
     */
    public void onEventMainThread(MoveMarker moveMarker){
        if (mAMap!=null){
            LatLng latlng = markers.get(moveMarker.timestamp);
            if (latlng != null){
                mAMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            }

        }
    }

    /**
     * The adapter's findItem gives a negative position for an unknown timestamp, which is ignored;
     * otherwise the row scrolls to 100 pixels below the top over 300 ms.
     */
    public void onEventMainThread(MoveList moveList){
        if (action_list != null && babyTrackAdapter != null){
            int position = babyTrackAdapter.findItem(moveList.timestamp);
            if (position >= 0)
                action_list.smoothScrollToPositionFromTop(position, 100, 300);
        }
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener
            () {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months also start at 0, so the text uses the same unpadded format as the
            // initial date, and the wait dialog stays until the reply handler hides it.
            time_text.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            request(BabyTrackLocateRequest.make(
                    AppData.getData().getSession(),
                    AppData.getData().getNowBabyImei(),
                    time_text.getText().toString()));
            showWait("正在获取");
        }
    };

    /**
     * The marker title holds the timestamp string set in updateView, which is the key shared by
     * the list and markers; returning true marks the click as handled so the map's default
     * marker-click handling is skipped.
     */
    AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            EventBus.getDefault().post(new MoveList(marker.getTitle()));
            return true;
        }
    };

    /**
     * Status 300 shows the server message and 200 redraws the list and map; any other status only
     * closes the wait dialog.
     */
    public void onEventMainThread(BabyTrackLocateEvent babyTrackLocateEvent) {
        hideWait();
        if (babyTrackLocateEvent.getStatus() == 300) {
            showToast("获取失败：" + babyTrackLocateEvent.getMsgString());
        } else if (babyTrackLocateEvent.getStatus() == 200) {
            updateView(babyTrackLocateEvent.getData());
        }
    }

    /**
     * Forwards each lifecycle step to the MapView, which needs them to run its map.
     */
    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Posted on the default EventBus when a list row is clicked or when exactly one point is
     * plotted, carrying the timestamp key of the point to center on.
     */
    class MoveMarker {
        public String timestamp;

        MoveMarker(String timestamp){
            this.timestamp = timestamp;
        }
    }

    /**
     * Posted on the default EventBus when a marker is clicked, carrying the timestamp key of the
     * list row to scroll to.
     */
    class MoveList {
        public String timestamp;

        MoveList(String timestamp){
            this.timestamp = timestamp;
        }
    }
}
