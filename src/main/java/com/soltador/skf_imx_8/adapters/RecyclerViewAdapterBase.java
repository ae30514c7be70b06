/*
 * Base list adapter that keeps its rows in items and wraps each row view from onCreateItemView in
 * a ViewWrapper holder; subclasses supply the view and the binding.
 */
package com.soltador.skf_imx_8.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapterBase<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {

    protected List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        // setItems accepts null, so a null list reports zero rows instead of failing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>(onCreateItemView(parent, viewType));
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public T getItem(final int position) {
        return items.get(position);
    }
}
