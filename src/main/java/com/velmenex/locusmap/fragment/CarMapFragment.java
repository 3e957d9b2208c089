/*
 * Shows a list of cars on a Baidu map as markers with name labels, and opens an info window with
 * one car's details when its marker is tapped. onCreate takes the car list and user from the
 * arguments. onCreateView then builds the window view, starts the map and location client, and
 * adds the overlays, in that order, because addCarOverlays closes the progress dialog that
 * initPopView opened. The selected car is shared with CarActivity through its static pageIndex,
 * and focus changes are forwarded to CarActivity.instance. When a car has no stored address, a
 * reverse geocode runs and its result comes back through the handler, which saves the address on
 * the car and then opens the window.
 */
package com.velmenex.locusmap.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.velmenex.locusmap.R;
import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.activity.LocusActivity;
import com.velmenex.locusmap.bean.CarBean;
import com.velmenex.locusmap.bean.LocalUser;
import com.velmenex.locusmap.utils.CommonUtils;
import com.velmenex.locusmap.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆位置地图
 */
public class CarMapFragment extends BaseFragment implements View.OnClickListener,
		BDLocationListener, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener {
	/**
	 * Set from getActivity() in onCreate, so the dialog, the inflater and the location client that
	 * use it can only be built after onCreate.
	 */
	private Context context;
	MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Created in initPopView, then shown both while overlays load and while an address lookup
	 * runs; addCarOverlays and the handler dismiss it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Loaded in addCarOverlays; entry 0 is shown for state "0" and entry 1 for state "1", and
	 * locationTypeNames follows the same rule for location types.
	 */
	private String[] stateNames;
	private String[] locationTypeNames;
	/**
	 * focusStates[0] is the value treated as focused: it shows the ok icon, and a click on the
	 * icon then sends "0".
	 */
	private String[] focusStates;

	private LocalUser user;
	// ------------pop窗口-----------
	private Marker curMarker;
	/**
	 * Taken from cars by reference in showCarInfo, so setLocation on it also stores the address in
	 * the list and a later tap skips the lookup.
	 */
	private CarBean.Car car;
	/**
	 * Inflated once and reused for every info window; its text views are overwritten for each car.
	 */
	private View popView;
	private TextView titleView, contactView, phoneView, speedView, timeView,
			stateView, locationTypeView, addressView;
	private ImageView focusView;

	private final String tag = "----" + this.getClass().getSimpleName();
	/**
	 * Created on the first lookup with one listener, then reused for every later lookup.
	 */
	private GeoCoder geoCoder;

	// 处理逆地址编码结果
	private Handler handler = new Handler() {
		// Message 0 carries the looked-up address, or null when the lookup failed.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 逆地址编码完成
				progressDialog.dismiss();
				// The window is placed at curMarker's position, so nothing is shown until a marker
				// has been chosen.
				if (curMarker != null) {
					// A null address is stored as is, so the car's location stays empty and the
					// next tap on it starts a new lookup.
					String location = msg.obj == null ? null : msg.obj.toString();
					car.setLocation(location);
					showInfoWindow();
				}
				break;
			default:
				break;
			}
		};
	};

	// ---------overlay-----------
	private LocationClient locationClient;
	private BitmapDescriptor locationIcon;
	private BitmapDescriptor runningIcon;
	private BitmapDescriptor stoppedIcon;

	/**
	 * Cleared by the first location fix, so only that fix moves the camera.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Replaced by the list from the arguments in onCreate; if none is given it stays empty and no
	 * car overlays are added.
	 */
	private List<CarBean.Car> cars = new ArrayList<CarBean.Car>();
	private List<Text> textOverlays = new ArrayList<Text>();

	public CarMapFragment() {
		locationIcon = BitmapDescriptorFactory
				.fromAssetWithDpi("icon_location_cur.png");
		runningIcon = BitmapDescriptorFactory.fromAssetWithDpi("running.png");
		stoppedIcon = BitmapDescriptorFactory.fromAssetWithDpi("xshc.png");
	}

	// ---------方法------------
	/* 初始化地图设置 */
	private void initMap(View v) {
		mapView = (MapView) findView(v, R.id.bmapView);
		baiduMap = mapView.getMap();
		// 设置覆盖物监听
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapClickListener(this);
		// 设置地图UI
		baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 实例化
		locationClient = new LocationClient(context);
		// Registering this fragment routes every fix to onReceiveLocation.
		locationClient.registerLocationListener(this);
		// 定位设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms; onReceiveLocation ignores all but the first while the
		// client keeps running until onDestroy.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	/* 显示车的信息 */
	private void showCarInfo(Marker marker) {
		curMarker = marker;
		// The position extra set in addCarOverlays is the car's index in cars; copying it to
		// pageIndex makes setFocus and the locus button act on this car.
		int position = marker.getExtraInfo().getInt("position");
		CarActivity.pageIndex = position;
		car = cars.get(position);

		// When getChehao() is empty, the title shows the device-number label with the IMEI
		// instead.
		if (TextUtils.isEmpty(car.getChehao())) {
			titleView.setText(getString(R.string.num_device) + "："
					+ car.getImei());
		} else {
			titleView
					.setText(getString(R.string.num_car) + "：" + car.getChehao());
		}
		contactView.setText(car.getSuichelianxiren());
		phoneView.setText(car.getChezhushouji());
		speedView.setText(car.getSpeed() + getString(R.string.speed_unit));
		timeView.setText(car.getCurrentLocationTime());

		addressView.setText(car.getLocation());
		// 关注状态
		if (car.getIsFocus().equals(focusStates[0])) {
			focusView.setImageResource(R.mipmap.icon_focus_ok);
		} else {
			focusView.setImageResource(R.mipmap.icon_focus_no);
		}
		String state = car.getState();
		// A state other than "0" or "1" leaves stateView with whatever text it already had.
		if (state.equals("0")) {
			stateView.setText(stateNames[0]);
		} else if (state.equals("1")) {
			stateView.setText(stateNames[1]);
		}
		String type = car.getLocationType();
		if (type.equals("0")) {
			locationTypeView.setText(locationTypeNames[0]);
		} else if (type.equals("1")) {
			locationTypeView.setText(locationTypeNames[1]);
		}
		// With no stored address the window waits for the lookup and the handler opens it;
		// otherwise it opens at once.
		if (TextUtils.isEmpty(car.getLocation())) {
			progressDialog.show();
			reverseGeocode(marker.getPosition());
		} else {
			showInfoWindow();
		}
	}

	// 将经纬度逆地址编译为详细地址
	private void reverseGeocode(LatLng latLng) {
		// 反逆地址编译结果监听
		if (geoCoder == null) {
			geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
				}

				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					String address = null;
					// A null or failed result still posts a message, so the handler always
					// dismisses the progress dialog.
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						Logger.log(tag, "onGetGeoCodeResult: 没有检索到结果");
					} else {
						address = result.getAddress();
						Logger.log(tag, "address-->" + address);
					}
					Message handMsg = handler.obtainMessage();
					handMsg.what = 0;
					handMsg.obj = address;
					handler.sendMessage(handMsg);
				}
			});
		}
		// 执行地址搜索
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	// 显示车辆信息窗口
	private void showInfoWindow() {
		// Set again here because showCarInfo filled addressView before the lookup finished.
		addressView.setText(car.getLocation());
		// 显示InfoWindow
		InfoWindow mInfoWindow = new InfoWindow(popView,
				curMarker.getPosition(),
				-CommonUtils.dpToPx(context, 15.0f));
		baiduMap.showInfoWindow(mInfoWindow);
		// 将地图缩放至18级,并以车的位置为中心点
		MapStatus.Builder mBuilder = new MapStatus.Builder();
		// Centres the map on the car at zoom level 18.
		mBuilder.target(curMarker.getPosition()).zoom(18f);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mBuilder
				.build()));
	}

	/* 初始化车的信息窗口 */
	protected void initPopView() {
		// Shown here and kept open through initMap until addCarOverlays dismisses it at the end of
		// onCreateView.
		progressDialog = CommonUtils.createProgressDialog(context);
		progressDialog.setMessage(getString(R.string.init_data_map));
		progressDialog.show();
		// 车信息窗口
		popView = LayoutInflater.from(context).inflate(
				R.layout.pop_car_infor, null);
		titleView = (TextView) popView.findViewById(R.id.pop_title);
		contactView = (TextView) popView
				.findViewById(R.id.pop_device_contact);
		phoneView = (TextView) popView.findViewById(R.id.pop_device_phone);
		addressView = (TextView) popView
				.findViewById(R.id.pop_device_address);
		timeView = (TextView) popView.findViewById(R.id.pop_device_time);
		speedView = (TextView) popView.findViewById(R.id.pop_device_speed);
		stateView = (TextView) popView.findViewById(R.id.pop_device_state);
		locationTypeView = (TextView) popView
				.findViewById(R.id.pop_device_location_type);
		focusView = (ImageView) popView.findViewById(R.id.pop_iv_focus);
		// The focus icon, the locus button and the phone row all send their clicks to onClick.
		focusView.setOnClickListener(this);

		popView.findViewById(R.id.pop_toLocus)
				.setOnClickListener(this);
		popView.findViewById(R.id.pop_linear_phone)
				.setOnClickListener(this);
	}

	/* 设置当前车的关注状态 */
	public void setFocus(boolean isFocus) {
		// Only the car at pageIndex changes; the info window's icon only when it shows that car.
		if (isFocus) {
			// Compares by identity, so the icon changes only when the window shows that same list
			// entry.
			if (car == cars.get(CarActivity.pageIndex))
				focusView.setImageResource(R.mipmap.icon_focus_ok);
			cars.get(CarActivity.pageIndex).setIsFocus(focusStates[0]);
		} else {
			if (car == cars.get(CarActivity.pageIndex))
				focusView.setImageResource(R.mipmap.icon_focus_no);
			cars.get(CarActivity.pageIndex).setIsFocus(focusStates[1]);
		}
	}

	// 添加车覆盖物
	protected void addCarOverlays() {
		// Loaded before any marker exists, so showCarInfo can index these arrays on the first tap.
		stateNames = getResources().getStringArray(R.array.run_state);
		locationTypeNames = getResources().getStringArray(
				R.array.location_type);
		focusStates = getResources().getStringArray(R.array.focus_state);

		// Index i is the car's position in cars. markers only gains an entry for state "0" or "1",
		// while textOverlays gains one for every car, so cars and textOverlays share indexes and a
		// marker finds its car by its "position" extra.
		for (int i = 0; i < cars.size(); i++) {
			CarBean.Car car = cars.get(i);
			// 覆盖物的位置信息
			Bundle data = new Bundle();
			// The extra is the only link from a marker back to its car; refreshMarkers and
			// showSelectedCar read it too.
			data.putInt("position", i);
			LatLng point = new LatLng(car.getLat(), car.getLng());
			// 添加覆盖物
			String state = car.getState();
			if (state.equals("0")) {
				markers.add((Marker) baiduMap
						.addOverlay(new MarkerOptions().position(point)
								.icon(stoppedIcon).zIndex(16)
								.draggable(false).extraInfo(data)
								.anchor(0.5f, 0.0f)));
			} else if (state.equals("1")) {
				markers.add((Marker) baiduMap
						.addOverlay(new MarkerOptions().position(point)
								.icon(runningIcon).zIndex(16)
								.draggable(false).extraInfo(data)
								.anchor(0.5f, 0.0f)));
			}
			String name = car.getChehao();
			if (TextUtils.isEmpty(name))
				name = car.getImei();

			// Every car gets a label at its marker's point, with text size 15 sp converted to
			// pixels.
			Text text = (Text) baiduMap.addOverlay(new TextOptions().position(
					point).text(name).bgColor(Color.WHITE)
					.fontColor(Color.BLACK)
					.fontSize(CommonUtils.spToPx(15f, context))
					.align(4, 16));
			textOverlays.add(text);
		}
		// Closes the dialog opened in initPopView.
		progressDialog.dismiss();
	}

	/* 设置覆盖物是否显示 */
	public void refreshMarkers() {
		// This walks markers and uses each marker's position into cars and textOverlays. With the
		// focus filter on, a car is hidden only when its focus value is exactly "False".
		for (int i = 0; i < markers.size(); i++) {
			Marker marker = markers.get(i);
			int position = marker.getExtraInfo().getInt("position");
			if (CarActivity.focusFilter) {
				if (cars.get(position).getIsFocus().equals("False")) {
					marker.setVisible(false);
					textOverlays.get(position).setVisible(false);
				} else {
					marker.setVisible(true);
					textOverlays.get(position).setVisible(true);
				}
			} else {
				marker.setVisible(true);
				textOverlays.get(position).setVisible(true);
			}
		}
		// Closed because the car it showed may now be hidden.
		baiduMap.hideInfoWindow();
	}

	/* 显示当前选中车辆的信息 */
	public void showSelectedCar() {
		// pageIndex is a car's index; its marker is the one with that position extra.
		for (Marker marker : markers)
			if (marker.getExtraInfo().getInt("position") == CarActivity.pageIndex)
				showCarInfo(marker);
	}

	// ---------intent跳转----------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_iv_focus:
			// Only forwards the request; the local focus value and icon change in setFocus.
			if (car.getIsFocus().equals(focusStates[0])) {// 取消关注车
				CarActivity.instance.focusCar(car, "0");
			} else {// 关注车
				CarActivity.instance.focusCar(car, "1");
			}
			break;
		case R.id.pop_toLocus:// 用户轨迹活动
			Intent intent = new Intent();
			intent.setClass(context,
					LocusActivity.class);
			// The whole list goes as one extra together with the selected index, the car and the
			// current user.
			intent.putExtra("carList", (Serializable) cars);
			intent.putExtra("position", CarActivity.pageIndex);
			intent.putExtra("car", car);
			intent.putExtra("curUser", user);
			startActivity(intent);
			break;
		case R.id.pop_linear_phone:// 打电话
			// ACTION_DIAL opens the dialer with the number filled in; nothing is sent when the
			// phone text is empty.
			if (!TextUtils.isEmpty(phoneView.getText())) {
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phoneView.getText()));
				startActivity(phoneIntent);
			}
			break;
		default:
			break;
		}
	}

	// ---------fragment 实现类 和 初始化----------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// 传入需要显示的数据集
		Bundle data = getArguments();
		if (data != null) {
			// Both the key and a non-null value are required; otherwise cars keeps its empty
			// initial list.
			if (data.containsKey("carList")
					&& data.getSerializable("carList") != null) {
				cars = (List<CarBean.Car>) data.getSerializable("carList");
			}
			if (data.containsKey("curUser")
					&& data.getSerializable("curUser") != null) {
				user = (LocalUser) data.getSerializable("curUser");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_car_map, null);
		// 初始化信息窗口
		initPopView();
		// 初始化地图
		initMap(v);// 地图
		// Must follow initPopView, whose progress dialog it dismisses.
		addCarOverlays();// 车辆位置覆盖物
		return v;
	}

	/* 定位回调方法 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// map view 销毁后不在处理新接收的位置
		if (location == null || mapView == null || !isFirstLoc) {
			return;
		}
		// Later fixes return early above, so the user can move the map without being pulled back.
		isFirstLoc = false;
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(ll).zoom(8.0f);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
		// 显示定位图标
		baiduMap.addOverlay(new MarkerOptions()
				.icon(locationIcon).position(ll).draggable(false));
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView must receive the fragment's resume and pause calls.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		// A lookup still pending is dropped, so no window opens on the closed map.
		if (geoCoder != null)
			geoCoder.destroy();
		handler.removeCallbacksAndMessages(null);
		stoppedIcon.recycle();
		runningIcon.recycle();
		locationIcon.recycle();
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		// Clearing mapView makes any later location callback return early.
		mapView = null;
		super.onDestroy();
	}

	// ---------地图单击事件-----------
	@Override
	public void onMapClick(LatLng pt) {
		// A tap on empty map closes any open info window.
		baiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves POI taps unhandled here.
		return false;
	}

	// ---------覆盖物单击事件-----------
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only car markers carry extra info; the own-location marker is skipped.
		if (marker.getExtraInfo() != null) {
			showCarInfo(marker);
		}
		// Returning false leaves the tap unconsumed.
		return false;
	}
}
