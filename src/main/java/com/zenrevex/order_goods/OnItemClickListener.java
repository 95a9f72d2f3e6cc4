/*
 * Callback for a tapped adapter row, given its view and position.
 */
package com.zenrevex.order_goods;

import android.view.View;

public interface OnItemClickListener {

  void onItemClick(View view, int position);

}
