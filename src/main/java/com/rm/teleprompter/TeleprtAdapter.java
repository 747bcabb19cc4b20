/*
 * Adapts a list of ProtModel records to list rows that show title and description, reusing
 * inflated rows through a ViewHolder kept in each row's tag. Each row's edit button carries its
 * row position as a tag, and a click on it is routed through this adapter to the registered
 * InnerItemOnclickListener as itemClick(position). setData must be called before the list asks for
 * the count, and the listener must be set before any edit button is clicked.
 */
package com.rm.teleprompter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rm.teleprompter.db.ProtModel;

import java.util.List;

public class TeleprtAdapter extends BaseAdapter implements View.OnClickListener {

    private List<ProtModel> models;

    private LayoutInflater inflater;

    public TeleprtAdapter(Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up once the list view
     * refreshes.
     */
    public void setData(List<ProtModel> list) {
        models = list;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public ProtModel getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item, null);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title);
            viewHolder.descriptionTv = (TextView) convertView.findViewById(R.id.description);
            viewHolder.editBtn = (ImageButton) convertView.findViewById(R.id.edit_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Tag and listener are set again on every bind because a recycled row may have held a
        // different position before.
        viewHolder.editBtn.setOnClickListener(this);
        viewHolder.editBtn.setTag(position);
        viewHolder.titleTv.setText(getItem(position).title);
        viewHolder.descriptionTv.setText(getItem(position).description);
        return convertView;
    }

    private InnerItemOnclickListener mListener;

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position stored by getView and passes it on.
        mListener.itemClick((int) v.getTag());
    }

    public static final class ViewHolder {
        TextView titleTv;
        TextView descriptionTv;
        ImageButton editBtn;
    }

    interface InnerItemOnclickListener {
        void itemClick(int position);
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }
}
