/*
 * RecyclerView adapter for the photos grid. Each cell's root view is the ImageView itself. On
 * bind, Glide loads that position's URL with a cross-fade and caches both the source and the
 * resized image on disk, so scrolling back reuses them.
 */
package com.drarera.app.tce.cartrouteapp.other;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarera.app.tce.cartrouteapp.R;

import java.util.List;

/**
 * Cells of the photos grid, each loading its picture from its URL.
 */
public class ImageListView extends RecyclerView.Adapter<ImageListView.ViewHolder> {

    Context context;
    List<ImageUpload> images;

    public ImageListView(Context context, List<ImageUpload> images) {
        this.context = context;
        // The caller's list is kept by reference; changes to it appear only after the adapter is
        // notified.
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the layout's root element to be an ImageView.
        return new ViewHolder((ImageView) LayoutInflater.from(context).inflate(R.layout.imagelist_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(images.get(position).getDownload_url()).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
