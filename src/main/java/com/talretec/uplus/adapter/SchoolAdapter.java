/*
 * Lists school names from maps keyed by "name". The row whose name equals the selected school is
 * drawn in red and shows its marker icon. getView ignores convertView and inflates the row layout
 * each time, so no row keeps another row's highlight.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talretec.uplus.R;

import java.util.List;
import java.util.Map;

public class SchoolAdapter  extends SimpleAdapter {

    
    private List<? extends Map<String, ?>> mData;
    private int mResource;
    private Context mContext;
    private String mSchool;
    
    public SchoolAdapter(Context context,
            List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to, String _school) {
    	super(context, data, resource, from ,to);
    	mContext = context;
        mResource = resource;
        mData = data;
        mSchool = _school;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(mResource, null);

        TextView text = (TextView)view.findViewById(R.id.tv_school);
        ImageView img = (ImageView)view.findViewById(R.id.ic_school);
        
        text.setText(mData.get(position).get("name").toString());
        
        // The match uses exact string equality, and a null selected school highlights nothing;
        // every entry's "name" value must be non-null, or toString throws.
        if((mSchool != null && mData.get(position).get("name").toString().equals(mSchool))){
        	text.setTextColor(Color.RED);
        	img.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
