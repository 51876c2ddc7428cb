/*
 * Shows the current user's tasks as a two-column grid inside a fragment, with a banner ad added
 * above them. Loading runs getData, which POSTs the user id with Volley behind a progress dialog,
 * then parseJSONResponse, which turns the reply into TaskItem with Gson and sets a new TaskAdapter
 * on gridView. The load runs at creation, on swipe-to-refresh and whenever an activity started
 * from a cell returns, so task states refresh after a task is done. gridView is assigned in
 * onCreateView before the first request goes out, so the response handler always finds it.
 */
package com.zenvarel.task;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.zenvarel.APIC;
import com.zenvarel.Constant;
import com.zenvarel.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared settings such as fonts, screen size, user id and dialogs come from static members of
 * Constant.
 */
public class Task extends Fragment {

    /**
     * Assigned once in onCreateView. It is replaced only through setAdapter when a successful
     * reply arrives.
     */
    private GridView gridView;

    /**
     * The overlay image's visibility follows Constant.isAdsClickable: it is INVISIBLE when the
     * flag is true. The banner is built only when Constant.bannerIds is set, using its entry at
     * index 1. Any exception while building it is printed, and the ad slot stays empty.
     */
    private void initAds(View rootView) {

        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);

        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        if (Constant.bannerIds != null) {

            try {

                AdRequest adRequest = new AdRequest.Builder().build();

                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.bannerIds.getString(1));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                ((LinearLayout) rootView.findViewById(R.id.adView)).addView(adView);

                // While the ad's full-screen overlay is open, the shared static flag is true, and
                // it goes back to false once the overlay closes.
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        // Code to be executed when an ad open an
                        // overlay that covers the screen.
                        Constant.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // Code to be executed when the user is about
                        // to return to the app after tapping on an ad.
                        Constant.isClickedOnFullScreen = false;
                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.task, container, false);

        initAds(rootView);

        this.gridView = (GridView) rootView.findViewById(R.id.gridView);
        // The column count is set in code, so every cell's image width below is taken from the
        // screen rather than from the column width.
        this.gridView.setNumColumns(2);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is always kept off, and loading is shown by the progress dialog in
        // getData instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                swipeRefreshLayout.setRefreshing(false);

