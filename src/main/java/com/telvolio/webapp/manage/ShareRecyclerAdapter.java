/*
 * Binds a list of PlatformBean entries to grid cells inflated from share_item. Each cell shows the
 * entry's icon and name, and a tap hands that entry's SHARE_MEDIA to the ShareManage given at
 * construction. The adapter keeps the caller's list itself, not a copy.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.webapp.modes.PlatformBean;

import java.util.List;

/**
 * Grid of share platforms in the share panel; a tap shares to the platform.
 */
public class ShareRecyclerAdapter extends RecyclerView.Adapter<ShareRecyclerAdapter.ViewHolder> {

    private final Context context;
    /**
     * The item count and every bind read this list directly, so adapter positions map one to one
     * to its indices.
     */
    private final List<PlatformBean> datas;
    private final ShareManage shareManage;

    public ShareRecyclerAdapter(Context context, List<PlatformBean> datas, ShareManage shareManage) {
        this.context = context;
        this.datas = datas;
        this.shareManage = shareManage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.telvolio.kisxmyb.R.layout.share_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bean is final so the listener made below captures the entry for this position. A
        // recycled holder gets a new listener on each bind, so a tap never shares to a platform
        // from an earlier position.
        final PlatformBean bean = datas.get(position);
        holder.icon.setImageResource(bean.getIcon());
        holder.name.setText(bean.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareManage.share(bean.getMedia());
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the icon and name views once per inflated cell, so binds reuse them instead of
     * searching the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(com.telvolio.kisxmyb.R.id.ivShareIcon);
            name = (TextView) itemView.findViewById(com.telvolio.kisxmyb.R.id.tvShareName);
        }
    }
}
