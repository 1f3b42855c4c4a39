/*
 * Fills rows of the results_row layout from call records, in one of two shapes chosen by the
 * display type in Config. Grouped by date, a row shows the call date string, the call count in
 * green and no picture. Grouped by contact, it shows the contact's name and photo from the
 * AppContext number-to-contact map, with the number in white. In both shapes the duration field
 * shows a formatted duration, exact or rounded per Config, or the call count for missed calls.
 * Rows are recycled through a ViewHolder in each view's tag, so each shape resets the visual
 * properties the other one changes.
 */
package com.rm.ui.listAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rm.AppContext;
import com.rm.R;
import com.rm.constants.CallType;
import com.rm.constants.DisplayTypeEnum;
import com.rm.entity.CallDurationVO;
import com.rm.util.DateUtil;
import com.rm.util.StringUtil;
import com.rm.vo.ContactUIBean;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {

    private List<CallDurationVO> list = new ArrayList<CallDurationVO>();
    private LayoutInflater mInflater;
    /**
     * Defaults to exact durations and grouping by contact.
     */
    private Config config = new Config(false);
    public SearchResultListAdapter(Context context, List<CallDurationVO> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Delegates list and inflater setup to the two-argument constructor; a null config leaves the
     * default in place.
     */
    public SearchResultListAdapter(Context context, List<CallDurationVO> list, SearchResultListAdapter.Config config)
    {
        this(context,list);
        setConfig(config);
    }

    public void setConfig(SearchResultListAdapter.Config config) {
        if(config != null)
        {
            this.config = config;
        }
    }

    public int getCount() {return list.size();}

    public Object getItem(int position) {return list.get(position);}

    public long getItemId(int position) {return position;}

    /**
     * Replaces the reference rather than copying it, then asks the view to rebind every visible
     * row.
     */
    public void setAndRefreshList(List<CallDurationVO> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Child views are looked up once per inflated row and cached in the tag for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.results_row, null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtPhoneNo = (TextView) convertView.findViewById(R.id.txtPhoneNo);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
            holder.imgViewContact = (ImageView) convertView.findViewById(R.id.imgContactRW);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (config.displayType)
        {
            case GRP_BY_DATE: {
                // Green marks the count in this mode; the contact branch sets white back, because
                // a recycled row keeps its last text color.
                holder.txtPhoneNo.setTextColor(Color.GREEN);
                holder.txtName.setText(list.get(position).getCallDateStr());
                holder.txtPhoneNo.setText(list.get(position).getCallCounter() + "");
                holder.imgViewContact.setVisibility(View.GONE);
                // A missed call has no duration here, so the duration field is hidden. Other rows
                // restore it, because a recycled row may still have it hidden.
                if (CallType.MISSED == list.get(position).getCall_type()) {
                    holder.txtDuration.setVisibility(View.GONE);
                } else {
                    holder.txtDuration.setVisibility(View.VISIBLE);
                }
            }
            break;
            case GRP_BY_CONTACT: {
                // A number missing from the contact map, or a contact with an empty name, gets the
                // blank string and the default picture. Here the record's name is left unchanged.
                String phoneNum = list.get(position).getPhno();
                ContactUIBean bean = AppContext.getPhoneNoContactMap().get(phoneNum);
                holder.imgViewContact.setVisibility(View.VISIBLE);
                if (bean != null) {
                    if (StringUtil.isNullOrEmpty(bean.getContactName()))
                    {
                        holder.txtName.setText(R.string.general_blank);
                    }
                    else
                    {
                        holder.txtName.setText(bean.getContactName());
                    }
                    if(bean.getContactPhoto() != null)
                    {
                        holder.imgViewContact.setImageBitmap(bean.getContactPhoto());
                    }
                    else
                    {
                        holder.imgViewContact.setImageResource(R.drawable.ic_contact_picture);
                    }
                } else {
                    holder.imgViewContact.setImageResource(R.drawable.ic_contact_picture);
                    holder.txtName.setText(R.string.general_blank);
                }
                // Made visible again in case this row was last used for a missed call under date
                // grouping.
                holder.txtDuration.setVisibility(View.VISIBLE);
                holder.txtPhoneNo.setTextColor(Color.WHITE);
                holder.txtPhoneNo.setText(list.get(position).getPhno());
            }
            break;
        }

        if (CallType.MISSED != list.get(position).getCall_type())
        {
            long duration = list.get(position).getCallDuration();
            // With showRounded set, getRoundedCallDuration replaces the exact value before the
            // same colon formatting.
            if(config.showRounded)
            {
                duration = list.get(position).getRoundedCallDuration();
            }
            holder.txtDuration.setText(DateUtil.getFormattedDuration(duration, DateUtil.DURATION_FORMAT_COLON));
        }
        else
        {
            // The raw counter is shown, so a counter of 0 appears as "0". Under date grouping this
            // field is hidden for missed calls anyway.
            holder.txtDuration.setText("" + list.get(position).getCallCounter());
        }
        return convertView;
    }

    /**
     * Both constructors require showRounded; displayType falls back to grouping by contact when it
     * is not given.
     */
    public static class Config
    {
        private boolean showRounded;
        private DisplayTypeEnum displayType = DisplayTypeEnum.GRP_BY_CONTACT;

        public Config(boolean showRounded)
        {
            this.showRounded = showRounded;
        }

        public Config(boolean showRounded, DisplayTypeEnum displayType)
        {
            this.showRounded = showRounded;
            this.displayType = displayType;
        }
    }

    static class ViewHolder {
        TextView txtDuration;
        TextView txtName;
        TextView txtPhoneNo;
        ImageView imgViewContact;
    }
}
