/*
 * Binds a list of cars to RecyclerView rows that show plate number, device number, time, location,
 * speed, run state, location type and a focus icon. Taps on the title and the focus icon write the
 * static CarActivity.pageIndex and call methods on the static CarActivity.instance, so a
 * CarActivity must exist whenever these rows are tapped. The trajectory button starts
 * LocusActivity with the whole list, the tapped position, the car and the user. setCars swaps in a
 * new list and redraws all rows.
 */
package com.velmenex.locusmap.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmenex.locusmap.R;
import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.activity.LocusActivity;
import com.velmenex.locusmap.bean.CarBean;
import com.velmenex.locusmap.bean.LocalUser;
import com.velmenex.locusmap.utils.Logger;

import java.io.Serializable;
import java.util.List;

public class CarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private List<CarBean.Car> cars;
  private LocalUser user;
  /**
   * Label arrays are read from resources once in the constructor; entries 0 and 1 are shown for
   * the codes "0" and "1".
   */
  private final String[] locationTypes;

  private final String[] runStates;
  private String[] focusStates;


  private CarActionListener listener;


  public interface CarActionListener {
  }

  public CarAdapter(Context context, List<CarBean.Car> cars, LocalUser user) {
    this.context = context;
    this.cars = cars;
    this.user = user;
    locationTypes = context.getResources().getStringArray(R.array.location_type);
    runStates = context.getResources().getStringArray(R.array.run_state);
    focusStates = context.getResources().getStringArray(R.array.focus_state);
  }

  @Override
  public int getItemCount() {
    // A null list gives zero rows instead of failing.
    return cars == null ? 0 : cars.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_list_car, parent, false);
    return new CarViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof CarViewHolder) {
      CarViewHolder viewHolder = (CarViewHolder) holder;
      final CarBean.Car car = cars.get(position);
      String chehao = car.getChehao();
      // A null or empty plate number shows the label followed by fixed marker text in place of a
      // number.
      if (TextUtils.isEmpty(chehao)) {
        viewHolder.title.setText(context.getString(R.string.num_car) + "：未绑定");
      } else {
        viewHolder.title.setText(context.getString(R.string.num_car) + "：" + chehao);
      }
      viewHolder.title.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Stores the car's own position value, not the adapter position, in the shared static
          // field, then asks the activity to show its map tab.
          CarActivity.pageIndex = car.getPosition();
          CarActivity.instance.showMapTab(true);
        }
      });
      viewHolder.imei.setText(context.getString(R.string.num_device) + "：" + car.getImei());
      viewHolder.time.setText(context.getString(R.string.time) + car.getCurrentLocationTime());
      viewHolder.address.setText(context.getString(R.string.location) + car.getLocation());
      viewHolder.speed.setText(context.getString(R.string.speed) + car.getSpeed() + "\t" + context.getString(R
        .string.speed_unit));
      String state = car.getState();
      // Codes other than "0" and "1" leave the state text as it was.
      if (state.equals("0")) {
        viewHolder.state.setText(runStates[0]);
      } else if (state.equals("1")) {
        viewHolder.state.setText(runStates[1]);
      }
      String locationType = car.getLocationType();
      if (locationType.equals("0")) {
        viewHolder.locationType.setText(context.getString(R.string.location_type) + locationTypes[0]);
      } else if (locationType.equals("1")) {
        viewHolder.locationType.setText(context.getString(R.string.location_type) + locationTypes[1]);
      }

      Logger.log("----", "onBindViewHolder: " + car.toString());
      // A car counts as focused when its isFocus value equals the first entry of the focus_state
      // array; that value selects the icon.
      if (car.getIsFocus().equals(focusStates[0])) {
        viewHolder.focusIcon.setImageResource(R.mipmap.icon_focus_ok);
      } else {
        viewHolder.focusIcon.setImageResource(R.mipmap.icon_focus_no);
      }
      viewHolder.focusIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CarActivity.pageIndex = car.getPosition();
          Logger.log("----", "onClick: " + car.toString());
          // Sends the opposite of the current state: a car whose isFocus matches focusStates[0] is
          // sent "0", any other car is sent "1".
          if (car.getIsFocus().equals(focusStates[0])) {
            CarActivity.instance.focusCar(car, "0");
          } else {
            CarActivity.instance.focusCar(car, "1");
          }
        }
      });

      viewHolder.toLocusButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //传递数据，跳转轨迹回放
          CarBean.Car car = cars.get(position);
          Intent intent = new Intent();
          intent.setClass(context, LocusActivity.class);
          // The list travels as a Serializable extra, so the list object behind cars must be
          // serializable at runtime.
          intent.putExtra("carList", (Serializable) cars);
          intent.putExtra("position", position);
          intent.putExtra("car", car);
          intent.putExtra("curUser", user);
          context.startActivity(intent);
        }
      });
    }
  }

  /**
   * Looks up each row's views once, so binding only sets text, images and click handlers.
   */
  static class CarViewHolder extends RecyclerView.ViewHolder {
    View itemParent;
    TextView title;
    TextView imei;
    TextView time;
    TextView address;
    TextView speed;
    TextView state;
    TextView locationType;
    TextView toLocusButton;
    ImageView focusIcon;

    public CarViewHolder(View itemView) {
      super(itemView);
      itemParent = itemView.findViewById(R.id.item_parent);
      title = (TextView) itemView.findViewById(R.id.pop_title);
      address = (TextView) itemView.findViewById(R.id.pop_device_address);
      time = (TextView) itemView.findViewById(R.id.pop_device_time);
      toLocusButton = (TextView) itemView.findViewById(R.id.pop_toLocus);
      speed = (TextView) itemView.findViewById(R.id.pop_device_speed);
      state = (TextView) itemView.findViewById(R.id.pop_device_state);
      locationType = (TextView) itemView.findViewById(R.id.pop_device_location_type);
      imei = (TextView) itemView.findViewById(R.id.pop_device_imei);
      focusIcon = (ImageView) itemView.findViewById(R.id.iv_focus);
    }
  }

  public void setListener(CarActionListener listener) {
    this.listener = listener;
  }

  /**
   * Replaces the whole list and redraws every row; passing null shows an empty list.
   */
  public void setCars(List<CarBean.Car> cars) {
    this.cars = cars;
    notifyDataSetChanged();
  }
}
