/*
 * Holds one inflated item view and caches its child views by id, so findViewById runs once for
 * each id found. The helper is stored as the view's tag, which lets get recover it when the list
 * recycles the view and update its position.
 */
package com.telvolio.webapp.adapterhelper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View holder for QuickAdapter: keeps the item view and caches its child views by id.
 */
public class BaseAdapterHelper {

    /**
     * Child views by id; an id with no view stores null, so that lookup repeats on each call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    /**
     * Package-private so get can update it when the view is reused for another row.
     */
    int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the view back to this helper for get to recover.
        convertView.setTag(this);
    }

    /**
     * Returns the helper of a recycled view, or inflates a new item view when there is none.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        }
        // Expects a recycled view made by this class with the same layout; QuickAdapter uses one
        // layout, so this holds there.
        BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
        helper.position = position;
        return helper;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast; asking for the wrong view type fails with ClassCastException where the
        // caller assigns it.
        return (V) view;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        // An id that is not a TextView throws ClassCastException here.
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public View getView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }
}
