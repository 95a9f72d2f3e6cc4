/*
 * Generic RecyclerView adapter base that keeps the item list and sends whole-row clicks to one
 * listener. Subclasses create and bind holders, and every list change triggers a full refresh.
 */
package com.zenrevex.order_goods;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, DATA> extends RecyclerView.Adapter<VH> {
  /**
   * setData replaces this by reference, so the caller's list becomes the adapter's storage and
   * getData returns that same list.
   */
  private List<DATA> mData = new ArrayList<>();
  OnItemClickListener mOnItemClickListener;

  public void setData(List<DATA> data) {
    mData = data;
    notifyDataSetChanged();
  }

  public void addData(DATA data) {
    mData.add(data);
    notifyDataSetChanged();
  }

  public void clear() {
    mData.clear();
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
    super.onBindViewHolder(holder, position, payloads);
    holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.itemView, position));
  }


  @Override
  public int getItemCount() {
    return mData.size();
  }

  public DATA getItem(int position) {
    return mData.get(position);
  }

  public List<DATA> getData() {
    return mData;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }
}
