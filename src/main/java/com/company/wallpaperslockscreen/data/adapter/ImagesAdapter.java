/*
 * Binds a list of Images to a RecyclerView of image_item tiles, each of which is itself a
 * SimpleDraweeView. Fresco loads the URI that Helper builds for each named image. The caller's
 * list is kept by reference, as in the category adapter.
 */
package com.company.wallpaperslockscreen.data.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.data.viewmodel.Images;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Square tiles showing each image's thumbnail; a padding item (no name) stays an empty tile.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {
    private final List<Images> _data;

    public ImagesAdapter(List<Images> data) {
        _data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Images image = _data.get(position);
        // A null URI also clears whatever a recycled holder showed before, so a padding tile never
        // keeps an earlier picture.
        holder.image.setImageURI(TextUtils.isEmpty(image.Name) ? null : Helper.GetImageUri(image));
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;

        ViewHolder(View view) {
            super(view);
            // The layout's root is the drawee itself, so this cast throws ClassCastException if
            // image_item is given another root view.
            image = (SimpleDraweeView) view;
        }
    }
}
