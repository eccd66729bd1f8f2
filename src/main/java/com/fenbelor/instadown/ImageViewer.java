/*
 * Displays one saved image that a grid cell tap points at; the "uri" extra is a file uri string,
 * turned back into a Uri with Uri.parse.
 */
package com.fenbelor.instadown;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows the image at the "uri" extra.
 */
public class ImageViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        ((ImageView) findViewById(R.id.image)).setImageURI(Uri.parse(getIntent().getStringExtra("uri")));
    }
}
