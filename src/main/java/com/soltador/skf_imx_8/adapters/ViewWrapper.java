package com.soltador.skf_imx_8.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that only wraps a row view, so adapters can build rows as plain views.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    private V view;

    public ViewWrapper(V itemView) {
        super(itemView);
        view = itemView;
    }

    public V getView() {
        return view;
    }
}
