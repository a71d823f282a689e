/*
 * Shows a dialog listing the installed activities that can open a web link, and launches the
 * chosen one with a URL set beforehand. onCreate queries the package manager once and keeps the
 * result in data. The inner adapter reads data, pm and mInflater when it builds and binds rows, so
 * all three must be set before the view is created. Tapping a row records its position in
 * mSelectedPosition. OK builds a view intent for that activity and the stored URL; Cancel or a
 * successful launch closes the dialog.
 */
package com.telvolio.webapp.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.utils.L;

import java.util.List;

public class BrowserListDialog extends DialogFragment implements View.OnClickListener {
    private PackageManager pm;
    private RecyclerView mBrowerList;
    private LinearLayoutManager mLayoutManager;
    private BrowserAdapter mAdapter;
    /**
     * Query results in the order the package manager returned them; row positions index into this
     * list, both when rows are bound and when OK picks the target.
     */
    private List<ResolveInfo> data;
    private LayoutInflater mInflater;
    /**
     * Adapter position of the selected row; NO_POSITION means nothing is picked yet, and OK then
     * only shows a toast.
     */
    private int mSelectedPosition=RecyclerView.NO_POSITION;
    private Button mCancel;
    private Button mOk;
    private String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 removes the title bar and keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE,0);
        pm = getContext().getPackageManager();
        // The list is read once, when the fragment is created, so a browser installed while the
        // dialog is open does not appear until the fragment is created again.
        data = getInstalledBrowser();
        mInflater = LayoutInflater.from(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser_list_layout,container,false);
        mBrowerList = (RecyclerView) view.findViewById(R.id.rvBrowerList);
        mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,false);
        mAdapter = new BrowserAdapter();
        mBrowerList.setLayoutManager(mLayoutManager);
        mBrowerList.setAdapter(mAdapter);

        mCancel = (Button) view.findViewById(R.id.btnCancel);
        mOk = (Button) view.findViewById(R.id.btnOk);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        return view;
    }

    /**
     * Asks for each activity that accepts a browsable ACTION_VIEW of a bare http URI, the usual
     * way web browsers declare themselves. The list can be empty; the dialog then shows no rows,
     * and OK only shows the toast.
     */
    private List<ResolveInfo> getInstalledBrowser() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://"));
        return pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
    }

    /**
     * Must be called before the user presses OK. A null or empty URL makes OK show the toast and
     * keep the dialog open, the same as when no row is picked.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnOk:
                // Returning here skips dismiss() below, so the user can still pick a row or
                // cancel.
                if (mSelectedPosition == RecyclerView.NO_POSITION || TextUtils.isEmpty(url)){
                    Toast.makeText(getContext(),"请选择浏览器",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // The view intent goes to the activity the query matched, which may not be the
                // package's launcher activity.
                String pkg = data.get(mSelectedPosition).activityInfo.packageName;
                String actClass = data.get(mSelectedPosition).activityInfo.name;
                L.d(actClass);
                intent.setClassName(pkg, actClass);
                getContext().startActivity(intent);
                break;
        }
        // Reached by Cancel and after a launch.
        dismiss();
    }

    class BrowserHodler extends RecyclerView.ViewHolder{
        ImageView appIcon;
        TextView appName;

        public BrowserHodler(View itemView) {
            super(itemView);

            appIcon = (ImageView) itemView.findViewById(R.id.ivAppIcon);
            appName = (TextView) itemView.findViewById(R.id.tvAppName);
        }
    }

    class BrowserAdapter extends RecyclerView.Adapter<BrowserHodler>{

        @Override
        public BrowserHodler onCreateViewHolder(ViewGroup parent, int viewType) {

            return new BrowserHodler(mInflater.inflate(R.layout.browser_list_item,
                    parent,false));
        }

        @Override
        public void onBindViewHolder(final BrowserHodler holder, int position) {
            Drawable drawable = data.get(position).activityInfo.loadIcon(pm);
            holder.appIcon.setImageDrawable(drawable);
            L.e(data.get(position).activityInfo.packageName);
            holder.appName.setText(pm.getApplicationLabel(
                    data.get(position).activityInfo.applicationInfo).toString());
            // A recycled row shows the selection of the item it now holds.
            holder.itemView.setSelected(position == mSelectedPosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, not from the position
                    // captured at bind time. Tapping the row that is already selected changes
                    // nothing, so a selection cannot be cleared by tapping it again.
                    if(mSelectedPosition!=holder.getLayoutPosition()){
                        if(mSelectedPosition>RecyclerView.NO_POSITION){
                            // The previous row's view is cleared while it is laid out; off screen
                            // it is rebound with the new selection. The new row is then marked.
                            View preView = mLayoutManager.findViewByPosition(mSelectedPosition);
                            if (preView != null) preView.setSelected(false);
                        }
                        holder.itemView.setSelected(true);
                        mSelectedPosition = holder.getLayoutPosition();

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as no rows.
            return data == null ? 0 : data.size() ;
        }
    }
}
