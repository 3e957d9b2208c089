/*
 * Vehicle screen that loads the user's car list once on creation, converts each position from GPS
 * to Baidu coordinates, and passes the list to a map fragment and a list fragment that share one
 * container. The network callback parses the reply and posts message 0 to the handler, which sets
 * both fragments' arguments, shows the map and closes the progress dialog. If the user dismisses
 * that dialog first, the callback drops the result. Focus requests for a single car come back as
 * message 2 and update both fragments. A popup sets the public static focusFilter flag and asks
 * both fragments to refresh.
 */
package com.velmenex.locusmap.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmenex.locusmap.R;
import com.velmenex.locusmap.bean.CarBean;
import com.velmenex.locusmap.bean.LocalUser;
import com.velmenex.locusmap.fragment.CarListFragment;
import com.velmenex.locusmap.fragment.CarMapFragment;
import com.velmenex.locusmap.utils.ApiConstants;
import com.velmenex.locusmap.utils.CommonUtils;
import com.velmenex.locusmap.utils.CoordinateUtils;
import com.velmenex.locusmap.utils.HttpManager2;
import com.velmenex.locusmap.utils.Logger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Used as the prefix of log lines and passed to HttpManager2 as the request tag.
     */
    private final String tag= "----"+ CarActivity.class.getSimpleName();
    private Context context=this;
    public static int pageIndex;
    TextView listTextView,mapTextView;
    ImageView listIcon, mapIcon;
    private CarListFragment listFragment;
    private CarMapFragment mapFragment;
    TextView focusTextView;
    PopupWindow focusPopup;
    /**
     * Set to the current activity in initViews so other classes can reach it statically.
     */
    public static CarActivity instance;
    private ProgressDialog progressDialog;
    /**
     * Reset to false before the car list loads and set to true by the dialog's dismiss listener;
     * once it is true, the load callback ignores the reply.
     */
    private boolean dialogDismissed;
    /**
     * Strings from R.array.focus_state; entry 0 is compared with the selected car's isFocus value
     * when a focus reply arrives.
     */
    private String[] focusStates;
    /**
     * True after the focus item in the popup is picked and false after the all item is picked;
     * both fragments are refreshed right after it changes.
     */
    public static boolean focusFilter=false;
    /**
     * Car passed to the latest focusCar call; case 2 reads it to choose which focus state to show.
     */
    private CarBean.Car selectedCar;
    private LocalUser currentUser;
    /**
     * Number of pages of 10 cars, computed in loadCarList and used as the denominator of the list
     * tab text.
     */
    private int pageCount;
    /**
     * Created when the activity is constructed, so it runs on the main thread; network callbacks
     * post here before they touch views or fragments.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String obj;
            switch (msg.what) {
                // Case 0 follows a successful list parse. Both fragments get the same bundle
                // before either is added, because arguments must be in place before a fragment
                // attaches. The list fragment is only added later, by showListTab.
                case 0:
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("carList", (Serializable) carList);
                    bundle.putSerializable("curUser",currentUser);
                    mapFragment.setArguments(bundle);
                    listFragment.setArguments(bundle);
                    switchFragment(mapFragment);
                    // Shows page 0 of pageCount until the list fragment reports a page.
                    updatePageText(0);
                    progressDialog.dismiss();
                    break;
                // Case 1 carries an error text. Text equal to R.string.dataNo shows the dataNo1
                // text and closes the screen; any other non-null text is shown as it is.
                case 1:
                    progressDialog.dismiss();
                    if (msg.obj != null) {
                        if (context.getString(R.string.dataNo).equals(msg.obj.toString())){
                            CommonUtils.showToast(context,context.getString(R.string.dataNo1));
                            finish();
                        }else{
                            if (msg.obj.toString()!=null){
                                CommonUtils.showToast(context,msg.obj.toString());
                            }
                        }

                    }
                    break;
                // Case 2 is posted by focusCar for both success and error. The body is parsed as
                // JSON and its message field is shown.
                case 2:
                    progressDialog.dismiss();
                    obj = msg.obj.toString();
                    // A body that is not JSON, or that has no message field, only prints the stack
                    // trace and leaves the focus display unchanged.
                    try {
                        JSONObject jsonObject = new JSONObject(obj);
                        CommonUtils.showToast(context,jsonObject.getString("message"));
                        // If the car's isFocus equals focusStates[0], both fragments show it as
                        // not focused; otherwise they show it as focused. The car's own isFocus
                        // field is not changed here.
                        if (selectedCar.getIsFocus().equals(focusStates[0])){
                            mapFragment.setFocus(false);
                            listFragment.updateFocus(false);

                        }else{
                            mapFragment.setFocus(true);
                            listFragment.updateFocus(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    /**
     * The popup is built on the first tap and shown under the anchor; later taps toggle it. Each
     * item sets focusFilter, refreshes both fragments, relabels the button and closes the popup.
     */
    private void showFocusPopup(View view) {
        if (focusPopup==null){
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_focus, null);
            TextView focusTv = (TextView) popView.findViewById(R.id.pop_tv_focus);
            focusTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    focusFilter=true;
                    mapFragment.refreshMarkers();
                    listFragment.refreshList();
                    focusTextView.setText("关注");
                    focusPopup.dismiss();
                }
            });
            TextView allTv = (TextView) popView.findViewById(R.id.pop_tv_all);
            allTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    focusFilter=false;
                    mapFragment.refreshMarkers();
                    listFragment.refreshList();
                    focusTextView.setText("全部");
                    focusPopup.dismiss();
                }
            });
            focusPopup = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            // A background drawable is set so the focusable popup closes on an outside touch or
            // the back key.
            focusPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            focusPopup.showAsDropDown(view);

        }else{
            if (focusPopup.isShowing()) {
                focusPopup.dismiss();
            }else{
                focusPopup.showAsDropDown(view);
            }
        }

    }

    /**
     * The first call for a fragment adds it to the container without hiding the other one, and the
     * newer fragment draws above it. Later calls hide the other fragment and show this one by
     * naming the two fields directly.
     */
    private void switchFragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();


        FragmentTransaction transaction = manager.beginTransaction();

        if (fragment.isAdded()){
            if (fragment instanceof CarListFragment){
                transaction.hide(mapFragment);
                transaction.show(listFragment);
            }else if (fragment instanceof CarMapFragment){
                transaction.hide(listFragment);
                transaction.show(mapFragment);
            }
        }else{
            transaction.add(R.id.car_fg_container,fragment);
        }

        transaction.commit();

    }
    /**
     * The value is shown as the current page over pageCount: with 5 pages, a report of 3 reads
     * 查看列表3/5. The list fragment's onPageCount value ends up here as the numerator.
     */
    private void updatePageText(int i) {
        listTextView.setText("查看列表"+i+"/"+pageCount);

    }

    /**
     * Must run before loadCarList, because it creates the dialog, both fragments and the view
     * references that the handler uses.
     */
    private void initViews(){
        instance=this;
        focusStates = getResources().getStringArray(R.array.focus_state);
        // The logged-in user that LoginActivity passes under curUser; the handler forwards it to
        // both fragments in their bundle.
        currentUser   = (LocalUser)getIntent().getSerializableExtra("curUser");
        listTextView=findView(R.id.car_tv_list);
        mapTextView=findView(R.id.car_tv_map);
        listIcon=findView(R.id.car_imgv_list);
        mapIcon=findView(R.id.car_imgv_map);
        focusTextView=findView(R.id.tv_focus);
        findView(R.id.car_relative_list).setOnClickListener(this);
        findView(R.id.car_relative_map).setOnClickListener(this);
        focusTextView.setOnClickListener(this);
        progressDialog = CommonUtils.createProgressDialog(this);
        //对话框关闭后不再处理返回的数据
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismissed = true;
            }
        });
        listFragment=new CarListFragment();
        mapFragment=new CarMapFragment();
        listFragment.setPageListener(new CarListFragment.PageCountListener() {
            @Override
            public void onPageCount(int pageCount) {
                updatePageText(pageCount);
            }
        }) ;

    }

    /**
     * Shows the dialog and requests the car GPS list. On a usable reply it converts the positions,
     * computes the page count and posts message 0.
     */
    private void loadCarList() {
        dialogDismissed = false;
        progressDialog.show();
        HttpManager2.getInstance().request(context, handler, ApiConstants.CAR_GPS_URL,null,tag,new HttpManager2.ResultCallback(){
            @Override
            public void onSuccess(String json, String tag) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply with no data key, or with data that is empty, "null" or "[]",
                    // returns without posting anything. So does a reply that is not JSON.
                    if (jsonObject.has("data")){
                    String jsonStr = jsonObject.getString("data");
                    if (TextUtils.isEmpty(jsonStr) || jsonStr.equals("null")) {
                        return;
                    }else if (jsonStr.equals("[]")){
                        return;
                    }
                    }else{
                        return;
                    }

                } catch (JSONException e) {
                    Logger.log(CarActivity.this.tag, "onResponse: " + e.toString());
                    e.printStackTrace();
                    return;
                }
                // Skipped when the user dismissed the dialog after the request started.
                if (!dialogDismissed) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<CarBean>(){}.getType();
                    // Gson parses the whole reply a second time into CarBean, and its data list
                    // replaces carList.
                    CarBean carBean = gson.fromJson(json, listType);
                    carList=carBean.getData();


                    for (CarBean.Car car : carList) {
                        // Each car's coordinates are rewritten in place, so both fragments receive
                        // positions already in the Baidu system.
                        LatLng l= CoordinateUtils.convertGpsToBaidu(new LatLng(car.getLat(), car.getLng()));
                        car.setLat(l.latitude);
                        car.setLng(l.longitude);
                    }
                    //每页10条
                    if (carList.size()%10==0){
                        pageCount= carList.size() /10;
                    }else{
                        pageCount= carList.size() /10 + 1;
                    }


                    // Posted rather than handled here, so the fragment and dialog work runs on the
                    // handler's main thread.
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(String error) {}
        });

    }
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime = 0L;
    private final int exitIntervalMillis = 2 * 1000;
    private List<CarBean.Car> carList=new ArrayList<>();
    /**
     * Highlights the list tab, dims the map tab and switches to the list fragment, which is added
     * on the first call.
     */
    private void showListTab(){
        listTextView.setTextColor(getResources().getColor(R.color.car_bottom_option));
        mapTextView.setTextColor(Color.BLACK);
        listIcon.setImageResource(R.mipmap.icon_list_down);
        mapIcon.setImageResource(R.mipmap.icon_earth_up);
        switchFragment(listFragment);

    }


    /**
     * Sends a GpsFocus request with the car's IMEI and the requested state, and remembers the car
     * for the reply. Success and error both post message 2, so an error text also goes through the
     * JSON parse.
     */
    public void focusCar(CarBean.Car car, String focusState) {
        selectedCar=car;
        Map<String,String> params = new HashMap<>();
        params.put("type","GpsFocus");
        params.put("imei",car.getImei());
        params.put("operating",focusState);
        for (String s : params.keySet()) {
            Logger.log(tag,"key= "+s+" and value= "+params.get(s));
        }
        progressDialog.show();
        HttpManager2.getInstance().request(context, handler, ApiConstants.ADD_DATA_URL_2, params, tag, new HttpManager2.ResultCallback() {
            @Override
            public void onSuccess(String obj, String tag) {
                Message msg=handler.obtainMessage();
                msg.obj=obj;
                msg.what=2;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg=handler.obtainMessage();
                msg.obj=obj;
                msg.what=2;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * When isFocusResume is true, the map fragment is also asked to show its selected car after
     * the switch.
     */
    public void showMapTab(boolean isFocusResume){
        listTextView.setTextColor(Color.BLACK);
        mapTextView.setTextColor(ContextCompat.getColor(this,R.color.car_bottom_option));
        listIcon.setImageResource(R.mipmap.icon_list_up);
        mapIcon.setImageResource(R.mipmap.icon_earth_down);
        switchFragment(mapFragment);
        if (isFocusResume){


            mapFragment.showSelectedCar();

        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits. For example, presses at 10.0 s and 11.5 s finish
        // the screen, while presses at 10.0 s and 12.5 s each show the hint and store the new
        // time.
        if((System.currentTimeMillis() - lastBackPressTime)
                > exitIntervalMillis) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(CarActivity.this, "再按一次返回键退出程序",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Pending handler messages are removed, so a late load or focus reply cannot touch the
            // fragments or dialog of a finished screen.
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_relative_list:
                showListTab();

                break;
            case R.id.car_relative_map:
                showMapTab(false);

                break;
            case R.id.tv_focus:
                showFocusPopup(focusTextView);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must create the
        // dialog and fragments before loadCarList shows the dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        initViews();
        loadCarList();
    }

}
