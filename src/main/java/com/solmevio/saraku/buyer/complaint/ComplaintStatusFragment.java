/*
 * Displays one tab's complaints in a RecyclerView and opens a detail screen when a row or its
 * attachment icon is tapped. onCreateView seeds a DelegatingAdapter with the host activity's
 * current complaint list; its delegate inflates rows, fills in the message and both dates, colors
 * a status label by status, and shows the attachment icon only when an attachment exists. The host
 * activity calls updateList after each successful fetch to swap in new items. The fragment
 * requires ComplaintStatusActivity as its host, because it casts getActivity to that type.
 */
package com.solmevio.saraku.buyer.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevio.saraku.buyer.R;

import adapter.DelegatingAdapter;

import app.res.BaseFragment;

import app.util.AppUtils;

import model.ComplaintListResponse;

import java.util.ArrayList;

public class ComplaintStatusFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private TextView emptyView;

    /**
     * Stays null when onCreateView found no host activity or no list; updateList checks for this
     * and then does nothing.
     */
    private DelegatingAdapter complaintAdapter;

    /**
     * An empty public constructor lets the framework recreate the fragment, e.g. after a
     * configuration change.
     */
    public ComplaintStatusFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_complaint_status_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.listv_complaint_status);

        emptyView = (TextView) view.findViewById(R.id.tv_emptyview);

        // The cast requires ComplaintStatusActivity as host; any other activity throws
        // ClassCastException here.
        ComplaintStatusActivity activity = (ComplaintStatusActivity) getActivity();

        // When this check fails, no adapter is attached and the empty text is not set, so the list
        // area stays blank.
        if (activity != null && activity.getComplaints() != null) {

            // The adapter starts from the activity's list as it is at creation time, so a page
            // created after a load first shows that load's result.
            complaintAdapter = new DelegatingAdapter<>(
                    activity.getComplaints(),
                    new DelegatingAdapter.ViewDelegate() {

                        @Override
                        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.rowview_complaint_list,
                                    viewGroup, false);
                            return new ComplaintViewHolder(view);
                        }

                        @Override
                        public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter adapter, int position) {
                            ComplaintViewHolder viewHolder = (ComplaintViewHolder) holder;
                            ComplaintListResponse.ComplaintItem complaint = (ComplaintListResponse.ComplaintItem) adapter.getItem(position);
                            // Binding only happens when at least one row exists, so the empty text
                            // is hidden here; it is made visible only at creation time, when the
                            // initial list is empty.
                            if (complaintAdapter.getItemCount() != 0) {
                                emptyView.setVisibility(View.GONE);
                            }
                            viewHolder.messageView.setText(complaint.getMessage());
                            // Both dates go through AppUtils.formatDateTime; the open helpers read
                            // this formatted text back from the views, so the detail screen gets
                            // exactly the strings shown in the row.
                            viewHolder.createdAtView.setText(AppUtils.formatDateTime(complaint.getCreatedAt()));
                            viewHolder.updatedAtView.setText(AppUtils.formatDateTime(complaint.getUpdatedAt()));


                            // Colors by status: OPEN grey, IN_REVIEW orange, INVALID or POSTPONED
                            // red, CLOSED green; any other value keeps the color the view already
                            // has.
                            ComplaintListResponse.ComplaintItem.ComplaintStatus status = complaint.getStatus();
                            if (status == ComplaintListResponse.ComplaintItem.ComplaintStatus.OPEN) {
                                viewHolder.statusView.setTextColor(getActivity().getResources().getColor(R.color.grey));
                            } else if (status == ComplaintListResponse.ComplaintItem.ComplaintStatus.IN_REVIEW) {
                                viewHolder.statusView.setTextColor(getActivity().getResources().getColor(R.color.orange));
                            } else if (status == ComplaintListResponse.ComplaintItem.ComplaintStatus.INVALID
                                    || status == ComplaintListResponse.ComplaintItem.ComplaintStatus.POSTPONED) {
                                viewHolder.statusView.setTextColor(getActivity().getResources().getColor(R.color.red));
                            } else if (status == ComplaintListResponse.ComplaintItem.ComplaintStatus.CLOSED) {
                                viewHolder.statusView.setTextColor(getActivity().getResources().getColor(R.color.green));
                            }
                            // Concatenating with an empty string prints the status's toString
                            // text, and prints "null" without throwing when the item has no
                            // status.
                            viewHolder.statusView.setText(status + "");
                            viewHolder.attachmentView.setVisibility(complaint.getAttachment() != null ?  View.VISIBLE:View.GONE);

                            // Listeners are set on every bind, so a recycled row opens the
                            // complaint it currently shows and not the one it was first bound to.
                            viewHolder.attachmentView.setOnClickListener(v -> {
                                openAttachment(complaint, viewHolder, v);
                            });
                            viewHolder.itemView.setOnClickListener(v -> {
                                openComplaint(complaint, viewHolder, v);
                            });
                        }

                        // Holds the row's child views, looked up once per inflated row, so binding
                        // does not repeat findViewById.
                        class ComplaintViewHolder extends RecyclerView.ViewHolder {
                            TextView messageView;
                            TextView createdAtView;
                            TextView updatedAtView;
                            ImageView attachmentView;
                            TextView statusView;

                            public ComplaintViewHolder(View itemView) {
                                super(itemView);
                                messageView = itemView.findViewById(R.id.tv_complaint_message);
                                createdAtView = itemView.findViewById(R.id.tv_createdAt);
                                updatedAtView = itemView.findViewById(R.id.tv_updatedAt);
                                attachmentView=itemView.findViewById(R.id.img_attachment);
                                statusView = itemView.findViewById(R.id.tv_complaint_status);
                            }
                        }
                        // Passes the raw attachment value, the message and the already formatted
                        // date texts as extras; FullScreenImageActivity reads them under these
                        // same keys.
                        private void openAttachment(ComplaintListResponse.ComplaintItem item, ComplaintViewHolder viewHolder,View v){
                            Intent intent = new Intent(v.getContext(), FullScreenImageActivity.class);
                            intent.putExtra("complaintAttachment",item.getAttachment());
                            intent.putExtra("complaintMessage",item.getMessage());
                            intent.putExtra("createdDate",viewHolder.createdAtView.getText().toString());
                            intent.putExtra("updatedDate",viewHolder.updatedAtView.getText().toString());
                            startActivity(intent);
                        }

                        // Starts the same screen with the same extras as openAttachment, so
                        // tapping the row or the icon leads to the same view.
                        private void openComplaint(ComplaintListResponse.ComplaintItem item,ComplaintViewHolder viewHolder,View v){
                            Intent intent = new Intent(v.getContext(), FullScreenImageActivity.class);
                            intent.putExtra("complaintAttachment",item.getAttachment());
                            intent.putExtra("complaintMessage",item.getMessage());
                            intent.putExtra("createdDate",viewHolder.createdAtView.getText().toString());
                            intent.putExtra("updatedDate",viewHolder.updatedAtView.getText().toString());
                            startActivity(intent);

                        }
                    }
            );
            recyclerView.setAdapter(complaintAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // Checked once, after the adapter is attached: with an initially empty list, the empty
            // view is shown with its message.
            if (complaintAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.complaint_list_empty));
            }
        }

        return view;
    }
    /**
     * Called from the activity's success callback; if onCreateView has not yet built the adapter,
     * or could not build it, the new list is dropped.
     */
    protected void updateList(ArrayList<ComplaintListResponse.ComplaintItem> complaints) {
        if (complaintAdapter != null) {
            complaintAdapter.setItems(complaints);
        }
    }

}
