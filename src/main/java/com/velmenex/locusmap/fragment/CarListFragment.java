/*
 * Shows a paged, searchable list of cars passed in through fragment arguments, filling each
 * missing location by reverse geocoding before that car is listed. A load starts in resetLoad or
 * appendPage, which raise a target count in steps of ten. showNextCar then walks allCars from
 * currentIndex, adding a car at once when it already has a location and otherwise sending it to
 * the geocoder, whose result re-enters through handler message 0 to continue the walk. Refresh and
 * load-more callbacks post their work back to the handler after one second. loadedCars,
 * plateNumbers and imeis grow in step so search can match by index, and search text or the focus
 * filter swaps the main list for a second list.
 */
package com.velmenex.locusmap.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.velmenex.locusmap.R;
import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.adapter.CarAdapter;
import com.velmenex.locusmap.bean.CarBean;
import com.velmenex.locusmap.bean.LocalUser;
import com.velmenex.locusmap.decoration.DividerItemDecoration;
import com.velmenex.locusmap.manager.AnimRFLinearLayoutManager;
import com.velmenex.locusmap.utils.CommonUtils;
import com.velmenex.locusmap.utils.Logger;
import com.velmenex.locusmap.view.AnimRFRecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CarListFragment extends BaseFragment
        implements CarAdapter.CarActionListener, AnimRFRecyclerView.LoadDataListener {

    private final String tag = "----" + getClass().getSimpleName();

    /**
     * Receives page counts from refreshPages without a null check, so it must be set before any
     * load finishes.
     */
    private PageCountListener pageListener;
    private CarAdapter carAdapter, searchAdapter;

    private Context context;
    AnimRFRecyclerView listView;
    RecyclerView changeRecyclerView;

    private GeoCoder geoCoder;

    /**
     * Search mode labels: afterTextChanged chooses its match by comparing the shown label with
     * entry 0 or entry 1.
     */
    String[] deviceTypes;
    /**
     * Entry checked when the selector dialog opens; each choice overwrites it.
     */
    private int deviceTypeIndex = 1;

    int textColor, bottomColor;

    private LocalUser user;

    private String[] focusStates;

    /**
     * Exclusive end index in allCars for the current walk; it grows by ten per page, capped at the
     * list size.
     */
    private int loadedCount;

    private List<CarBean.Car> allCars = new ArrayList<>();
    /**
     * Filled in allCars order from index zero, so a car's index here equals its index in allCars.
     */
    private List<CarBean.Car> loadedCars = new ArrayList<>();
    /**
     * Search matches; null means the search text is empty, and updateFocus uses that to choose
     * which list to rebuild.
     */
    private List<CarBean.Car> filteredCars;
    /**
     * Backing list of searchAdapter, cleared and refilled with the focused cars of loadedCars.
     */
    private List<CarBean.Car> focusedCars = new ArrayList<>();

    /**
     * Kept parallel to loadedCars: each appended car adds one entry here and one in imeis, so
     * index i in either list names loadedCars.get(i).
     */
    private List<String> plateNumbers = new ArrayList<>();
    private List<String> imeis = new ArrayList<>();

    /**
     * Index in allCars of the car being loaded; it moves on only after that car is added.
     */
    private int currentIndex ;
    private CarBean.Car currentCar;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("carList")) {
                if (bundle.getSerializable("carList") != null) {
                    // These positions let updateFocus and search results refer back to allCars by
                    // index.
                    allCars = (List<CarBean.Car>) bundle.getSerializable("carList");
                    for (int i = 0; i < allCars.size(); i++) {
                        allCars.get(i).setPosition(i);
                    }
                }
            }
            if (bundle.containsKey("curUser")){
                if (bundle.getSerializable("curUser") != null) {
                    user = (LocalUser) bundle.getSerializable("curUser");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_car_list, container, false);
        // Resources load first because initViews reads the colors and labels, and resetLoad needs
        // the views built.
        initResources();
        initViews(mainView);
        resetLoad();
        return mainView;
    }

    private void initViews(View v) {
        listView = (AnimRFRecyclerView) findView(v, R.id.mRecyclerView);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation(), true));
        listView.setHasFixedSize(true);

        listView.setColor(bottomColor, textColor);
        carAdapter = new CarAdapter(context, loadedCars, user);
        listView.setAdapter(carAdapter);
        listView.setLoadDataListener(this);
        listView.setRefresh(true);
        carAdapter.setListener(this);

        final TextView tvDeviceType = (TextView) v.findViewById(R.id.tv_device_type);
        v.findViewById(R.id.car_linear_device_type).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // deviceTypeIndex preselects the entry; a pick only changes the label, and
                        // the next text change uses it.
                        builder.setSingleChoiceItems(deviceTypes, deviceTypeIndex,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        deviceTypeIndex = which;
                                        tvDeviceType.setText(deviceTypes[which]);
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                });

        changeRecyclerView = (RecyclerView) findView(v, R.id.change_recycleView);//搜索结果动态返回
        changeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        changeRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation(), true));
        changeRecyclerView.setHasFixedSize(true);
        // Shares the focusedCars instance, which refreshList refills before handing it to this
        // adapter.
        searchAdapter = new CarAdapter(context, focusedCars, user);
        searchAdapter.setListener(this);
        changeRecyclerView.setAdapter(searchAdapter);

        EditText etSearch = (EditText) v.findViewById(R.id.car_search);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String no = s.toString();
                if (TextUtils.isEmpty(no)) {
                    // Clearing the text drops the search and lets refreshList show either the
                    // focus-filtered list or the full list.
                    filteredCars = null;
                    refreshList();
                } else {
                    changeRecyclerView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    filteredCars = new ArrayList<>();
                    String deviceType = tvDeviceType.getText().toString();
                    // Matching is by substring against the parallel lists; for example, text 12
                    // matches an IMEI containing 8612345 and yields the loadedCars entry at the
                    // same index. A label equal to neither entry leaves the result empty.
                    if (deviceType.equals(deviceTypes[0])) {
                        //IMEI号码筛选
                        for (int i = 0; i < imeis.size(); i++) {
                            String imei = imeis.get(i);
                            if (imei.contains(no)) {
                                CarBean.Car car = loadedCars.get(i);
                                // Since loadedCars is a prefix of allCars, i is also the allCars
                                // index, matching the position set in onCreate.
                                car.setPosition(i);
                                filteredCars.add(car);
                            }
                        }

                    } else if (deviceType.equals(deviceTypes[1])) {
                        //车牌号码筛选
                        for (int i = 0; i < plateNumbers.size(); i++) {
                            String plateNumber = plateNumbers.get(i);
                            if (plateNumber.contains(no)) {
                                CarBean.Car car = loadedCars.get(i);
                                car.setPosition(i);
                                filteredCars.add(car);
                            }
                        }
                    }
                    searchAdapter.setCars(filteredCars);
                }
            }
        });

    }

    /**
     * The geocoder is created once per load and reused. Every result, failures included, returns
     * through handler message 0, so the load loop resumes on the handler's thread.
     */
    private void reverseGeocode(LatLng sourceLatLng) {
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                    if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // A failed or null result sends a null address, so the handler lists the car
                    // without a location and the walk still continues.
                    String address = null;
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        address = result.getAddress();
                        Logger.log("----", "address-->" + address);
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = address;
                    handler.sendMessage(msg);
                }
            };
            geoCoder.setOnGetGeoCodeResultListener(listener);
        }
        // One point per call; the walk waits for this callback before moving to the next car.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(sourceLatLng));
    }

    private void initResources() {
        deviceTypes = context.getResources().getStringArray(R.array.device_type);
        focusStates = getResources().getStringArray(R.array.focus_state);
        textColor = ContextCompat.getColor(context, R.color.color_T5);
        bottomColor = ContextCompat.getColor(context, R.color.car_bottom_option);
    }

    /**
     * Starts a load from scratch: drops any pending lookup, empties the shown lists and walks the
     * first page of up to ten cars.
     */
    private void resetLoad(){
        // A lookup still pending from the earlier load would write its address to a car of this one.
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        // Also drops a result already queued but not yet handled, so it cannot be applied to the
        // first car of the new walk.
        handler.removeMessages(0);

        focusedCars.clear();
        loadedCars.clear();
        plateNumbers.clear();
        imeis.clear();

        currentIndex = 0;
        // First page target, for example 10 for 23 cars and 7 for 7 cars.
        loadedCount = allCars.size() > 10 ? 10 : allCars.size();
        if (allCars != null && allCars.size() != 0) {
            currentCar = allCars.get(currentIndex);
            showNextCar();
        }
    }

    /**
     加载新的页面
     */
    private void appendPage() {
        // Everything is already shown: after one second the pages are reported, load-more ends and
        // a toast is shown, with no walk.
        if (loadedCars.size()== allCars.size()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPages();
                    listView.loadMoreComplete();
                    CommonUtils.showToast(context, "没有更多数据");
                }
            }, 1000);
        } else {
            // Raises the target by ten, capped at the list size: with 23 cars it goes 10, 20, then
            // 23. The walk resumes at currentIndex, which equals the previous target.
            loadedCount = loadedCount + 10 <= allCars.size()? loadedCount + 10 : allCars.size();
            currentCar = allCars.get(currentIndex);
            showNextCar();
        }
    }

    /**
     * Adds currentCar and recurses to the next while currentIndex stays below loadedCount. A car
     * without a location hands control to reverseGeocode, and the walk continues in handleMessage.
     */
    private void showNextCar(){
        if (TextUtils.isEmpty(currentCar.getLocation())){
            reverseGeocode(new LatLng(currentCar.getLat(), currentCar.getLng()));
        }else {
            loadedCars.add(currentCar);
            plateNumbers.add(currentCar.getChehao());
            imeis.add(currentCar.getImei());

            currentIndex++;
            if (currentIndex < loadedCount) {
                currentCar = allCars.get(currentIndex);
                showNextCar();
            }else{
                // Target reached with no lookup pending: the adapter is notified and both the
                // refresh and load-more states end.
                refreshPages();
                listView.refreshComplete();
                listView.loadMoreComplete();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The thread only schedules resetLoad on the handler a second later; the walk itself runs
        // on the handler's thread.
        new Thread(new LoadTask(true)).start();
    }

    /**
     * Defers either a reload (refresh true) or the next page (false) by one second through the
     * handler.
     */
    class LoadTask implements Runnable{
        boolean refresh;

        public LoadTask(boolean isRefresh){
            refresh = isRefresh;
        }

        @Override
        public void run() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refresh){
                        resetLoad();
                    } else {
                        appendPage();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the fragment;
     * geocoder results and LoadTask posts all arrive here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A result that arrives after the target is reached only closes the load.
                    if (currentIndex < loadedCount) {
                        if (msg.obj != null) {
                            String address = msg.obj.toString();
                            // The car takes the address before it is added; a null address leaves
                            // its location unchanged.
                            currentCar.setLocation(address);
                        }
                        loadedCars.add(currentCar);
                        plateNumbers.add(currentCar.getChehao());
                        imeis.add(currentCar.getImei());

                        currentIndex++;
                        if (currentIndex < loadedCount){
                            currentCar = allCars.get(currentIndex);
                            showNextCar();
                        }else{
                            refreshPages();
                            listView.refreshComplete();
                            listView.loadMoreComplete();
                            // After a walk that used the geocoder, the visible list is rebuilt so
                            // the focus filter applies to the new cars.
                            refreshList();
                        }

                    } else {
                        refreshPages();
                        listView.refreshComplete();
                        listView.loadMoreComplete();
                        refreshList();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public void setPageListener(PageCountListener listener) {
        pageListener = listener;
    }

    public interface PageCountListener {
        void onPageCount(int pageCount);
    }

    /**
     * Marks the car at CarActivity.pageIndex in allCars, then rebuilds the list in use: search
     * results if text is present, otherwise the focused list or the full list, depending on
     * CarActivity.focusFilter.
     */
    public void updateFocus(boolean isFocus) {
        //更新全部车辆的关注状态
        final int index = CarActivity.pageIndex;
        if (allCars == null || allCars.size() == 0) {
            return;
        }
        if (isFocus) {
            // focusStates[0] marks a focused car and focusStates[1] an unfocused one. loadedCars
            // holds the same objects as allCars, so this also changes a loaded row.
            allCars.get(index).setIsFocus(focusStates[0]);
        } else {
            allCars.get(index).setIsFocus(focusStates[1]);
        }

        // With no search text, the list that is shown depends on the focus filter.
        if (filteredCars == null) {
            if (CarActivity.focusFilter) {
                focusedCars.clear();
                for (CarBean.Car car : loadedCars) {
                    if (car.getIsFocus().equals(focusStates[0])) {
                        focusedCars.add(car);
                    }
                }
                // A new adapter is built over the refilled focusedCars and set on the second list.
                searchAdapter = new CarAdapter(context, focusedCars, user);
                searchAdapter.setListener(this);
                changeRecyclerView.setAdapter(searchAdapter);
            } else {
                carAdapter = new CarAdapter(context, loadedCars, user);
                carAdapter.setListener(this);
                listView.setAdapter(carAdapter);
            }
        } else {
            // Matches by the position assigned during search, which is the allCars index, and sets
            // the same mark on that entry.
            for (CarBean.Car car : filteredCars) {
                if (car.getPosition() == CarActivity.pageIndex) {
                    if (isFocus) {
                        car.setIsFocus(focusStates[0]);
                    } else {
                        car.setIsFocus(focusStates[1]);
                    }
                }
            }
            searchAdapter = new CarAdapter(context, filteredCars, user);
            searchAdapter.setListener(this);
            changeRecyclerView.setAdapter(searchAdapter);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the geocoder of the last load, if one was created.
        if (geoCoder != null)
            geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    public void onLoadMore(){
        new Thread(new LoadTask(false)).start();
    }

    /**
     * Notifies the main list's adapter and reports the pages shown. For example, all 23 of 23
     * loaded gives 23/10+1 = 3, all 20 of 20 gives 2, and 20 of 23 loaded gives 2.
     */
    public void refreshPages() {
        listView.getAdapter().notifyDataSetChanged();

        if (loadedCars.size() == allCars.size()){
            if (allCars.size() % 10 == 0){
                pageListener.onPageCount(loadedCars.size() / 10);
            } else{
                pageListener.onPageCount(loadedCars.size() / 10 + 1);
            }
        } else{
            pageListener.onPageCount(loadedCars.size() / 10);
        }
    }

    /**
     * Does nothing before the views exist. Otherwise it shows the focused subset of loadedCars on
     * the second list when CarActivity.focusFilter is set, or a fresh adapter over loadedCars on
     * the main list when it is not.
     */
    public void refreshList(){
        if (changeRecyclerView != null){
            if (CarActivity.focusFilter) {
                focusedCars.clear();
                for (CarBean.Car car : loadedCars) {
                    if (car.getIsFocus().equals(focusStates[0])) {
                        focusedCars.add(car);
                    }
                }
                searchAdapter.setCars(focusedCars);
                changeRecyclerView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                carAdapter = new CarAdapter(context, loadedCars, user);
                carAdapter.setListener(this);
                listView.setAdapter(carAdapter);
                changeRecyclerView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }
}
