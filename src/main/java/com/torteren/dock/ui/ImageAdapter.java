package com.torteren.dock.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torteren.dock.R;
import com.torteren.dock.model.Launcher;

import java.util.List;

/**
 * The editors' gallery adapter. It reads the very list the editor changes, so notifyDataSetChanged
 * after an edit is enough to show it.
 */
public class ImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<Launcher> launchers;

    public ImageAdapter(Context context, List<Launcher> launchers) {
        this.context = context;
        this.launchers = launchers;
    }

    @Override
    public int getCount() {
        return launchers.size();
    }

    @Override
    public Object getItem(int position) {
        return launchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.image, parent, false);
        }
        ImageView image = (ImageView) view.findViewById(R.id.gallery_image);
        image.setImageBitmap(launchers.get(position).getIconBitmap());
        return view;
    }
}
