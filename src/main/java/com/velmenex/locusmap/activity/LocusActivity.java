/*
 * Shows a vehicle's recorded GPS track on a Baidu map and replays it point by point. onCreate
 * reads the car list from intent extras or from a VIEW link, starts the location client and calls
 * queryLocus. queryLocus fetches raw points over HTTP and parses them with Gson. processLocus
 * drops incomplete or implausible points, converts them to Baidu coordinates, adds up the path and
 * marks long stops, and drawLocus draws the result on the UI thread. Playback runs on a background
 * thread in playLocus. Network callbacks and that thread reach the views only through the shared
 * handler's message codes, while the cancelled, playing and playIndex fields coordinate them.
 */
package com.velmenex.locusmap.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmenex.locusmap.R;
import com.velmenex.locusmap.WTUserManager;
import com.velmenex.locusmap.bean.CarBean;
import com.velmenex.locusmap.bean.LocalUser;
import com.velmenex.locusmap.bean.LocusBean;
import com.velmenex.locusmap.utils.ApiConstants;
import com.velmenex.locusmap.utils.CommonUtils;
import com.velmenex.locusmap.utils.CoordinateUtils;
import com.velmenex.locusmap.utils.HttpManager2;
import com.velmenex.locusmap.utils.Logger;

import android.support.v7.app.AlertDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹回放activity
 */
