/*
 * Lets the user pick a point on an AMap map by long press, see a tinted circle of the chosen
 * radius around it, and save it as a named safe zone for the current watch. newInstance() opens
 * the screen empty for a new zone. newInstance(item) carries an existing zone's fields in the
 * arguments Bundle, and onCreate copies them into the lat, lon, name, radius, address and id
 * fields. A long press updates lat and lon, redraws the overlay and starts an asynchronous reverse
 * geocode whose callback fills address, while the radius dialog changes radius. The save button
 * sends an add request when id is 0 and a modify request when id is positive, and the matching
 * event handler closes the screen on success.
 */
package com.elmerex.watch.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabySaferegionAddEvent;
import com.elmerex.watch.network.http.event.BabySaferegionGetEvent;
import com.elmerex.watch.network.http.event.BabySaferegionModifyEvent;
import com.elmerex.watch.network.http.request.BabySaferegionAddRequest;
import com.elmerex.watch.network.http.request.BabySaferegionModifyRequest;
import com.elmerex.watch.ui.adapter.BabyTrackAdapter;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

public class BabyAddSafezoneFragment extends BaseFragment {


    View rootView;
    ListView action_list;
    BabyTrackAdapter babyTrackAdapter;

    TextView zone_radius_text;
    EditText zone_name_text;
    TextView zone_address_text;
    TextView time_text;

    GeocodeSearch geocoderSearch;
    private MapView mMapView;
    private AMap mAMap;


    /**
     * Zero for both lat and lon means no point has been chosen yet; setPoint, checkPoint, the
     * radius dialog and the save check all treat it that way.
     */
    double lat;
    double lon;

    String name;
    /**
     * Positive only when editing an existing zone, and it decides between the add and the modify
     * request on save.
     */
    int id=0;
    /**
     * Metres, as the "米" labels show; the dialog offers only 300, 500 or 1000.
     */
    int radius = 300;
    String address;


    /**
     * Sets an empty Bundle rather than none, so onCreate still applies its defaults: radius 300,
     * lat, lon and id 0, and address "" instead of null, which keeps the save check's
     * address.equals("") working.
     */
    public static BabyAddSafezoneFragment newInstance() {
        Bundle args = new Bundle();
        BabyAddSafezoneFragment fragment = new BabyAddSafezoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the zone's fields into the arguments, so they survive the fragment being recreated
     * and are read back in onCreate.
     */
    public static BabyAddSafezoneFragment newInstance(BabySaferegionGetEvent.DataEntity item) {
        Bundle args = new Bundle();
        args.putString("NAME",item.getName());
        args.putInt("RADIUS",item.getRadius());
        args.putString("ADDRESS", item.getAddress());
        args.putDouble("LAT", item.getLat());
        args.putDouble("LON", item.getLon());
        args.putInt("ID", item.getId());
        BabyAddSafezoneFragment fragment = new BabyAddSafezoneFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            name = args.getString("NAME");
            // The default 300 applies only when the key is missing. A stored radius of 0 is read
            // as 0 and is later replaced by 300 when drawn or saved.
            radius = args.getInt("RADIUS",300);
            address = args.getString("ADDRESS","");
            lat = args.getDouble("LAT");
            lon = args.getDouble("LON");
            id = args.getInt("ID");
        }
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_safezone, container, false);

        TittleLayout tittleLayout = (TittleLayout)rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("安全位置");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tittleLayout.setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback as in setPoint and checkPoint, so a zone whose radius is 0 is
                // saved as 300.
                if (radius==0){
                    radius=300;
                }

