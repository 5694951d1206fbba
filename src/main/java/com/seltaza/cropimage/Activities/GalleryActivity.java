package com.seltaza.cropimage.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltaza.cropimage.R;

import adapters.GalleryAdapter;
import config.Constants;
import gallery.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Three-column grid of the files in the "Crop Image" folder. If the "path" extra matches one of
 * them, the detail view opens on that file.
 */
public class GalleryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    GalleryAdapter adapter;
    List<ImageItem> images = new ArrayList<>();
    private TextView emptyText;
    private String path;

    private Boolean isPremium(boolean checkTime) {
        Boolean purchased = false;
        if (checkTime) {
            Boolean user = getSharedPreferences("CropImage", Context.MODE_PRIVATE).getBoolean("ProUser", false);
            Long l = getSharedPreferences("CropImage", Context.MODE_PRIVATE).getLong(Constants.PRO_EXPIRY_KEY, 0L);
            Date d = new Date();
            Long c = d.getTime();
            if (l > c || user) {
                purchased = true;
            }
        } else {
            purchased = getSharedPreferences("CropImage", Context.MODE_PRIVATE).getBoolean("ProUser", false);
        }
        return purchased;
    }

    /**
     * API 33+ needs READ_MEDIA_IMAGES, and older versions need READ_EXTERNAL_STORAGE. A missing
     * grant triggers a request with code 101 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES
                }, 101);
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 101);
                return false;
            }
        }
        return true;
    }

    public void goBack(View view) {
        finish();
    }


    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);

        // The result is ignored here. onStart checks again before listing anything.
        checkPermissions();

        emptyText = findViewById(R.id.no_image_tv);
        recyclerView = findViewById(R.id.galleryRecycler);
        adapter = new GalleryAdapter(this, images);

        path = getIntent().getStringExtra("path");

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The length check skips an interrupted request, which delivers empty arrays. Only the
        // first entry is examined.
        if (requestCode == 101 && permissions.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (Objects.equals(permissions[0], Manifest.permission.READ_MEDIA_IMAGES) && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Read storage permission needed", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (Objects.equals(permissions[0], Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Write storage permission needed", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Once granted, the folder scan reruns immediately instead of waiting for the next
            // start.
            onStart();
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onStart() {
        super.onStart();

        // The list is rebuilt on every start, so deletions made in the detail view appear on
        // return.
        if (checkPermissions()) {
            int index = -1;
            images.clear();
            // On API 29+ the folder sits under the public Pictures directory, and on older
            // versions under the storage root. For example, the result is ".../Pictures/Crop
            // Image".
            File root = new File((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)) : (Environment.getExternalStorageDirectory())) + "/Crop Image");

            if (isPremium(true)) {
                (findViewById(R.id.ad_layout)).setVisibility(View.GONE);
            } else {
                AdView mAdView = findViewById(R.id.ad_layout);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }

            // Null when the folder is missing or unreadable. The list then stays empty and the
            // empty-state text shows. The order of the entries is not guaranteed.
            File[] files = root.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    File file = files[i];
                    if (file.exists() && !file.isDirectory()) {
                        images.add(new ImageItem(file.getName(), file.getPath()));

                        if(path != null && path.equals(file.getPath()) ) {
                            // The index counts positions in images, not in files, because
                            // directories are skipped. For example, with [dir, a.jpg, b.jpg] and
                            // path b.jpg, the index is 1.
                            index = images.size() - 1;
                        }
                    }
                }
            }

            if(index != -1) {
                Intent detailIntent = new Intent(this, DetailActivity.class);
                // The cast holds because images is created as an ArrayList. ImageItem must be
                // Parcelable.
                detailIntent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) images);
                detailIntent.putExtra("pos", index);
                // Cleared so the detail view is not reopened on the next start.
                path = null;

                startActivity(detailIntent);
            }

            if (images.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();

        }

    }
}
