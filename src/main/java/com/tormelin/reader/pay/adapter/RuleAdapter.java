/*
 * ListView adapter that reuses the pay row layout to show each rule's title and content, with the
 * tip view always hidden. setData and setDataArray do the same thing.
 */
package com.tormelin.reader.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.beandata.pay.Response_1030;

import java.util.ArrayList;
import java.util.List;

/**
 * Recharge rules for the expanded rule list: title and content per row.
 */
public class RuleAdapter extends BaseAdapter {
    private final Context context;
    private List<Response_1030.Response_1030_Rule> rules = new ArrayList<>();

    public RuleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Response_1030.Response_1030_Rule> list) {
        // Keeps the caller's list by reference; null becomes an empty list, so getCount returns 0.
        rules = list == null ? new ArrayList<Response_1030.Response_1030_Rule>() : list;
        notifyDataSetChanged();
    }

    public void setDataArray(List<Response_1030.Response_1030_Rule> list) {
        setData(list);
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a rule when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every view it shows is set again below, so no text
        // from an earlier rule survives.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.pay_row_item, parent, false);
        Response_1030.Response_1030_Rule rule = rules.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(rule.Title);
        ((TextView) view.findViewById(R.id.sub_title)).setText(rule.Content);
        view.findViewById(R.id.tip).setVisibility(View.GONE);
        return view;
    }
}
