/*
 * Shows the image file named by the intent extra "path" full screen, decoding the whole file into
 * one bitmap while the screen is created.
 */
package com.fenvodor.mobilescreenrecorder;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

/** Shows the screenshot whose path comes in the extra "path". */
public class COM_IMPETUS_PreviewImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_impetus_preview_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView imageView = findViewById(R.id.imageView);
        // decodeFile returns null for a file it cannot decode, which leaves the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }
}