                // Refresh repeats the same network check as the first load, so an offline pull
                // shows the internet error dialog and sends no request.
                if (Constant.isNetworkAvailable(getActivity())) {
                    getData(APIC.API_TASK_DATA);
                } else {

                    Constant.showErrorDialog(getActivity(),
                            Constant.internetErrorTitle,
                            Constant.internetErrorMessage);
                }
            }
        });

        if (Constant.isNetworkAvailable(getActivity())) {
            getData(APIC.API_TASK_DATA);
        } else {

            Constant.showErrorDialog(getActivity(),
                            Constant.internetErrorTitle,
                            Constant.internetErrorMessage);
        }

        // The root view must be focusable and hold focus for its key listener to receive key
        // events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {


                    }
                }
                // Returning false leaves every key, Back included, to the activity's normal
                // handling.
                return false;
            }
        });

        return rootView;
    }

    /**
     * A null reply, null content or any status other than "success" leaves the grid as it was and
     * shows no dialog. Malformed JSON, or a reply with no status key (which makes the equals call
     * throw), is caught here and shows the generic error dialog. For example, {"status":"fail"}
     * changes nothing on screen.
     */
    private void parseJSONResponse(String jsonResp) {

        try {

            Gson gson = new Gson();
            TaskItem taskItem = gson.fromJson(jsonResp, TaskItem.class);

            if (taskItem != null && taskItem.content != null && taskItem.status.equals("success")) {

                TaskAdapter taskAdapter = new TaskAdapter(taskItem.content);
                gridView.setAdapter(taskAdapter);
            }

        } catch (Exception e) {

            e.printStackTrace();
            Constant.showErrorDialog(getActivity(),
                    Constant.exceptionErrorTitle,
                    Constant.exceptionErrorMessage);
        }
    }

    /**
     * Each call creates and shows its own full-screen translucent dialog. The dialog is dismissed
     * in both the success and error listeners, so it closes however the request ends.
     */
    private void getData(String url) {

        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressDialog.show();

        // The view is looked up after show(), once the dialog's content has been set.
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // The request is a POST whose form body carries only user_id. getBodyContentType matches
        // that form encoding.
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        // A reply that lands after the fragment has left its activity, as when a
                        // completed task brings up the wallet, has no grid to fill.
                        if (isAdded()) {
                            parseJSONResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                if (isAdded()) {
                    Constant.showErrorDialog(getActivity(),
                            Constant.exceptionErrorTitle,
                            Constant.exceptionErrorMessage);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Volley's default retry count (one retry) and backoff multiplier (1). With a base of 0,
        // the timeout stays 0 on the retry as well.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call shares the app's one request queue.
        RequestQueue queue = Constant.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * The reload runs for any request and result code, so returning from TaskActivity by any path
     * refreshes the isComplete flags. The request is sent before the call to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Constant.isNetworkAvailable(getActivity())) {
            getData(APIC.API_TASK_DATA);
        } else {

            Constant.showErrorDialog(getActivity(),
                    Constant.internetErrorTitle,
                    Constant.internetErrorMessage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The adapter keeps the list it was given rather than a copy, and each successful load builds
     * a new adapter.
     */
    private class TaskAdapter extends BaseAdapter {

        private ArrayList<TaskItem.Content> dataArrayList;

        TaskAdapter(ArrayList<TaskItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
        }

        public int getCount() {
            return dataArrayList.size();
        }

        public Object getItem(int position) {
            return this.dataArrayList.get(position);
        }

        public long getItemId(int position) {
            // Item ids are simply positions, so they are not stable across reloads.
            return position;
        }

        /**
         * Views are inflated only when there is no recycled convertView. The holder stored in the
         * tag saves repeated lookups, so the typefaces and image size are set once per inflated
         * cell.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_task, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.layoutTask = (LinearLayout) convertView.findViewById(R.id.layoutTask);

                viewHolder.txtTask = (TextView) convertView.findViewById(R.id.txtTask);
                viewHolder.txtTask.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtImpression = (TextView) convertView.findViewById(R.id.txtImpression);
                viewHolder.txtImpression.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtInstall = (TextView) convertView.findViewById(R.id.txtInstall);
                viewHolder.txtInstall.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtVideo = (TextView) convertView.findViewById(R.id.txtVideo);
                viewHolder.txtVideo.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                viewHolder.txtName.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

                // The image is sized to the full screen width and a third of its height. For
                // example, a 1080x1920 screen gives 1080x640, however wide the grid column is.
                viewHolder.imageView.getLayoutParams().width = Constant.screenWidth;
                viewHolder.imageView.getLayoutParams().height = Constant.screenHeight / 3;

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The task name is written to both txtName and txtTask.
            viewHolder.txtName.setText(dataArrayList.get(position).name);

            viewHolder.txtTask.setText(dataArrayList.get(position).name);
            // These fields are strings that default to "" in TaskItem.Content, so a key missing
            // from the reply shows blank text.
            viewHolder.txtImpression.setText(dataArrayList.get(position).impressions);
            viewHolder.txtInstall.setText(dataArrayList.get(position).installs);
            viewHolder.txtVideo.setText(dataArrayList.get(position).videos);

            // Both branches set a click listener because recycled cells keep the listener from
            // their last position. Only "1" counts as complete, and any other value, the ""
            // default included, opens the task.
            if (dataArrayList.get(position).isComplete.equals("1")) {

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Constant.showErrorDialog(getActivity(),
                                getString(R.string.app_name),
                                "This task is already completed");
                    }
                });

            } else {

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Request code 1001 routes the result back to this fragment's
                        // onActivityResult, which reloads the list.
                        Intent intent = new Intent(getActivity(), TaskActivity.class);
                        intent.putExtra("name", dataArrayList.get(position).name);
                        intent.putExtra("task", "impression");
                        startActivityForResult(intent, 1001);
                    }
                });
            }

            // Picasso binds the load to this ImageView, so a recycled cell's earlier load is
            // replaced rather than overwriting the new image.
            Picasso.with(getActivity())
                    .load(dataArrayList.get(position).photo)
                    .placeholder(R.drawable.ic_launcher)
                    .into(viewHolder.imageView);

            return convertView;
        }
    }

    /**
     * This holder caches each cell's views, and getView reads it back from the cell's tag.
     */
    private class ViewHolder {

        private LinearLayout layoutTask;
        private TextView txtTask;
        private TextView txtImpression;
        private TextView txtInstall;
        private TextView txtVideo;
        private TextView txtName;
        private ImageView imageView;
    }
}
