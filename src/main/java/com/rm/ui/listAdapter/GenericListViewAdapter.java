/*
 * Shows GenericDisplayBean items as rows of the row_generic_display layout, each with a title,
 * additional info text and an image resource. A Config of two flags decides whether the image and
 * the info line are hidden. It is read when a row is inflated and again when the image is bound.
 * Lists arrive through a constructor, through setList, which refills in place without redrawing,
 * or through setAndRefreshList, which swaps the reference and redraws.
 */
package com.rm.ui.listAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rm.R;
import com.rm.vo.GenericDisplayBean;

import java.util.ArrayList;
import java.util.List;

public class GenericListViewAdapter extends BaseAdapter {
    private List<GenericDisplayBean> list = new ArrayList<GenericDisplayBean>();
    private LayoutInflater mInflater;
    private Activity activity = null;
    /**
     * Both flags start false, so the image and info line are shown unless a Config says otherwise.
     */
    private Config config = new Config(false, false);
    public GenericListViewAdapter(Activity c) {
        activity = c;
        // Without a list argument, the adapter starts from its own empty list.
        this.mInflater = LayoutInflater.from(c.getApplicationContext());
    }

    public GenericListViewAdapter(Activity activity, List<GenericDisplayBean> list) {
        this.list = list;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity.getApplicationContext());
    }

    public GenericListViewAdapter(Config config, Activity activity, List<GenericDisplayBean> list) {
        this.list = list;
        this.activity = activity;

        // setConfig ignores null, so passing a null config here keeps the default flags.
        this.setConfig(config);
        this.mInflater = LayoutInflater.from(activity.getApplicationContext());
    }



    public void setList(List<GenericDisplayBean> newlist) {
        // If null is passed, a new empty list replaces the current one. Otherwise the current list
        // object is cleared and refilled, so a list passed to the constructor is changed in place;
        // the list already held is kept as it is. Neither path notifies the view.
        if (newlist == null) {list = new ArrayList<GenericDisplayBean>();} else if (newlist != this.list) {this.list.clear();this.list.addAll(newlist);}
    }

    public void setAndRefreshList(List<GenericDisplayBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
    public void setConfig(Config config)
    {
        if(config != null)
        {
            this.config = config;
        }
    }

    public int getCount() {return list.size();}

    public Object getItem(int position) {return list.get(position);}

    public long getItemId(int position) {return position;}

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_generic_display, null);
            holder = new ViewHolder();
            holder.lblDisplayText = (TextView) convertView.findViewById(R.id.lblDisplayNameRGD);
            holder.lblAddInfo = (TextView) convertView.findViewById(R.id.lblAddInfoRGD);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgViewRGD);
            // The hide flags are applied only to newly inflated rows. Recycled rows keep the
            // visibility they were built with, so a Config change reaches only rows inflated after
            // it.
            if(config.hideImage)
            {
                // INVISIBLE keeps the image's space in the layout, while the info label below uses
                // GONE and gives up its space.
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            if(config.hideAddInfo)
            {
                holder.lblAddInfo.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.lblDisplayText.setText(list.get(position).getTitle());
        holder.lblAddInfo.setText(list.get(position).getAdditionalInfo());
        // When the image is hidden, no resource is bound, so getReourceId is not read for those
        // rows.
        if(!config.hideImage)
        {
            holder.imageView.setImageResource(list.get(position).getReourceId());
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView lblDisplayText;
        TextView lblAddInfo;
        ImageView imageView;
    }

    public static class Config
    {
        boolean hideImage;
        boolean hideAddInfo;
        public Config(boolean hideImage, boolean hideAddInfo)
        {
            this.hideImage = hideImage;
            this.hideAddInfo = hideAddInfo;
        }
    }
}
