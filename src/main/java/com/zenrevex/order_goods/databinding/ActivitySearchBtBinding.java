/*
 * View binding for the activity_search_bt layout, which exposes only its ConstraintLayout root and
 * no child views.
 */
package com.zenrevex.order_goods.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenrevex.order_goods.R;

import java.util.Objects;

public final class ActivitySearchBtBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivitySearchBtBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is unattached and the view is added to parent only when asked; attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_search_bt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBtBinding bind(@NonNull View rootView) {
    // No child lookups are needed, so the only check is that rootView is not null; a null throws a
    // NullPointerException with the message "rootView".
    Objects.requireNonNull(rootView, "rootView");
    // A root that is not a ConstraintLayout throws ClassCastException here.
    return new ActivitySearchBtBinding((ConstraintLayout) rootView);
  }
}
