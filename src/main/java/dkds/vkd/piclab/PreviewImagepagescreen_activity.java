/*
 * Shows one image whose path arrives in the "ipath" extra, with a banner ad and an interstitial ad
 * that is loaded on start and shown when leaving. The share button sends the file and a
 * promotional text through an ACTION_SEND chooser, and the delete button removes the file after
 * confirmation. Both delete and back go through onBackPressed, which starts a new gallery and
 * finishes this screen, so the gallery rebuilds its file list and no longer shows a deleted image.
 */
package dkds.vkd.piclab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class PreviewImagepagescreen_activity extends Activity {

    ImageView previewImage,backArea,shareButton,deleteButton;
    /**
     * Absolute file path from the "ipath" extra; it is used by display, share and delete.
     */
    String imagePath;
    ImageLoader imageLoader;
    private InterstitialAd interstitialAd;

    /**
     * Always returns to a freshly started gallery. The interstitial is shown after that start,
     * only when interstitialAd.isLoaded() returns true.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, PhotoColletionpagescreen_activity.class));
        finish();
        // isLoaded stays false until the request from onCreate finishes, so leaving quickly shows
        // no interstitial.
        if(interstitialAd .isLoaded()){interstitialAd .show();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.previewimagepagescreen);

        MobileAds.initialize(this, getString(R.string.DK_app_id));

        // Loaded here at start so it has the whole viewing time to become ready before
        // onBackPressed checks it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.DK_Interstitial));
        AdRequest adRequest_interstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest_interstitial);

        MobileAds.initialize(PreviewImagepagescreen_activity.this, getString(R.string.DK_app_id));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // default VM policy, so file:// URIs can be shared
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        backArea=findViewById(R.id.bkgvwvl);
        previewImage=findViewById(R.id.actulgenrtdursimg);
        shareButton=findViewById(R.id.shroriimg);
        deleteButton=findViewById(R.id.delimgs);

        // Configures the shared loader with memory and disk caching, and applies EXIF orientation
        // so rotated photos display upright.
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        DisplayImageOptions options = builder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(PreviewImagepagescreen_activity.this);
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration configuration = configBuilder.build();
        imageLoader.init(configuration);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                imagePath = intent.getStringExtra("ipath");
                intent.getStringExtra("from");
                // Without a path nothing is displayed, and share and delete then build a File from
                // null.
                if(imagePath!=null)
                {
                    String actpath= Uri.fromFile(new File(imagePath)).toString();
                    String decodedUrl = Uri.decode(actpath);
                    ImageLoader.getInstance().displayImage(decodedUrl, previewImage);
                }
            }
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String shareBody = "I edited my photo by using "+getResources().getString(R.string.app_name)+" app.\nClick the link to download now "+"http://play.google.com/store/apps/details?id="+getPackageName();
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                        share.putExtra(Intent.EXTRA_TEXT,shareBody);
                        startActivity(Intent.createChooser(share, "Share Image"));
                    }
                },100);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PreviewImagepagescreen_activity.this,R.style.YourAlertDialogTheme);
                        dialogBuilder.setMessage("Are you sure you want to delete ?");
                        // Not cancelable; the dialog closes only through Yes or No.
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File file = new File(imagePath);
                                if (file.exists()) {
                                    // The toast and return to the gallery happen only when delete
                                    // reports success; otherwise the dialog closes and this screen
                                    // stays.
                                    if (file.delete()) {
                                        // Updates the media store record for the removed path; no
                                        // completion callback is given.
                                        MediaScannerConnection.scanFile(PreviewImagepagescreen_activity.this, new String[]{imagePath}, null, null);
                                        Toast.makeText(PreviewImagepagescreen_activity.this, "Image Deleted", Toast.LENGTH_SHORT).show();
                                        // Returns to a new gallery, which no longer lists the
                                        // deleted file.
                                        onBackPressed();
                                    }
                                }
                            }
                        });
                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialogBuilder.create().show();


                    }
                },100);

            }
        });

        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the same path as the system back key, 100 ms after the tap.
                        onBackPressed();
                    }
                },100);
            }
        });

    }
}