                // A point counts as chosen only when address is non-empty and neither coordinate
                // is 0. For a new zone that means a long press followed by a geocode callback with
                // result code 0.
                if(!address.equals("")&&lon!=0&&lat!=0){

                    // The name is read from the text field only here, so typing does not change
                    // the name field before a save.
                    name = zone_name_text.getText().toString();
                    if (name.trim().equals("")) {
                        showToast("请填写安全位置的名称");
                    } else {
                        //保存设定
                        showWait("正在保存");
                        // The reply arrives through the matching onEventMainThread handler, which
                        // hides this wait dialog.
                        if (id>0)
                            request(BabySaferegionModifyRequest.make(AppData.getData().getSession(),AppData.getData().getNowBabyImei(),id,name,address,radius,lat,lon));
                        else
                            request(BabySaferegionAddRequest.make(AppData.getData().getSession(),AppData.getData().getNowBabyImei(),name,address,radius,lat,lon));
                    }
                }else {
                    showToast("尚未选择地址");
                }
            }
        });

        zone_name_text = (EditText)rootView.findViewById(R.id.zone_name_text);
        zone_radius_text = (TextView)rootView.findViewById(R.id.zone_radius_text);
        zone_address_text = (TextView)rootView.findViewById(R.id.zone_address_text);

        //地图
        mMapView = (MapView)rootView.findViewById(R.id.safe_map);
        // MapView needs its lifecycle calls forwarded: onCreate must run before getMap, and
        // onPause, onResume and onDestroy below pass on the rest.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        mAMap.setMyLocationEnabled(true);

        mAMap.setOnMapLongClickListener(onMapLongClickListener);


        geocoderSearch = new GeocodeSearch(getBaseActivity());
        geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);

        UiSettings mUiSettings;//定义一个UiSettings对象
        mUiSettings = mAMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(false);

        // Edit mode shows the stored values and draws the zone. New mode only centres the camera
        // at zoom 17 on the last known location, if there is one, and draws nothing until a long
        // press.
        if (id>0) {

            zone_name_text.setText(name);
            zone_radius_text.setText(radius+"米");
            zone_address_text.setText(address);
            setPoint(lat, lon, radius);
        }else {
            if (AppData.getData().nowLocation!=null){

                        mAMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(AppData.getData().nowLocation.getLatitude(), AppData.getData().nowLocation.getLongitude())));
                        mAMap.moveCamera(CameraUpdateFactory.zoomTo(17f));
            }

        }

        zone_radius_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadiusDialog();
            }
        });


        return rootView;
    }




    /**
     * Draws the zone around an existing point by replacing the circle and marker, centring the
     * camera at zoom 17 and showing a draggable marker with its info window. Does nothing when
     * both coordinates are 0.
     */
    public void setPoint(double lat,double lon,int r){
        if (!(lat==0&&lon==0)) {
            LatLng latLng = new LatLng(lat,lon);
            if(r==0){
                r = 300;
            }

            // Removing the old circle first keeps at most one circle on the map.
            if(circle!=null)
                circle.remove();
            circle = mAMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(r)
                    .strokeColor(Color.argb(50, 253, 143, 85))
                    .fillColor(Color.argb(50, 253, 121, 53))
                    .strokeWidth(2));

            mAMap.moveCamera( CameraUpdateFactory.newLatLng(latLng) );
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(17f));

            if (marker!=null)
                marker.remove();
            MarkerOptions options = new MarkerOptions()
                    .position(latLng).draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.safe_map_point_icon_mikey));
            marker = mAMap.addMarker(options);
            marker.setAnchor(0.5f, 0.5f);
            marker.showInfoWindow();
        }
    }

    /**
     * Draws the same overlay as setPoint but is used after a long press: the camera stays where
     * the user pressed, and the marker is not draggable and shows no info window.
     */
    public void checkPoint(double lat,double lon,int r){
        if (!(lat==0&&lon==0)) {

            LatLng latLng = new LatLng(lat,lon);

            if(r==0){
                r = 300;
            }

            if(circle!=null)
                circle.remove();
            circle = mAMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(r)
                    .strokeColor(Color.argb(50, 253, 143, 85))
                    .fillColor(Color.argb(50, 253, 121, 53))
                    .strokeWidth(2));

            if (marker!=null)
                marker.remove();
            MarkerOptions options = new MarkerOptions()
                    .position(latLng).draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.safe_map_point_icon_mikey));
            marker = mAMap.addMarker(options);
            marker.setAnchor(0.5f, 0.5f);



        }
    }


    /**
     * Stores the pressed point in lat and lon before drawing, so a radius change already uses it
     * before the address arrives.
     */
    AMap.OnMapLongClickListener onMapLongClickListener = new AMap.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng latLng) {

            lat = latLng.latitude;
            lon = latLng.longitude;
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude,latLng.longitude);

            //画mark
            checkPoint(lat,lon,radius);


            // Requests the address near the point with a search radius of 200 and the AMap
            // coordinate type; the answer arrives later in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                    GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        }
    };


    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

        //逆地理编码结果回调
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Any other result code leaves address and its label unchanged, so for a new zone the
            // save button keeps refusing until a lookup returns code 0.
            if (rCode == 0) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    address = result.getRegeocodeAddress().getFormatAddress()+"附近";
                } else {
                    // This fallback text is non-empty, so the save check accepts the point even
                    // without a real address.
                    address = "未知地址";
                }
                //更新文本
                zone_address_text.setText(address);

            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {

        }
    };

    public void showRadiusDialog(){
        // The labels here and the values in radiusValues are matched by index. For example, which = 1
        // shows "500米" and sets radius to 500.
        final String itemlists[]={"300米","500米","1000米"};

        LayoutInflater inflater = (LayoutInflater)getBaseActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tittle = inflater.inflate(R.layout.view_list_dialog_tittle, null); //自定义的标题


        ((TextView)tittle.findViewById(R.id.tvTitle)).setText("设置");


        final AlertDialog.Builder list_builder = new AlertDialog.Builder(getBaseActivity(),R.style.Custom_ListDialog)
                .setCustomTitle(tittle)
                .setItems(itemlists, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //更新文本
                        zone_radius_text.setText(itemlists[which]);
                        // The change stays local; nothing is sent to the server until the save
                        // button is pressed.
                        radius = radiusValues[which];
                        // Only the circle is redrawn, centred on the current lat/lon with the new
                        // radius, once a point is chosen. The marker and camera stay where they are.
                        if (radius!=0 && !(lat==0&&lon==0)){
                            if(circle!=null)
                                circle.remove();

                            circle = mAMap.addCircle(new CircleOptions()
                                    .center(new LatLng(lat,lon))
                                    .radius(radius)
                                    .strokeColor(Color.argb(50, 253, 143, 85))
                                    .fillColor(Color.argb(50, 253, 121, 53))
                                    .strokeWidth(2));

                        }

                    }
                });
        list_builder.create().show();
    }

    /**
     * An instance field set at construction, so it is ready before the dialog can open even though
     * it is declared after it.
     */
    int radiusValues[] = {300,500,1000};


    /**
     * The one circle and one marker currently on the map. They are null until the first draw and
     * are replaced, not added to, on each redraw.
     */
    Circle circle;
    Marker marker;


    /**
     * Status 300 shows the server message and keeps the screen open, and 200 closes it. Any other
     * status only hides the wait dialog.
     */
    public void onEventMainThread(BabySaferegionAddEvent event){
        hideWait();
        if (event.getStatus() == 300) {
            showToast("保存失败：" + event.getMsgString());
        }else if (event.getStatus() == 200) {

            onBackPressed();

        }
    }

    /**
     * Handles the modify reply the same way as the add reply.
     */
    public void onEventMainThread(BabySaferegionModifyEvent event){
        hideWait();
        if (event.getStatus() == 300) {
            showToast("保存失败：" + event.getMsgString());
        }else if (event.getStatus() == 200) {


            onBackPressed();

        }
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

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

}