public class LocusActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener,
        BaiduMap.OnMarkerClickListener {

    /**
     * Tag used for Logger output and passed to every HttpManager2 request made here.
     */
    private final String logTag = "----" + LocusActivity.class.getSimpleName();
    private Context context = this;
    private ProgressDialog progressDialog;
    /**
     * Set when the progress dialog is dismissed (any dismissal, including those in the handler and
     * at the end of drawLocus) or in onDestroy, and reset by queryLocus; processLocus, drawLocus
     * and the query callback check it to abandon stale work.
     */
    private boolean cancelled;

    //源数据
    private String[] deviceTypes, imeis, carNumbers;
    //为了选择方便记录选中的设备
    private int selectedCarIndex, pickedIndex;
    //设备类型
    private int deviceTypeIndex = 1;

    /**
     * Set to null in onDestroy, which is why LocationReceiver checks it before touching the map.
     */
    MapView mapView;
    TextView timeStartText, timeEndText, deviceTypeText, deviceNameText;
    ImageView searchSetButton;
    Button operationButton;
    TextView speedText, pathText, timeText;

    /**
     * Assigned only in initMap, which onCreate calls only when at least one IMEI and one plate
     * number were loaded.
     */
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    //定位
    public LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * Only the first fix recenters the map and places the location marker; later fixes from the
     * 1000 ms scan are ignored.
     */
    boolean firstLocation = true;

    //地图资源
    private BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromAssetWithDpi("icon_location_cur.png");


    /**
     * Rebuilt on every click in onClick, so each dialog opens with the current selection checked.
     */
    private AlertDialog.Builder deviceTypeDialog, deviceNameDialog, carNumberDialog;
    //日期选择
    private DatePickerDialog startDatePicker, endDatePicker;

    //显示轨迹信息
    private View infoPopupView;
    /**
     * Views inside infoPopupView, filled by onMarkerClick before showInfoWindow displays them.
     */
    private TextView popTitle, popDeviceType, popDeviceLocationType, popDeviceAddress, popDeviceTime;
    private TextView popAddRemark, popStopTimeStart, popStopTimeEnd;
    private LinearLayout popLinearTimeStart, popLinearTimeEnd;
    /**
     * Point read from the clicked marker's extras; showInfoWindow, addRemark and submitRemark all
     * read it, so it must be set by onMarkerClick first.
     */
    private LocusBean.LocusPoint selectedPoint;
    private Marker selectedMarker;
    /**
     * Created lazily by the first reverseGeocode call and destroyed in onDestroy.
     */
    private GeoCoder geoCoder;

    //绘制轨迹
    private BitmapDescriptor blueArrowIcon = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");
    /**
     * These icons are shared by every drawLocus call and recycled in onDestroy.
     */
    private BitmapDescriptor redArrowIcon = BitmapDescriptorFactory.fromAsset("icon_road_red_arrow.png");
    private BitmapDescriptor runIcon = BitmapDescriptorFactory.fromAsset("icon_run.png");
    private BitmapDescriptor startIcon = BitmapDescriptorFactory.fromAssetWithDpi("point_start.png");
    private BitmapDescriptor endIcon = BitmapDescriptorFactory.fromAssetWithDpi("point_end.png");
    private BitmapDescriptor stopIcon = BitmapDescriptorFactory.fromAssetWithDpi("point_stop.png");
    /**
     * Every overlay drawLocus adds is recorded here so the next drawLocus can remove the previous
     * track.
     */
    private List<Overlay> overlays = new ArrayList<>();

    //标注数据
    private int overSpeed = 80;
    /**
     * Minutes a vehicle must stay parked before its first parked point becomes a stop marker; with
     * 10, a stay over 600000 ms qualifies. Both this and overSpeed (the speed at or above which a
     * segment is drawn red) are replaced by server values in loadSettings and saveSettings.
     */
    private int overTime = 10;
    /**
     * Built once by showRemarkDialog; remarkEdit exists only after that first call.
     */
    private AlertDialog remarkDialog;
    private EditText remarkEdit;

    //快速设置
    private PopupWindow settingPopup;
    /**
     * Created together with settingPopup, so they are null until showSetPopup first runs.
     */
    private EditText overSpeedEdit;
    private EditText overTimeEdit;

    //处理后的轨迹点
    private List<LocusBean.LocusPoint> locusPoints = new ArrayList<>();

    //轨迹回放
    private Marker carMarker;
    /**
     * Index into locusPoints of the point playLocus shows next; reset to 0 by queryLocus, the
     * reset button and the end of a run.
     */
    private int playIndex;
    /**
     * playLocus keeps going only while this is true; pause, onPause, onDestroy and handler message
     * 3 clear it.
     */
    private boolean playing;
    /**
     * The thread that plays now. A thread that a later start replaced stops after its sleep, so
     * only one thread advances playIndex.
     */
    private volatile Thread playThread;
    //轨迹总长度
    private float totalDistance;

    /**
     * 各种异步取值都通过此handler回调
     */
    private Handler handler = new Handler() {

        // Runs on the main thread, since the handler is created during activity construction, so
        // background callbacks and the play thread reach views only through it. Codes: 0 carries
        // an address (or null) for the selected marker, 1 an optional toast text, 2 and 3 set the
        // play button to its playing or stopped label, 4 a point to move the car to, 5 opens the
        // settings popup, 6 a remark reply.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shared by case 4 only; declared outside the switch because case blocks share one
            // scope.
            LatLng target;
            switch (msg.what) {
                case 0:
                    // Dismissing also sets cancelled through the listener added in initData.
                    progressDialog.dismiss();
                    // No marker was selected, so there is no window to fill.
                    if (selectedMarker == null)
                        return;
                    String address = msg.obj == null ? null : msg.obj.toString();
                    // Storing the address on the point lets onMarkerClick skip geocoding when it
                    // finds a non-empty address.
                    selectedPoint.setAddress(address);
                    showInfoWindow();
                    break;
                case 1:
                    progressDialog.dismiss();
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
                        CommonUtils.showToast(context, msg.obj.toString());
                    break;
                case 2:
                    operationButton.setText("暂停");
                    break;
                case 3:
                    operationButton.setText("开始");
                    // Clearing playing makes the running playLocus stop at its next entry check.
                    playing = false;
                    break;
                case 4:
                    LocusBean.LocusPoint point = (LocusBean.LocusPoint) msg.obj;
                    target = new LatLng(point.getLat(), point.getLng());
                    // Only the first point zooms to 16; later points only pan, keeping whatever
                    // zoom the user chose.
                    if (playIndex == 0)
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(target, 16));
                    else
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(target));
                    carMarker.setPosition(target);
                    // The bearing is mirrored before use, e.g. bearing 90 gives rotation 270 and
                    // bearing 0 gives 360.
                    carMarker.setRotate(360 - (float) point.getBearing());
                    // curPath was rounded to 0.1 km in processLocus, so this reads like
                    // "3.4公里/12.3公里".
                    pathText.setText(point.getCurPath() + "公里/" + totalDistance + "公里");
                    speedText.setText(point.getSpeed() + "km/h");
                    timeText.setText(point.getCurrentLocationTime());
                    break;
                case 5:
                    progressDialog.dismiss();
                    // showSetPopup toggles, so if the popup is already showing (as after
                    // saveSettings) this message closes it.
                    showSetPopup(searchSetButton);
                    break;
                case 6:
                    progressDialog.dismiss();
                    // The dialog is shown first because showRemarkDialog is where remarkEdit is
                    // created on the first call.
                    showRemarkDialog();
                    String result = (String) msg.obj;
                    // If the reply has no "data" string, the edit keeps its earlier text.
                    try {
                        JSONObject jsb = new JSONObject(result);
                        String remark = jsb.getString("data");
                        remarkEdit.setText(remark);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 定位接收
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Guards against fixes arriving after onDestroy has cleared mapView.
            if (location != null && mapView != null && firstLocation) {
                firstLocation = false;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(12);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                OverlayOptions overlayOptions = new MarkerOptions().icon(locationIcon).position(latLng).draggable(false);
                // This marker is not added to overlays, so drawLocus never removes it.
                baiduMap.addOverlay(overlayOptions);
            }
        }
    }

    /**
     * The first call builds and shows the popup; later calls toggle it. In every case both fields
     * are then refilled from overSpeed and overTime.
     */
    private void showSetPopup(View anchor) {

        if (settingPopup == null) {
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_locus_set, null);
            overSpeedEdit = (EditText) popView.findViewById(R.id.set_over_speed);
            overTimeEdit = (EditText) popView.findViewById(R.id.set_over_time);
            popView.findViewById(R.id.set_confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //快速保存
                    saveSettings();
                }
            });
            // Full width and content height, positioned under the anchor by showAsDropDown.
            settingPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //下面两句话让触摸外部可以关闭popup
            settingPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            settingPopup.setFocusable(true);
            // Only the first call reaches here; later calls go through the toggle below.
            settingPopup.showAsDropDown(anchor);
        } else {
            if (!settingPopup.isShowing())
                settingPopup.showAsDropDown(anchor);
            else
                settingPopup.dismiss();
        }

        overSpeedEdit.setText(overSpeed + "");
        overTimeEdit.setText(overTime + "");
        // Moves the cursor after the last digit, e.g. 80 puts it at position 2.
        overSpeedEdit.setSelection(String.valueOf(overSpeed).trim().length());
        overTimeEdit.setSelection(String.valueOf(overTime).trim().length());
    }

    /**
     * Looks up an address for the marker position asynchronously; the listener always posts
     * message 0, with null on failure, so the progress dialog shown by onMarkerClick is dismissed
     * either way.
     */
    private void reverseGeocode(LatLng latLng) {
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    // Only reverseGeoCode is called in this class, so this branch takes no action.
                    if (geoCodeResult != null && geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    String address = null;
                    // On a lookup error address stays null and the info window shows no address.
                    if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        address = reverseGeoCodeResult.getAddress();
                        Logger.log("----", "address-->" + address);
                    }
                    // Posted through the handler because the listener's thread is not guaranteed
                    // to be the UI thread.
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = address;
                    handler.sendMessage(message);
                }
            });
        }
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    /**
     * 初步处理轨迹原始数据
     */
    private void processLocus(LocusBean locusBean) {
        // Removes incomplete points in place from the list returned by getData, then rebuilds
        // this.locusPoints with the points it keeps; ends by calling drawLocus, which moves to the
        // UI thread.
        List<LocusBean.LocusPoint> locusPoints = locusBean.getData();
        // Previous results are cleared first so a new query never mixes with the old track.
        this.locusPoints.clear();

        //总长度，前一个点及其坐标，起始点
        float allDis = 0;
        // havePoint 1 means the next parked point within 10 m is kept and opens a parked run; 0
        // means a run is already open and further such points are dropped.
        int size, havePoint = 1;
        // startPoint is the first point of the current parked run; lastPoint is the previous
        // complete point, whether or not it was kept.
        LocusBean.LocusPoint startPoint = null, lastPoint = null;
        LocusBean.LocusPoint point, nextPoint;
        LatLng lastLatLng = null;
        LatLng nextGpsLatLng;

        // size shrinks as incomplete points are removed, so it always matches the list.
        size = locusPoints.size();
        Logger.log(logTag, "全部点-->" + size);


        // i is advanced only at the bottom of the loop; the removal path continues without it.
        for (int i = 0; i < size; ) {
            // A dismissed dialog or destroyed activity ends processing without drawing.
            if (cancelled)
                return;
            // An incomplete point is taken out of the list, so the points after it move up and are
            // handled as usual.
            point = locusPoints.get(i);
            //判定原始数据完整性
            if (point == null || point.getId() == null || point.getLng() == 0.0 || point.getLat() == 0.0 ||
                    point.getCurrentLocationTime() == null || point.getImei() == null || point.getType() < 0) {
                // After removal the next point sits at index i, so i stays and size drops by one.
                locusPoints.remove(i);
                size--;
                continue;
            }

            LatLng tempLatLng = new LatLng(point.getLat(), point.getLng());
            // The converted coordinates are written back into the point, so every kept point holds
            // Baidu coordinates from here on.
            LatLng latLng = CoordinateUtils.convertGpsToBaidu(tempLatLng);
            point.setLat(latLng.latitude);
            point.setLng(latLng.longitude);

            //与前一个点的距离，与后一个点的距离
            double dis1, dis2;
            if (i == 0) {
                // The first point starts the path at 0 km and becomes the initial startPoint for
                // stop timing. When parked it starts a parked run, as the short-distance branch does.
                allDis = (float) (allDis + 0 / 1000.0);
                // Adding 0 leaves allDis at 0, so the first point shows 0 km.
                point.setCurPath(allDis);
                this.locusPoints.add(point);
                startPoint = point;
                havePoint = point.getSpeed() == 0 ? 0 : 1;
                dis1 = 0;
                dis2 = 0;
            } else if (i > 0 && i < size - 1) {

                //向前距离
                dis1 = Math.round(DistanceUtil.getDistance(lastLatLng, latLng) * 10) / 10f;

                // The next raw point is still in GPS coordinates, so it is converted here just to
                // measure; lastLatLng is the converted position of the previous complete point,
                // kept or dropped.
                nextPoint = locusPoints.get(i + 1);
                nextGpsLatLng = new LatLng(nextPoint.getLat(), nextPoint.getLng());
                LatLng nextLatLng = CoordinateUtils.convertGpsToBaidu(nextGpsLatLng);
                // Both neighbour distances are metres rounded to 0.1 m, e.g. 12.345 →
                // Math.round(123.45) = 123 → 12.3.
                dis2 = Math.round(DistanceUtil.getDistance(latLng, nextLatLng) * 10) / 10f;
            } else {
                // The last point adds its distance from the point before and gets the total path
                // rounded to 0.1 km, e.g. 12.34 → 12.3, and that value also becomes totalDistance
                // for playback. It is kept here, so the filter below skips it.
                if (i == size - 1) {
                    allDis = Math.round((allDis + DistanceUtil.getDistance(lastLatLng, latLng) / 1000) * 10) / 10f;
                    point.setCurPath(allDis);
                    totalDistance = allDis;
                    this.locusPoints.add(point);
                }
                // Zero distances send the first and last points only through the keep branch
                // below.
                dis1 = 0;
                dis2 = 0;
            }

            // Middle points fall into three bands: both neighbours under 1000 m, both under 28000
            // m, or farther, in which case the point is dropped without adding its distance.
            if (i == 0 || i == size - 1) {
                // The first and last points were kept above.
            } else if (dis1 < 1000 && dis2 < 1000) {
                // Speed 0 is treated as parked.
                if (point.getSpeed() == 0) {
                    if (dis1 < 10) {//在短停靠范围内
                        // Only the first parked point of a run is kept and its distance added;
                        // later parked points within 10 m are dropped and add nothing.
                        if (havePoint == 1) {
                            allDis = (float) (allDis + dis1 / 1000.0);
                            point.setCurPath(Math.round(allDis * 10) / 10f);
                            this.locusPoints.add(point);
                            // The run now starts at this point, and its time is the start of any
                            // stop measured later.
                            havePoint = 0;
                            startPoint = point;
                        }
                    } else {//超出短停靠范围
                        //时间,如果距离之前的点的时间大于设定值才算停靠
                        long stopTime = CommonUtils.parseDate(lastPoint.getCurrentLocationTime()) - CommonUtils.parseDate(startPoint.getCurrentLocationTime());
                        // overTime is in minutes, converted to ms for the comparison.
                        if (stopTime > overTime * 60 * 1000) {
                            startPoint.setStopPoint(true);
                            startPoint.setStopTimeEnd(lastPoint.getCurrentLocationTime());
                            startPoint.setStopTime(CommonUtils.formatDuration(stopTime));
                        }
                        // The point that ends the run is kept and its full step distance added.
                        allDis = (float) (allDis + dis1 / 1000.0);
                        point.setCurPath(Math.round(allDis * 10) / 10f);
                        this.locusPoints.add(point);
                        // Allows the next parked point within 10 m to open a new run.
                        havePoint = 1;
                    }
                } else {//行驶中
                    // Moving points are always kept; curPath is the running total in km rounded to
                    // 0.1, e.g. 1234.5 m total → 1.2345 → 1.2.
                    allDis = (float) (allDis + dis1 / 1000.0);
                    point.setCurPath(Math.round(allDis * 10) / 10f);
                    this.locusPoints.add(point);
                }
            } else if (dis1 < 28000 && dis2 < 28000) {//距离两边点都<28000实际速度判断
                // realSpeed is metres per second between the previous point and this one; the 22
                // m/s limit is about 79 km/h. For example 5000 m over 300 s gives 16.7 and is
                // kept.
                long startTime = CommonUtils.parseDate(lastPoint.getCurrentLocationTime());
                startTime /= 1000;
                long endTime = CommonUtils.parseDate(point.getCurrentLocationTime());
                endTime /= 1000;
                // If both times are equal the division yields Infinity, or NaN for 0 m, and the
                // point is dropped.
                double realSpeed = dis1 / (endTime - startTime);
                if (realSpeed < 22) {// 小于80 以内
                    allDis = (float) (allDis + dis1 / 1000.0);
                    point.setCurPath(Math.round(allDis * 10) / 10f);
                    this.locusPoints.add(point);
                }
            }

            // lastPoint and lastLatLng move on for every complete point, so the next step distance
            // is measured from a dropped point too.
            i++;
            lastPoint = point;
            lastLatLng = latLng;
        }//for

        // A cancel during the loop's last step still stops the drawing.
        if (cancelled)
            return;

        drawLocus();
    }

    /**
     * initData may finish the activity and return early, leaving imeis null, in which case no map
     * or query is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locus);
        initViews();
        initData();
        if (imeis != null && imeis.length > 0 && carNumbers != null && carNumbers.length > 0) {
            initMap();
            queryLocus();
        }
    }

    /**
     * Every tappable row and button routes to onClick, which dispatches by view id.
     */
    private void initViews() {
        mapView = (MapView) findView(R.id.bmapView);
        timeStartText = (TextView) findView(R.id.tv_time_start);
        timeEndText = (TextView) findView(R.id.tv_time_end);
        deviceTypeText = (TextView) findView(R.id.tv_device_type);
        deviceNameText = (TextView) findView(R.id.tv_device_name);
        searchSetButton = (ImageView) findView(R.id.search_set);
        operationButton = (Button) findView(R.id.btn_operation);
        speedText = (TextView) findView(R.id.tv_anim_speed);
        pathText = (TextView) findView(R.id.tv_anim_path);
        timeText = (TextView) findView(R.id.tv_anim_time);
        this.findView(R.id.linear_time_start).setOnClickListener(this);
        this.findView(R.id.linear_time_end).setOnClickListener(this);
        this.findView(R.id.linear_device_type).setOnClickListener(this);
        this.findView(R.id.linear_device_name).setOnClickListener(this);
        this.findView(R.id.search_locus).setOnClickListener(this);
        this.findView(R.id.btn_operation).setOnClickListener(this);
        this.findView(R.id.btn_reset).setOnClickListener(this);
        searchSetButton.setOnClickListener(this);
    }

    /**
     * Cars come from the "carList", "car" and "position" extras, or from a VIEW link's "chehao"
     * and "imei" query parameters. imeis and carNumbers are parallel arrays in carList order,
     * indexed by selectedCarIndex.
     */
    private void initData() {
        List<CarBean.Car> carList;
        CarBean.Car paramCar;
        Intent intent = getIntent();
        carList = (List<CarBean.Car>) intent.getSerializableExtra("carList");
        paramCar = (CarBean.Car) intent.getSerializableExtra("car");
        selectedCarIndex = intent.getIntExtra("position", 0);

        // A link opens with a one-car list built from the URI; a missing URI, plate or IMEI, or no
        // logged-in user with a token, ends the activity.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            StatService.start(this);
            StatService.onEvent(this, "1001", "链接");
            Uri uri = intent.getData();
            // Without a URI there are no parameters to read.
            if (uri == null) {
                Toast.makeText(this, "链接参数错误!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            String chehao = uri.getQueryParameter("chehao");
            String imei = uri.getQueryParameter("imei");
            paramCar = new CarBean.Car();
            paramCar.setChehao(chehao);
            paramCar.setImei(imei);
            carList = new ArrayList<>();
            carList.add(paramCar);
            selectedCarIndex = 0;
            // The user is fetched before the parameter checks but only used after them.
            LocalUser currentUser = WTUserManager.INSTANCE.getCurrentUser();
            if (TextUtils.isEmpty(chehao)) {
                Toast.makeText(this, "链接参数错误!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (TextUtils.isEmpty(imei)) {
                Toast.makeText(this, "链接参数错误!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Link access needs a token, so the user is sent to LoginActivity instead.
            if (currentUser == null || TextUtils.isEmpty(currentUser.getToken())) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
        }

        // Each index i pairs imeis[i] with carNumbers[i] from the same car.
        int size = carList.size();
        imeis = new String[size];
        carNumbers = new String[size];

        CarBean.Car car;
        for (int i = 0; i < size; i++) {
            car = carList.get(i);
            imeis[i] = car.getImei();
            carNumbers[i] = car.getChehao();
        }

        // Index 0 lists IMEIs and index 1 plate numbers, as onClick compares; deviceTypeIndex
        // starts at 1, matching the plate number shown next.
        deviceTypes = getResources().getStringArray(R.array.device_type);
        deviceNameText.setText(paramCar.getChehao());
        //日期选择
        timeStartText.setText(CommonUtils.formatDate(System.currentTimeMillis()));
        timeEndText.setText(CommonUtils.formatDate(System.currentTimeMillis()));

        progressDialog = CommonUtils.createProgressDialog(this);
        progressDialog.setMessage("地图数据加载中....");
        // Any dismissal, by the user or by code, marks current loading as cancelled.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelled = true;
            }
        });

        Calendar calendar = Calendar.getInstance();
        startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                timeStartText.setText(y + "/" + (m + 1) + "/" + d);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        startDatePicker.setCancelable(true);
        // 6*24*60*60*1000 = 518400000 ms fits in an int, so the range is six days back to twelve
        // hours ahead.
        startDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 6 * 24 * 60 * 60 * 1000);
        startDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() + 12 * 60 * 60 * 1000);

        endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                timeEndText.setText(y + "/" + (m + 1) + "/" + d);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        endDatePicker.setCancelable(true);
        endDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 6 * 24 * 60 * 60 * 1000);
        endDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() + 12 * 60 * 60 * 1000);

        //初始化点击标记后显示在上面的View
        infoPopupView = LayoutInflater.from(this).inflate(R.layout.pop_locus_infor, null);
        // These views belong to the info window and are reused for every marker click.
        popTitle = (TextView) infoPopupView.findViewById(R.id.pop_title);
        popDeviceAddress = (TextView) infoPopupView.findViewById(R.id.pop_device_address);
        popDeviceTime = (TextView) infoPopupView.findViewById(R.id.pop_device_time);
        popStopTimeStart = (TextView) infoPopupView.findViewById(R.id.pop_stop_time_start);
        popStopTimeEnd = (TextView) infoPopupView.findViewById(R.id.pop_stop_time_end);
        popLinearTimeStart = (LinearLayout) infoPopupView.findViewById(R.id.pop_linear_time_start);
        popLinearTimeEnd = (LinearLayout) infoPopupView.findViewById(R.id.pop_linear_time_end);
        popDeviceLocationType = (TextView) infoPopupView.findViewById(R.id.pop_device_location_type);
        popDeviceType = (TextView) infoPopupView.findViewById(R.id.pop_device_type);
        popAddRemark = (TextView) infoPopupView.findViewById(R.id.pop_tv_add_remark);
        // The add-remark text is routed to onClick, which calls addRemark.
        popAddRemark.setOnClickListener(this);
    }

    /**
     * The location client reports bd09ll coordinates, the same system as the track, every 1000 ms
     * to locationReceiver.
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setMyLocationEnabled(true);// 开启定位图层
        locationClient = new LocationClient(this); // 定位SDK
        locationClient.registerLocationListener(locationReceiver); // 注册定位接收函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * The window is raised 30 dp above the marker's position so it does not cover the icon.
     */
    private void showInfoWindow() {
        popDeviceAddress.setText(selectedPoint.getAddress());
        InfoWindow window = new InfoWindow(infoPopupView, selectedMarker.getPosition(), -CommonUtils.dpToPx(this, 30));
        baiduMap.showInfoWindow(window);
    }

    /**
     * First asks the server for an existing remark at this IMEI and point time; the reply goes to
     * handler message 6, which opens the remark dialog prefilled with it.
     */
    private void addRemark() {
        context.getSharedPreferences(ApiConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("type", "GpsMark");
        params.put("imei", imeis[selectedCarIndex]);
        params.put("starttime", selectedPoint.getCurrentLocationTime());
        params.put("operating", "get");
        // The dialog is dismissed by message 6; onError posts nothing.
        progressDialog.show();
        HttpManager2.getInstance().request(context, handler, ApiConstants.ADD_DATA_URL_3, params, logTag, new HttpManager2.ResultCallback() {
            @Override
            public void onSuccess(String response, String tag) {
                Message message = handler.obtainMessage();
                message.obj = response;
                message.what = 6;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * An empty remark only shows a toast; otherwise the stop details of selectedPoint are sent
     * with operating "add" and the reply is not read.
     */
    private void submitRemark() {
        String remark = remarkEdit.getText().toString();
        if (TextUtils.isEmpty(remark))
            showToast("不能为空");
        else {
            Map<String, String> params = new HashMap<>();
            params.put("type", "GpsMark");
            params.put("chehao", carNumbers[selectedCarIndex]);
            params.put("starttime", selectedPoint.getCurrentLocationTime());
            params.put("stoptime", selectedPoint.getStopTimeEnd());
            params.put("difftime", selectedPoint.getStopTime());
            params.put("address", selectedPoint.getAddress());
            params.put("imei", selectedPoint.getImei());
            params.put("remark", remark);
            params.put("operating", "add");
            progressDialog.show();
            HttpManager2.getInstance().request(context, handler, ApiConstants.ADD_DATA_URL_3, params, logTag, new HttpManager2.ResultCallback() {
                @Override
                public void onSuccess(String response, String tag) {
                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        }
    }

    /**
     * Runs on the play thread: posts the point at playIndex as message 4, sleeps 500 ms, then
     * advances and calls itself for the next point.
     */
    private void playLocus() {
        // playing is checked only on entry, so a pause takes effect after the current sleep.
        if (this.playing) {
            // carMarker is created by drawLocus, so nothing plays before a track is drawn.
            if (carMarker != null) {
                LocusBean.LocusPoint point = locusPoints.get(playIndex);
                Message message = handler.obtainMessage();
                message.what = 4;
                message.obj = point;
                handler.sendMessage(message);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (Thread.currentThread() != playThread)
                    return;
                playIndex++;
                // With 3 points indices 0, 1 and 2 are shown; at 3 the index returns to 0 and
                // message 3 resets the button and clears playing.
                if (playIndex == locusPoints.size()) {
                    playIndex = 0;
                    handler.sendEmptyMessage(3);
                } else {
                    playLocus();
                }
            }
        }
    }

    /**
     * Stops playback and sends message 3 first so the button reads start, then requests points for
     * the selected car between the two date texts. cancelled is cleared so this query's callback
     * can run.
     */
    private void queryLocus() {
        handler.sendEmptyMessage(3);
        playIndex = 0;
        playing = false;
        cancelled = false;
        baiduMap.hideInfoWindow();

        HashMap<String, String> params = new HashMap<>();
        params.put("imei", imeis[selectedCarIndex]);
        params.put("chehao", carNumbers[selectedCarIndex]);
        params.put("startTime", timeStartText.getText().toString());
        params.put("endTime", timeEndText.getText().toString());
        params.put("lastGpsID", "");
        // MaxSpeed and time_span are sent as fixed strings, independent of overSpeed and overTime.
        params.put("MaxSpeed", "80");
        params.put("time_span", "30");

        progressDialog.show();
        HttpManager2.getInstance().request(context, handler, ApiConstants.GET_GPS_INFO_URL, params, logTag, new HttpManager2.ResultCallback() {
            @Override
            public void onSuccess(String response, String tag) {
                // Skips the reply if the dialog was dismissed while waiting.
                if (cancelled)
                    return;
                JSONObject jsb;
                try {
                    jsb = new JSONObject(response);
                    //先对非法数据再过虑一次
                    if (TextUtils.isEmpty(jsb.getString("data")))
                        return;
                    // A literal "null" string also means no points.
                    if (jsb.getString("data").equals("null"))
                        return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Type type = new TypeToken<LocusBean>() {
                }.getType();
                LocusBean bean = new Gson().fromJson(response, type);


                if (cancelled)
                    return;
                // Runs on the callback's thread; drawLocus later switches to the UI thread.
                processLocus(bean);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * Replaces the previous track: removes old overlays, adds start, end and stop markers and a
     * textured polyline, then zooms to fit and dismisses the dialog.
     */
    private void drawLocus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //清除上一次的轨迹
                for (Overlay overlay : overlays)
                    overlay.remove();

                LocusBean.LocusPoint point;
                LocusBean.LocusPoint minLat = null, maxLat = null, minLng = null, maxLng = null;

                // Logged to compare with the raw count logged in processLocus.
                int size = locusPoints.size();
                Logger.log(logTag, "有效点-->" + size);
                // One texture per point: blue below overSpeed, red at or above it.
                List<BitmapDescriptor> customTextureList = new ArrayList();
                List<Integer> textureIndexList = new ArrayList();
                List<LatLng> points = new ArrayList<>();
                LatLng point1;
                for (int i = 0; i < size; ) {

                    if (cancelled)
                        return;

                    point = locusPoints.get(i);
                    point1 = new LatLng(point.getLat(), point.getLng());

                    //起点
                    if (i == 0) {
                        // The car marker is reused across queries and hidden until the play button
                        // makes it visible; it is not in overlays, so clearing leaves it.
                        if (carMarker == null) {
                            MarkerOptions markerOptions = new MarkerOptions().icon(runIcon).position(point1);
                            carMarker = (Marker) baiduMap.addOverlay(markerOptions);
                        } else {
                            carMarker.setVisible(false);
                            carMarker.setPosition(point1);
                        }

                        // marker_type 0 is start, 1 end and 2 stop; onMarkerClick reads these
                        // back.
                        Bundle bundle = new Bundle();
                        bundle.putInt("marker_type", 0);
                        bundle.putSerializable("marker_infor", point);
                        OverlayOptions option = new MarkerOptions().position(point1).icon(startIcon).zIndex(16).draggable(false).extraInfo(bundle);
                        Overlay overlay = baiduMap.addOverlay(option);
                        overlays.add(overlay);
                        //当前路程/总路程
                        pathText.setText("0公里/" + locusPoints.get(locusPoints.size() - 1).getCurPath() + "公里");
                        //车速
                        speedText.setText(locusPoints.get(0).getSpeed() + "km/h");
                        // The labels show the first point before playback moves them.
                        timeText.setText(locusPoints.get(0).getCurrentLocationTime());
                    } else if (i == locusPoints.size() - 1) {//终点
                        Bundle bundle = new Bundle();
                        bundle.putInt("marker_type", 1);
                        bundle.putSerializable("marker_infor", point);
                        OverlayOptions option = new MarkerOptions().position(point1).icon(endIcon).zIndex(16).draggable(false).extraInfo(bundle);
                        Overlay overlay = baiduMap.addOverlay(option);
                        overlays.add(overlay);
                    }

                    // A stop marker may sit on the start point, since the first point can open a
                    // parked run; its zIndex 12 keeps it below the start icon.
                    if (point.isStopPoint()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("marker_type", 2);
                        bundle.putSerializable("marker_infor", point);
                        OverlayOptions option = new MarkerOptions().position(point1).icon(stopIcon).zIndex(12).draggable(false).extraInfo(bundle);
                        Overlay overlay = baiduMap.addOverlay(option);
                        overlays.add(overlay);
                    }

                    points.add(point1);
                    textureIndexList.add(i + 1);
                    // The same overSpeed threshold colours the line as loaded from settings.
                    if (point.getSpeed() < overSpeed)
                        customTextureList.add(blueArrowIcon);
                    else
                        customTextureList.add(redArrowIcon);

                    //获取轨迹大小
                    if (maxLat == null) {
                        // Points with the extreme latitudes and longitudes are tracked to size the
                        // view.
                        minLat = minLng = maxLat = maxLng = point;
                    } else {
                        if (maxLat.getLat() < point.getLat())
                            maxLat = point;
                        if (point.getLat() < minLat.getLat())
                            minLat = point;
                        if (maxLng.getLng() < point.getLng())
                            maxLng = point;
                        if (point.getLng() < minLng.getLng())
                            minLng = point;
                    }
                    i++;
                }//for

                // Without a kept point the old track is cleared and nothing is drawn.
                if (cancelled || size == 0)
                    return;

                // Width 15 with per-point textures from the lists built above.
                PolylineOptions polylineOptions = new PolylineOptions().width(15)
                        .dottedLine(true).points(points).customTextureList(customTextureList)
                        .textureIndex(textureIndexList);
                Overlay overlay = baiduMap.addOverlay(polylineOptions);

                overlays.add(overlay);
                // These extreme points give the spread that picks the zoom level.
                LatLng latLngMaxLat = new LatLng(maxLat.getLat(), maxLat.getLng());
                LatLng latLngMinLat = new LatLng(minLat.getLat(), minLat.getLng());
                LatLng latLngMaxLng = new LatLng(maxLng.getLat(), maxLng.getLng());
                LatLng latLngMinLng = new LatLng(minLng.getLat(), minLng.getLng());

                // The largest of five distances between extreme points stands for the track's
                // extent in metres.
                List Distances = new ArrayList();
                Distances.add(DistanceUtil.getDistance(latLngMaxLat, latLngMinLat));
                Distances.add(DistanceUtil.getDistance(latLngMaxLat, latLngMinLng));
                Distances.add(DistanceUtil.getDistance(latLngMinLat, latLngMaxLng));
                Distances.add(DistanceUtil.getDistance(latLngMinLat, latLngMinLng));
                Distances.add(DistanceUtil.getDistance(latLngMaxLng, latLngMinLng));
                Double maxDistance = (Double) Collections.max(Distances);

                int zoom;
                // Larger extents give lower zoom, e.g. 15000 m gives 12; 10000000 m or more falls
                // to the last branch and gives 14.
                if (maxDistance < 1000)//1000以内
                    zoom = 16;
                else if (maxDistance >= 1000 && maxDistance < 2000)
                    zoom = 15;
                else if (maxDistance >= 2000 && maxDistance < 4000)
                    zoom = 14;
                else if (maxDistance >= 4000 && maxDistance < 10000)
                    zoom = 13;
                else if (maxDistance >= 10000 && maxDistance < 20000)
                    zoom = 12;
                else if (maxDistance >= 20000 && maxDistance < 40000)
                    zoom = 11;
                else if (maxDistance >= 40000 && maxDistance < 100000)
                    zoom = 10;
                else if (maxDistance >= 100000 && maxDistance < 200000)
                    zoom = 9;
                else if (maxDistance >= 200000 && maxDistance < 400000)
                    zoom = 8;
                else if (maxDistance >= 400000 && maxDistance < 500000)
                    zoom = 7;
                else if (maxDistance >= 500000 && maxDistance < 1000000)
                    zoom = 6;
                else if (maxDistance >= 1000000 && maxDistance < 2000000)
                    zoom = 5;
                else if (maxDistance >= 2000000 && maxDistance < 4000000)
                    zoom = 4;
                else if (maxDistance >= 4000000 && maxDistance < 10000000)
                    zoom = 3;
                else
                    zoom = 14;

                MapStatus.Builder builder = new MapStatus.Builder();
                // The view centres on the first point rather than the middle of the track.
                builder.target(new LatLng(locusPoints.get(0).getLat(), locusPoints.get(0).getLng())).zoom(zoom);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // Dismissing here also sets cancelled through the dismiss listener.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fetches speed and time settings; on success sends message 5 to show the popup and parses the
     * "data" object into overSpeed and overTime, keeping old values if the JSON keys are missing.
     */
    private void loadSettings() {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("type", "GpsSetting");
        // The page parameter names the screen these settings belong to.
        params.put("page", "轨迹回放");
        params.put("operating", "0");
        HttpManager2.getInstance().request(context, handler, ApiConstants.ADD_DATA_URL, params, logTag, new HttpManager2.ResultCallback() {
            @Override
            public void onSuccess(String response, String tag) {
                handler.sendEmptyMessage(5);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("data");
                    overSpeed = Integer.parseInt(jsonObject.getString("speed"));
                    overTime = Integer.parseInt(jsonObject.getString("time"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * Both fields must be non-empty; the new values replace overSpeed and overTime only after the
     * server reports success, so a failed save keeps the old ones.
     */
    private void saveSettings() {
        final String speed = overSpeedEdit.getText().toString();
        final String time = overTimeEdit.getText().toString();
        if (TextUtils.isEmpty(speed))
            showToast("速度不能为空");
        else if (TextUtils.isEmpty(time))
            showToast("时间不能为空");
        else {
            Map<String, String> params = new HashMap<>();
            params.put("type", "GpsSetting");
            params.put("page", "轨迹回放");
            params.put("operating", "1");
            params.put("value_speed", speed);
            params.put("value_time", time);

            progressDialog.show();
            HttpManager2.getInstance().request(context, handler, ApiConstants.ADD_DATA_URL, params, logTag, new HttpManager2.ResultCallback() {
                @Override
                public void onSuccess(String response, String tag) {
                    // Message 5 toggles the popup, closing it after a save.
                    handler.sendEmptyMessage(5);
                    overSpeed = Integer.parseInt(speed);
                    overTime = Integer.parseInt(time);
                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        }
    }

    /**
     * The first call builds and shows the dialog; later calls toggle it, so remarkEdit is reused
     * across remarks.
     */
    private void showRemarkDialog() {
        if (remarkDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_remark, null);
            remarkEdit = (EditText) view.findViewById(R.id.dialog_et_remark);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    submitRemark();
                }
            });
            // builder.show() both displays the dialog and returns it for later toggling.
            remarkDialog = builder.show();
        } else {
            if (remarkDialog.isShowing()) {
                remarkDialog.dismiss();
            } else {
                remarkDialog.show();
            }
        }
    }

    //-------接口------------
    public void clickBack(View view) {
        // Closes the screen; onDestroy then releases the map and location resources.
        finish();
    }

    /**
     * Adds no behaviour beyond the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches every click registered in initViews and initData by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // A new query uses the currently selected car and date texts.
            case R.id.search_locus:
                queryLocus();
                break;
            case R.id.linear_time_start:
                startDatePicker.show();
                break;
            case R.id.linear_time_end:
                endDatePicker.show();
                break;
            case R.id.linear_device_type:
                // The chosen type decides whether the name row shows the IMEI or the plate of the
                // selected car.
                deviceTypeDialog = new AlertDialog.Builder(this);
                deviceTypeDialog.setSingleChoiceItems(deviceTypes, deviceTypeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deviceTypeIndex = i;
                        deviceTypeText.setText(deviceTypes[i]);
                        String currentDeviceType = deviceTypeText.getText().toString();
                        // Compares the displayed text with the array entries to pick which list to
                        // show.
                        if (currentDeviceType.equals(deviceTypes[0])) {
                            deviceNameText.setText(imeis[selectedCarIndex]);
                        } else if (currentDeviceType.equals(deviceTypes[1])) {
                            deviceNameText.setText(carNumbers[selectedCarIndex]);
                        }

                        dialogInterface.dismiss();
                    }
                });
                deviceTypeDialog.show();
                break;
            case R.id.linear_device_name:
                String currentDeviceType = deviceTypeText.getText().toString();
                //车机
                if (currentDeviceType.equals(deviceTypes[0])) {
                    deviceNameDialog = new AlertDialog.Builder(this);
                    // pickedIndex holds the tapped row until the confirm button copies it into
                    // selectedCarIndex; cancelling leaves the selection unchanged.
                    deviceNameDialog.setSingleChoiceItems(imeis, selectedCarIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            pickedIndex = i;
                        }
                    });
                    deviceNameDialog.setNegativeButton("取消", null);
                    deviceNameDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectedCarIndex = pickedIndex;
                            deviceNameText.setText(imeis[selectedCarIndex]);
                            dialogInterface.dismiss();
                        }
                    });
                    deviceNameDialog.show();
                }
                //车牌
                else if (currentDeviceType.equals(deviceTypes[1])) {
                    carNumberDialog = new AlertDialog.Builder(this);
                    carNumberDialog.setSingleChoiceItems(carNumbers, selectedCarIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            pickedIndex = i;
                        }
                    });

                    carNumberDialog.setNegativeButton("取消", null);
                    carNumberDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectedCarIndex = pickedIndex;
                            deviceNameText.setText(carNumbers[selectedCarIndex]);
                            dialogInterface.dismiss();
                        }
                    });
                    carNumberDialog.show();
                }
                break;
            case R.id.btn_operation:
                // Nothing to play until a query has kept at least one point.
                if (locusPoints.size() == 0)
                    return;
                // Pausing only clears playing; the thread ends after its current sleep, keeping
                // playIndex for resume.
                if (playing) {
                    operationButton.setText("开始");
                    playing = false;
                } else {
                    // Resumes from the current playIndex on a new thread, which replaces the old
                    // one as playThread.
                    carMarker.setVisible(true);
                    operationButton.setText("暂停");
                    playing = true;
                    playThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playLocus();
                        }
                    });
                    playThread.start();
                }
                break;
            case R.id.btn_reset:
                if (locusPoints.size() != 0) {
                    // Restarts from the first point; a thread still sleeping sees it is no longer
                    // playThread and stops.
                    handler.sendEmptyMessage(2);
                    playIndex = 0;
                    playing = true;
                    playThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playLocus();
                        }
                    });
                    playThread.start();
                }
                break;
            case R.id.search_set:
                // The popup opens only once the settings reply arrives.
                loadSettings();
                break;
            case R.id.pop_tv_add_remark:
                // Only reachable from the info window, so selectedPoint is already set.
                addRemark();
                break;
        }
    }

    /**
     * If playback was running when the screen paused, the button still shows the pause label, so a
     * new thread resumes from playIndex.
     */
    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        if (operationButton.getText().equals("暂停")) {
            playing = true;
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    playLocus();
                }
            });
            playThread.start();
        }
    }

    /**
     * Stops the play thread after its current sleep while the screen is hidden.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        playing = false;
    }

    /**
     * cancelled and playing are set first and pending handler messages removed, so background work
     * stops touching views before the map is destroyed.
     */
    @Override
    protected void onDestroy() {
        cancelled = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Releases every bitmap descriptor created in the field initialisers.
        locationIcon.recycle();
        startIcon.recycle();
        endIcon.recycle();
        stopIcon.recycle();
        blueArrowIcon.recycle();
        redArrowIcon.recycle();
        runIcon.recycle();
        if (locationClient != null)
            locationClient.stop();
        if (geoCoder != null)
            geoCoder.destroy();
        if (baiduMap != null)
            baiduMap.setMyLocationEnabled(false);
        // mapView is cleared afterwards so LocationReceiver ignores late fixes.
        mapView.onDestroy();
        mapView = null;
    }

    /**
     * 地图事件监听
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map closes any open info window.
        baiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves POI clicks to the map's default handling.
        return false;
    }

    /**
     * Only markers from drawLocus carry extras, so the car and location markers are ignored. Type
     * 4 points are labelled as tracker devices, all others as phones.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            selectedMarker = marker;
            int markerType = bundle.getInt("marker_type");
            selectedPoint = (LocusBean.LocusPoint) bundle.getSerializable("marker_infor");
            if (selectedPoint.getType() == 4) {
                popDeviceType.setText("定位仪");
            } else {
                popDeviceType.setText("手机");
            }
            // Start and end windows show the point time; stop windows show the stop length with
            // its start and end times.
            if (markerType == 0 || markerType == 1) {
                popLinearTimeStart.setVisibility(View.GONE);
                popLinearTimeEnd.setVisibility(View.GONE);
                popDeviceTime.setText(selectedPoint.getCurrentLocationTime());
                if (markerType == 0)
                    popTitle.setText("起点");
                else
                    popTitle.setText("终点");

            } else if (markerType == 2) {
                popLinearTimeStart.setVisibility(View.VISIBLE);
                popLinearTimeEnd.setVisibility(View.VISIBLE);
                popDeviceTime.setText(selectedPoint.getStopTime());
                popStopTimeStart.setText(selectedPoint.getCurrentLocationTime());
                popStopTimeEnd.setText(selectedPoint.getStopTimeEnd());
                popTitle.setText("停止点");
            }
            //搜坐标
            if (TextUtils.isEmpty(selectedPoint.getAddress())) {
                progressDialog.show();
                reverseGeocode(marker.getPosition());
            } else {
                showInfoWindow();
            }
        }
        // Returning false lets the map apply its default marker click handling as well.
        return false;
    }
}
