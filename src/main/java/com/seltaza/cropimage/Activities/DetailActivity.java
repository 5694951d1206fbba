package com.seltaza.cropimage.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltaza.cropimage.R;

import config.Constants;
import gallery.ImageItem;
import gallery.ImagePageTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Full-screen pager over the ImageItem list passed in the "data" extra. The title always follows
 * the page being shown.
 */
public class DetailActivity extends AppCompatActivity {

    public ArrayList<ImageItem> items = new ArrayList<>();
    int position;

    private DetailPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * With checkTime, the user is premium if "ProUser" is set or the stored expiry (epoch ms) is
     * later than now. For example, expiry 5000 and now 7000 gives false unless the flag is set.
     * The default expiry of 0 always counts as expired. Without checkTime, only the flag counts.
     */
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


    public void goBack(View view) {
        finish();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_detail);

        // Any exception while reading extras or building the pager closes the activity.
        try {
            items = getIntent().getParcelableArrayListExtra("data");
            // "pos" defaults to 0 and must index into items. An out-of-range value throws at the
            // get below and ends in finish().
            position = getIntent().getIntExtra("pos", 0);
            if (items == null) {
                finish();
            }

            setTitle(items.get(position).getName());

            adapter = new DetailPagerAdapter(getSupportFragmentManager(),items);
            viewPager = findViewById(R.id.container11);
            viewPager.setPageTransformer(true, new ImagePageTransformer());
            viewPager.setAdapter(adapter);
            // This comes after setAdapter, because ViewPager ignores setCurrentItem while it has
            // no adapter.
            viewPager.setCurrentItem(position);

            if (isPremium(true)) {
                (findViewById(R.id.ad_layout_detail)).setVisibility(View.GONE);
            } else {
                AdView mAdView = findViewById(R.id.ad_layout_detail);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Retitles from the item at index i, so the title matches the swiped-to page.
                    setTitle(items.get(i).getName());
                }
            });

        } catch (Exception e) {
            finish();
        }

    }

    /**
     * Deletes the file behind the current page. A missing file does nothing, and a failed delete
     * only logs. On success the activity closes even when other images remain.
     */
    public void onDelete(View view) {
        int imagePosition = viewPager.getCurrentItem();
        String imagePath = items.get(imagePosition).getPath();
        File file = new File(imagePath);

        if (file.exists()) {
            if (file.delete()) {

                Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
                // The adapter holds the same list object as this.items, so this also shrinks the
                // activity's list.
                adapter.removeItem(imagePosition);
                // A rescan of the now-missing path lets the media store drop its entry.
                MediaScannerConnection.scanFile(DetailActivity.this, new String[] { file.toString() } , null, null);
                DetailActivity.this.finish();
            } else {
                Log.e("-->", "file not Deleted :");
            }
        }

    }

    /**
     * Shares the current file as a FileProvider content URI. The authority string must match the
     * provider declared in the manifest. A file outside the provider's configured paths, or any
     * other failure, ends in the toast.
     */
    public void onShare(View view) {

        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.setType("image/*");

            File file = new File(items.get(viewPager.getCurrentItem()).getPath());
            Uri uri = FileProvider.getUriForFile(DetailActivity.this, "com.seltaza.cropimage.provider", file);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

            String sharebody = "Opening image";
            String subject = "Open Image";
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, sharebody);

            startActivity(Intent.createChooser(intent, "Share image using"));
        } catch (Exception e) {
            Toast.makeText(DetailActivity.this, "No App Available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * One pager page. Its fields come only from the arguments bundle, so they survive recreation.
     */
    public static class DetailPageFragment extends Fragment {

        int sectionNumber;
        String imageTitle;
        String imageUrl;

        public static DetailPageFragment newInstance(int sectionNumber, String imageTitle, String imageUrl) {
            DetailPageFragment fragment = new DetailPageFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            args.putString("image_title", imageTitle);
            args.putString("image_url", imageUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view =  inflater.inflate(R.layout.fragment_detail, container, false);

            ImageView img = view.findViewById(R.id.detail_image);
            Glide.with(getActivity())
                    .load(imageUrl)
                    .thumbnail(0.1f)
                    .into(img);

            return view;
        }


        @Override
        public void onStart() {
            super.onStart();

        }

        /**
         * Copying here repopulates the fields whenever the arguments are set, including when the
         * fragment is restored. args must not be null.
         */
        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            sectionNumber = args.getInt("section_number");
            imageTitle = args.getString("image_title");
            imageUrl = args.getString("image_url");

        }
    }

    /**
     * Builds a fresh page fragment for each position from the item's name and path.
     */
    public class DetailPagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<ImageItem> items = new ArrayList<>();

        public DetailPagerAdapter(FragmentManager fm, ArrayList<ImageItem> data) {
            super(fm);
            this.items = data;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {

            return DetailPageFragment.newInstance(position, items.get(position).getName(),
                    items.get(position).getPath());
        }

        /**
         * An emptied list finishes the activity rather than refreshing a pager with no pages.
         */
        void removeItem(int i) {
            items.remove(i);
            if (items.size() > 0)
                notifyDataSetChanged();
            else
                DetailActivity.this.finish();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
         * Without it, pages after a removed index would keep showing stale images.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
