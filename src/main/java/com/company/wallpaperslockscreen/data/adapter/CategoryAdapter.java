/*
 * Binds a category list to a RecyclerView, inflating category_item for each row and writing only
 * the category's name into it. The adapter holds the caller's list itself, not a copy, so later
 * changes to that list show only once the caller notifies the adapter.
 */
package com.company.wallpaperslockscreen.data.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.data.viewmodel.Category;

import java.util.List;

/**
 * One row per category, in the order of the given list, which the adapter keeps.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private final List<Category> _data;

    public CategoryAdapter(List<Category> data) {
        _data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txtName.setText(_data.get(position).Name);
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;

        ViewHolder(View view) {
            super(view);
            // The label is looked up once per holder, so binding a recycled row doesn't search the
            // view tree again.
            txtName = view.findViewById(R.id.txtName);
        }
    }
}
