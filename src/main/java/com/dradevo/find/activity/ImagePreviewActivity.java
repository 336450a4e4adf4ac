/*
 * Shows one image under a header titled for preview. A file path passed in the "path" extra takes
 * priority; without it, the Uri held by the application object is loaded. With neither, the image
 * view stays empty.
 */
package com.dradevo.find.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dradevo.find.MainApplication;
import com.dradevo.find.R;

import java.io.File;

public class ImagePreviewActivity extends BaseActivity {

    private static final String TAG = "ImagePreviewActivity";

    private ImageView imageView;
    private MainApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        getHeader().setVisibility(View.VISIBLE);
        getTitleView().setText("预览");
        String path = getIntent().getStringExtra("path");

        imageView = findViewById(R.id.preview_image_view);

        if(path != null){
            Glide.with(this)
                    .load(new File(path))
                    .into(imageView);

        }else{
            // The application field is assigned only on this branch.
            application = (MainApplication) getApplication();

            Uri uri = application.getPreviewUri();
            if (uri != null) {
                Glide.with(this).load(uri).into(imageView);
            }
        }
    }

}
