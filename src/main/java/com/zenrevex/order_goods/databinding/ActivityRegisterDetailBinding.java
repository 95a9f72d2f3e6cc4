/*
 * View binding for the activity_register_detail layout: a ConstraintLayout root holding a com.amap
 * MapView, 12 TextViews, 3 LinearLayouts, 2 RelativeLayouts, 2 ImageViews and one plain View.
 * inflate builds the tree and passes it to bind, which looks up all 21 child views in a fixed
 * order. It builds the binding only if every lookup succeeds. The first missing id stops the
 * search and is reported by resource name in a NullPointerException.
 */
package com.zenrevex.order_goods.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.MapView;
import com.zenrevex.order_goods.R;

public final class ActivityRegisterDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout addressView;

  @NonNull
  public final LinearLayout detailView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivRefresh;

  /**
   * lineview is typed as plain View, so a widget of any class with that id is accepted.
   */
  @NonNull
  public final View lineview;

  /**
   * The binding only stores the MapView reference; nothing here forwards activity lifecycle calls
   * to it.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final LinearLayout registerView;

  @NonNull
  public final RelativeLayout titleView;

  /**
   * Every text view here is required, as are all other views; this binding has no optional views,
   * so each id must exist in every variant of the layout.
   */
  @NonNull
  public final TextView tvAdmit;

  @NonNull
  public final TextView tvCLocation;

  @NonNull
  public final TextView tvCLocationName;

  @NonNull
  public final TextView tvCurrentAddress;

  @NonNull
  public final TextView tvDistanceWarning;

  @NonNull
  public final TextView tvLocationWarning;

  @NonNull
  public final TextView tvMoreInfo;

  @NonNull
  public final TextView tvRLocation;

  @NonNull
  public final TextView tvRLocationName;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimeName;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout warningView;

  /**
   * Private: instances come only from bind, so every field holds a view that was found and is
   * non-null.
   */
  private ActivityRegisterDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout addressView, @NonNull LinearLayout detailView,
      @NonNull ImageView ivBack, @NonNull ImageView ivRefresh, @NonNull View lineview,
      @NonNull MapView mapView, @NonNull LinearLayout registerView,
      @NonNull RelativeLayout titleView, @NonNull TextView tvAdmit, @NonNull TextView tvCLocation,
      @NonNull TextView tvCLocationName, @NonNull TextView tvCurrentAddress,
      @NonNull TextView tvDistanceWarning, @NonNull TextView tvLocationWarning,
      @NonNull TextView tvMoreInfo, @NonNull TextView tvRLocation, @NonNull TextView tvRLocationName,
      @NonNull TextView tvTime, @NonNull TextView tvTimeName, @NonNull TextView tvTitle,
      @NonNull LinearLayout warningView) {
    this.rootView = rootView;
    this.addressView = addressView;
    this.detailView = detailView;
    this.ivBack = ivBack;
    this.ivRefresh = ivRefresh;
    this.lineview = lineview;
    this.mapView = mapView;
    this.registerView = registerView;
    this.titleView = titleView;
    this.tvAdmit = tvAdmit;
    this.tvCLocation = tvCLocation;
    this.tvCLocationName = tvCLocationName;
    this.tvCurrentAddress = tvCurrentAddress;
    this.tvDistanceWarning = tvDistanceWarning;
    this.tvLocationWarning = tvLocationWarning;
    this.tvMoreInfo = tvMoreInfo;
    this.tvRLocation = tvRLocation;
    this.tvRLocationName = tvRLocationName;
    this.tvTime = tvTime;
    this.tvTimeName = tvTimeName;
    this.tvTitle = tvTitle;
    this.warningView = warningView;
  }

  /**
   * Returns the view that was passed to bind, already cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent applies the root tag's layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is unattached and the view is added to parent afterwards only when asked;
    // attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_register_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Each step sets id before its lookup, so when a break leaves the block, id names exactly
      // the view that was not found.
      id = R.id.addressView;
      // findViewById searches the whole subtree under rootView; a view with this id but of another
      // class throws ClassCastException at the assignment instead of reaching the break.
      RelativeLayout addressView = rootView.findViewById(id);
      if (addressView == null) {
        break missingId;
      }

      // The lookup order only matters when several ids are missing: the first one in this sequence
      // is the one reported.
      id = R.id.detailView;
      LinearLayout detailView = rootView.findViewById(id);
      if (detailView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      ImageView ivRefresh = rootView.findViewById(id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.lineview;
      View lineview = rootView.findViewById(id);
      if (lineview == null) {
        break missingId;
      }

      // mapView must be the com.amap MapView class; an id bound to another widget type fails with
      // ClassCastException, as above.
      id = R.id.mapView;
      MapView mapView = rootView.findViewById(id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.registerView;
      LinearLayout registerView = rootView.findViewById(id);
      if (registerView == null) {
        break missingId;
      }

      id = R.id.titleView;
      RelativeLayout titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_admit;
      TextView tvAdmit = rootView.findViewById(id);
      if (tvAdmit == null) {
        break missingId;
      }

      id = R.id.tv_c_location;
      TextView tvCLocation = rootView.findViewById(id);
      if (tvCLocation == null) {
        break missingId;
      }

      id = R.id.tv_c_location_name;
      TextView tvCLocationName = rootView.findViewById(id);
      if (tvCLocationName == null) {
        break missingId;
      }

      id = R.id.tv_current_address;
      TextView tvCurrentAddress = rootView.findViewById(id);
      if (tvCurrentAddress == null) {
        break missingId;
      }

      id = R.id.tv_distance_warning;
      TextView tvDistanceWarning = rootView.findViewById(id);
      if (tvDistanceWarning == null) {
        break missingId;
      }

      id = R.id.tv_location_warning;
      TextView tvLocationWarning = rootView.findViewById(id);
      if (tvLocationWarning == null) {
        break missingId;
      }

      id = R.id.tv_more_info;
      TextView tvMoreInfo = rootView.findViewById(id);
      if (tvMoreInfo == null) {
        break missingId;
      }

      id = R.id.tv_r_location;
      TextView tvRLocation = rootView.findViewById(id);
      if (tvRLocation == null) {
        break missingId;
      }

      id = R.id.tv_r_location_name;
      TextView tvRLocationName = rootView.findViewById(id);
      if (tvRLocationName == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_time_name;
      TextView tvTimeName = rootView.findViewById(id);
      if (tvTimeName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all 21 views were found.
      id = R.id.warningView;
      LinearLayout warningView = rootView.findViewById(id);
      if (warningView == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout here, so binding a root of another type throws
      // ClassCastException after all lookups have succeeded.
      return new ActivityRegisterDetailBinding((ConstraintLayout) rootView, addressView, detailView,
          ivBack, ivRefresh, lineview, mapView, registerView, titleView, tvAdmit, tvCLocation,
          tvCLocationName, tvCurrentAddress, tvDistanceWarning, tvLocationWarning, tvMoreInfo,
          tvRLocation, tvRLocationName, tvTime, tvTimeName, tvTitle, warningView);
    }
    // getResourceName turns the failed id into its full resource name, so for a missing
    // warningView the message ends in id/warningView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
