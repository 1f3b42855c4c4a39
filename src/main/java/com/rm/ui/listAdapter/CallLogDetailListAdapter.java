/*
 * Binds a list of call records to rows of the details_row layout. getView reuses recycled rows
 * through a ViewHolder kept in the view tag, then fills each row according to the display type in
 * Config. Grouping by contact hides the name, number and picture. Grouping by date looks each
 * number up in the AppContext phone-number-to-contact map to show a name and picture. Every row
 * shows the last call date, plus either a formatted duration or, for missed calls, a call count.
 */
package com.rm.ui.listAdapter;

import android.content.Context;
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

public class CallLogDetailListAdapter extends BaseAdapter {
    /**
     * The constructor and setAndRefreshList assign this reference directly, so the adapter reads
     * the caller's list object rather than a copy.
     */
    private List<CallDurationVO> list = new ArrayList<CallDurationVO>();
    private LayoutInflater mInflater;
    /**
     * Defaults to grouping by contact until setConfig supplies another display type.
     */
    private Config config = new Config();

    public CallLogDetailListAdapter(Context context, List<CallDurationVO> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setConfig(CallLogDetailListAdapter.Config config) {
        this.config = config;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Item ids are plain positions, so an id follows the slot and not the record if the list
        // is reordered.
        return position;
    }

    public void setAndRefreshList(List<CallDurationVO> list) {
        this.list = list;
        // Tells the attached list view to query the count again and rebind its visible rows.
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The row is inflated only when no recycled view is offered, and its child views are
        // cached in the tag, so scrolling avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.details_row, null);
            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDateDR);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txtDurationDR);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtPhoneNo = (TextView) convertView.findViewById(R.id.txtPhoneNo);
            holder.imgViewContact = (ImageView) convertView.findViewById(R.id.imgContactRW);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CallDurationVO cdVo = list.get(position);

        // Each case sets visibility itself, so a recycled row is reset correctly even if the
        // display type has changed since it was built.
        switch (config.displayType) {
            case GRP_BY_CONTACT: {
                holder.txtName.setVisibility(View.GONE);
                holder.txtPhoneNo.setVisibility(View.GONE);
                holder.imgViewContact.setVisibility(View.GONE);
            }
            break;
            case GRP_BY_DATE: {
                holder.txtName.setVisibility(View.VISIBLE);
                holder.txtPhoneNo.setVisibility(View.VISIBLE);
                holder.imgViewContact.setVisibility(View.VISIBLE);
                String phoneNum = list.get(position).getPhno();

                // The lookup is keyed by the raw number string. With no match or an empty contact
                // name, the name field is blanked and the number is written back as the record's
                // name, so drawing a row also changes its item.
                ContactUIBean bean = AppContext.getPhoneNoContactMap().get(phoneNum);
                if (bean != null) {
                    if (StringUtil.isNullOrEmpty(bean.getContactName())) {
                        holder.txtName.setText(R.string.general_blank);
                        list.get(position).setName(phoneNum);
                    } else {
                        holder.txtName.setText(bean.getContactName());
                        list.get(position).setName(bean.getContactName());
                    }
                    if (bean.getContactPhoto() != null) {
                        holder.imgViewContact.setImageBitmap(bean.getContactPhoto());
                    } else {
                        holder.imgViewContact.setImageResource(R.drawable.ic_contact_picture);
                    }
                } else {
                    holder.imgViewContact.setImageResource(R.drawable.ic_contact_picture);
                    holder.txtName.setText(R.string.general_blank);
                    list.get(position).setName(phoneNum);
                }
                holder.txtPhoneNo.setText(list.get(position).getPhno());
            }
            break;
        }

        // Non-missed calls show the duration in colon format. Missed calls show a count instead,
        // where a counter of 0 is shown as "1" and a counter of 3 as "3".
        if (CallType.MISSED != list.get(position).getCall_type()) {
            holder.txtDuration.setText(DateUtil.getFormattedDuration(list.get(position).getCallDuration(), DateUtil.DURATION_FORMAT_COLON));
        } else {
            int counter = list.get(position).getCallCounter();
            holder.txtDuration.setText((counter == 0) ? "1" : "" + counter);
        }
        holder.txtDate.setText(DateUtil.getFormattedDateStr(cdVo.getLastCallDate(), DateUtil.DATE_FORMAT_SLASH));
        return convertView;
    }

    /**
     * The no-argument form keeps grouping by contact.
     */
    public static class Config {
        private DisplayTypeEnum displayType = DisplayTypeEnum.GRP_BY_CONTACT;

        public Config() {

        }

        public Config(DisplayTypeEnum displayType) {
            this.displayType = displayType;
        }
    }

    static class ViewHolder {
        TextView txtDate;
        TextView txtDuration;
        TextView txtName;
        TextView txtPhoneNo;
        ImageView imgViewContact;
    }
}
