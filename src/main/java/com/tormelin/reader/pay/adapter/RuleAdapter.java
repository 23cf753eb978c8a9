package com.tormelin.reader.pay.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.pay.Response_1030;

import java.util.ArrayList;
import java.util.List;

/**
 * Recharge rules: title and content per row.
 */
public class RuleAdapter extends RecyclerView.Adapter<PayRowHolder> {
    private List<Response_1030.Response_1030_Rule> rules = new ArrayList<>();

    public RuleAdapter(Context context) {
    }

    public void setData(List<Response_1030.Response_1030_Rule> list) {
        rules = list == null ? new ArrayList<Response_1030.Response_1030_Rule>() : list;
        notifyDataSetChanged();
    }

    public void setDataArray(List<Response_1030.Response_1030_Rule> list) {
        setData(list);
    }

    @Override
    public PayRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(PayRowHolder holder, int position) {
        Response_1030.Response_1030_Rule rule = rules.get(position);
        holder.bind(rule.Title, rule.Content, null, false);
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }
}
