/*
 * Shows the settings as a list with one text row per FSSettingItems and reports a tapped item to
 * the listener, which decides what happens. The list is kept as passed in, so changes to it show
 * only after the owner notifies the adapter.
 */
package com.meldalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldalio.meldalio.R;
import com.meldalio.fragments.FSSettingsFragment.OnListFragmentInteractionListener;
import com.meldalio.model.FSSettingItems;

import java.util.List;

/**
 * Adapter of the settings list: one text row per item; a tap goes to the listener.
 */
public class MySettingsRecyclerViewAdapter extends RecyclerView.Adapter<MySettingsRecyclerViewAdapter.ViewHolder> {

    private final List<FSSettingItems> mValues;
    private final OnListFragmentInteractionListener mListener;

    public MySettingsRecyclerViewAdapter(List<FSSettingItems> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_settings, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder records the item it shows and the click listener reads it at tap time, so a
        // recycled row reports its current item.
        holder.mItem = mValues.get(position);
        holder.mContentView.setText(holder.mItem.getContent());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap is ignored.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        /**
         * Replaced on every bind; null until the first bind.
         */
        public FSSettingItems mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = view.findViewById(R.id.setting_content);
        }
    }
}
