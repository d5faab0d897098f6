/*
 * Shows one complaint's details from intent extras: the message, the two already formatted dates
 * and, when an attachment value is present, an image loaded through VolleySingleton from a
 * download path built from that value.
 */
package com.solmevio.saraku.buyer.complaint;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import api.VolleySingleton;

public class FullScreenImageActivity extends BaseActivity {

    private NetworkImageView attachmentImage;
    private String attachmentUrl,complaintMessage;
    private String createdDate,updatedDate;
    TextView createdView, updatedView,messageView;
    VolleySingleton imageLoader;


    /**
     * The View parameter matches the signature Android uses for click handlers declared in layout
     * XML; the method forwards to the standard back handling.
     */
    public void onBackPressed(View view) {
        onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fullscreen_image);

        attachmentUrl = getIntent().getStringExtra("complaintAttachment");
        complaintMessage = getIntent().getStringExtra("complaintMessage");
        createdDate = getIntent().getStringExtra("createdDate");
        updatedDate = getIntent().getStringExtra("updatedDate");

        messageView=(TextView)findViewById(R.id.tv_complaint_message);
        messageView.setText(complaintMessage);

        attachmentImage = (NetworkImageView) findViewById(R.id.img_complaint);

        createdView = (TextView) findViewById(R.id.tv_created_date);
        updatedView = (TextView) findViewById(R.id.tv_updated_date);

        imageLoader = VolleySingleton.getInstance(this);
        // The attachment value is appended to the download path; any exception during loading is
        // printed and the image view is left unchanged.
        if (attachmentUrl != null){
            try{
                imageLoader.loadImage(attachmentImage, "https://gateway.marketplace.example/fileManager/downloadFile/"+attachmentUrl);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Each date line is the localized label followed directly by the date text, with no
        // separator added here; a missing extra leaves that view's layout text in place.
        if (createdDate != null){
            createdView.setText(getString(R.string.createdDate)+createdDate);
        }
        if (updatedDate != null){
            updatedView.setText(getString(R.string.updatedDate)+updatedDate);
        }
    }
}
