/*
 * Shows every file in Firstpagescreen_activity.storageFolder as a two-column grid, newest first,
 * and lets the user select files and delete them. photoPaths and selectedStates are parallel lists
 * indexed by grid position: loadPhotos fills the first, onCreate then sizes the second to match,
 * and every click handler and the adapter read both by that index. selectionMode is switched on by
 * the multi-select and select-all buttons and off by back, and the adapter checks it on every bind
 * to choose which thumbnail and check icon to show. A confirmed delete removes the files and
 * restarts the activity so both lists are rebuilt from disk.
 */
package dkds.vkd.piclab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhotoColletionpagescreen_activity extends Activity {

 /**
  * Grid of thumbnails; its adapter exists only when loadPhotos found at least one file.
  */
 RecyclerView photoList;
 PhotoAdapter photoAdapter;

    /**
     * Absolute paths of the files found in the storage folder; position i here is grid item i.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    ImageView backButton,multiSelectButton,deleteButton,selectAllButton;
    /**
     * Selection flag for each entry of photoPaths at the same index; it must keep the same size as
     * photoPaths or the get calls in the adapter and delete handler go out of range.
     */
    ArrayList<Boolean> selectedStates = new ArrayList<>();
    /**
     * Raw listing of the storage folder, kept from the last loadPhotos call.
     */
    File[] photoFiles;

    /**
     * True while checkboxes are shown; the adapter reads it on each bind and the thumbnail clicks
     * use it to choose between toggling a selection and opening the preview.
     */
    boolean selectionMode;
    TextView noPhotoText;

    /**
     * Appends the path of each regular file (directories are skipped) in the storage folder to
     * photoPaths, creating the folder first if it is absent. It appends without clearing, so it
     * relies on being called once on a fresh instance, which onCreate and the delete restart
     * provide.
     */
    void loadPhotos() {

        File photoDir = new File(Firstpagescreen_activity.storageFolder);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        if (photoDir.isDirectory()) {
            photoFiles = photoDir.listFiles();
            // listFiles returns null on an I/O error, which leaves photoPaths empty.
            if(photoFiles!=null)
            {
                for (int i = 0; i < photoFiles.length; i++) {
                    if (photoFiles[i].isFile()) {
                        photoPaths.add(photoFiles[i].getAbsolutePath());
                    }
                }
            }

        }
        if(photoPaths.size()>0)
        {
            // newest first
            Collections.sort(photoPaths, new Comparator<String>() {
                // Orders by last-modified time, larger first: with files stamped 200 and 100,
                // compare returns -1, so the 200 file comes before the 100 file. Equal times
                // return 0 and keep their relative order.
                @Override
                public int compare(String o1, String o2) {
                    File f1 = new File(o1);
                    File f2 = new File(o2);
                    if (f1.lastModified() > f2.lastModified())
                        return -1;
                    if (f1.lastModified() < f2.lastModified())
                        return 1;
                    return 0;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The delete button is visible only in selection mode, so its visibility serves as the
        // mode test here.
        if(deleteButton.getVisibility()==View.VISIBLE)
        {
            // leave selection mode and clear the selection
            if(photoPaths.size()>0) {
                // Rebuilds selectedStates with every flag false, so the next entry into selection
                // mode starts with nothing selected.
                selectedStates.clear();
                selectedStates = new ArrayList<>();
                for (int i = 0; i < photoPaths.size(); i++) {
                    selectedStates.add(false);
                }
            }
            selectionMode=false;
            // A full rebind is needed because each bound item decides its checkbox and thumbnail
            // visibility from selectionMode.
            photoAdapter.notifyDataSetChanged();
            multiSelectButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        }
        else
        {
            // Outside selection mode, back opens a new first screen and closes this one rather
            // than returning to whatever was below.
            startActivity(new Intent(this, Firstpagescreen_activity.class));
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photocolletionpagescreen);

        MobileAds.initialize(PhotoColletionpagescreen_activity.this, getString(R.string.DK_app_id));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Banner ad request for the adView in the layout.
        mAdView.loadAd(adRequest);

        backButton=findViewById(R.id.actubck);
        multiSelectButton=findViewById(R.id.effmultiplesel);
        selectAllButton=findViewById(R.id.selectalleffs);
        deleteButton=findViewById(R.id.effmultipledel);
        photoList = findViewById(R.id.allgenrtdimgs);
        // Two columns; items fill left to right and then top to bottom, in the sorted order of
        // photoPaths.
        photoList.setLayoutManager(new GridLayoutManager(this, 2));
        noPhotoText=findViewById(R.id.nophoto);

        // loadPhotos must run before selectedStates is sized from photoPaths below.
        loadPhotos();
        if(photoPaths.size()>0) {
            for (int i = 0; i < photoPaths.size(); i++) {
                selectedStates.add(false);
            }
            // The adapter is created only when there are photos; in the empty branch the buttons
            // whose handlers use it are hidden.
            photoAdapter = new PhotoAdapter(this);
            photoList.setAdapter(photoAdapter);
            noPhotoText.setVisibility(View.GONE);
            photoList.setVisibility(View.VISIBLE);
            multiSelectButton.setVisibility(View.VISIBLE);
        }
        else
        {
            multiSelectButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            noPhotoText.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
            photoList.setVisibility(View.GONE);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handler() binds to the main looper here, so the action runs on the UI thread 100
                // ms after the tap; the other buttons use the same pattern.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Copies the selected paths now, so the dialog's Yes handler works from
                        // this snapshot rather than from the live lists.
                        final ArrayList<String> selectedPaths = new ArrayList<>();
                        boolean anySelected = false;
                        for (int i = 0; i < selectedStates.size(); i++) {
                            if (selectedStates.get(i)) {
                                selectedPaths.add(photoPaths.get(i));
                                anySelected = true;
                            }
                        }
                        if (anySelected) {
                            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PhotoColletionpagescreen_activity.this,R.style.YourAlertDialogTheme);
                            dialogBuilder.setMessage("Do you want to delete selected photos ?");
                            // Not cancelable, so the dialog closes only through Yes or No.
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    for (int i = 0; i < selectedPaths.size(); i++) {
                                        File file = new File(selectedPaths.get(i));
                                        if (file.exists()) {
                                            // The scan asks the media store to refresh its record
                                            // of the removed path so other apps stop listing it;
                                            // the completion callback does nothing.
                                            file.delete();
                                            MediaScannerConnection.scanFile(PhotoColletionpagescreen_activity.this, new String[]{file.getAbsolutePath()}, null,
                                                    new MediaScannerConnection.OnScanCompletedListener() {
                                                        @Override
                                                        public void onScanCompleted(String path, Uri uri) {
                                                        }
                                                    });
                                        }
                                    }
                                    Toast.makeText(PhotoColletionpagescreen_activity.this, "Photos are deleted", Toast.LENGTH_SHORT).show();
                                    // restart the screen without animation to reload the list
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(getIntent());
                                    overridePendingTransition(0, 0);
                                }
                            });
                            dialogBuilder.setNegativeButton("No", null);
                            dialogBuilder.create().show();

                        } else {
                            Toast.makeText(PhotoColletionpagescreen_activity.this, "Select photo first", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100);

            }});

        multiSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only turns the mode on; existing flags in selectedStates are kept.
                        selectionMode=true;
                        photoAdapter.notifyDataSetChanged();
                        multiSelectButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                        selectAllButton.setVisibility(View.VISIBLE);
                    }
                },100);

            }});

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(photoPaths.size()>0) {
                            // Replaces selectedStates with one true flag per path and enters
                            // selection mode, whether or not the mode was already on.
                            selectedStates.clear();
                            selectedStates=new ArrayList<>();
                            for (int i = 0; i < photoPaths.size(); i++) {
                                selectedStates.add(true);
                            }
                            selectionMode=true;
                            photoAdapter.notifyDataSetChanged();
                            multiSelectButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.VISIBLE);
                            selectAllButton.setVisibility(View.VISIBLE);
                        }
                    }
                },100);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the same logic as the system back key, so it either leaves
                        // selection mode or returns to the first screen.
                        onBackPressed();
                    }
                },100);
            }
        });

    }

    /**
     * Binds entries of photoPaths to grid items, reading selectionMode and selectedStates from the
     * enclosing activity.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        /**
         * The context argument is not stored; the enclosing activity is used wherever a context is
         * needed.
         */
        public PhotoAdapter(Context context) {
        }

        @Override
        public int getItemCount() {
            return photoPaths.size();
        }

        @Override
        public void onBindViewHolder(final PhotoViewHolder holder, final int position) {

            // Both image views show the same photo; selection mode swaps to thumbImage2 and shows
            // the check icon over it.
            if(selectionMode)
            {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.thumbImage2.setVisibility(View.VISIBLE);
                holder.thumbImage.setVisibility(View.GONE);
            }
            else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.thumbImage2.setVisibility(View.GONE);
                holder.thumbImage.setVisibility(View.VISIBLE);
            }
            // the view ids carry the item position for the click handlers
            holder.checkBox.setId(position);
            holder.thumbImage.setId(position);
            holder.thumbImage2.setId(position);

            // Tapping anywhere in the check area is forwarded to the checkbox so one handler does
            // the toggling.
            holder.checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.performClick();
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes from the view id set during binding, so it follows the
                    // position of the latest bind of this holder.
                    int id = v.getId();
                    if (selectedStates.get(id))
                    {
                        selectedStates.set(id, false);
                            // Only this item's icon is updated, without a rebind; the flag and the
                            // icon are changed together to stay in sync.
                            holder.checkIcon.setImageResource(R.drawable.checkbox_unpresed);
                    }
                    else
                    {
                        selectedStates.set(id, true);
                            holder.checkIcon.setImageResource(R.drawable.checkbox_presed);
                    }
                }
            });

            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside selection mode a tap opens the preview for this path and finishes
                    // the grid; the preview starts a new grid on back.
                    if (!selectionMode) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), PreviewImagepagescreen_activity.class);
                                intent.putExtra("ipath", photoPaths.get(position));
                                // The "from" extra marks that the preview was opened from this
                                // grid.
                                intent.putExtra("from", "adpt");
                                startActivity(intent);
                                finish();
                            }
                        }, 100);

                    } else {
                        // In selection mode a tap flips this item's flag, and the rebind then
                        // redraws its check icon.
                        if (selectedStates.get(position))
                            selectedStates.set(position, false);
                        else selectedStates.set(position, true);

                        photoAdapter.notifyDataSetChanged();
                    }
                }
            });
            holder.thumbImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selectionMode) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), PreviewImagepagescreen_activity.class);
                                intent.putExtra("ipath", photoPaths.get(position));
                                intent.putExtra("from", "adpt");
                                startActivity(intent);
                                finish();
                            }
                        }, 50);

                    } else {
                        if (selectedStates.get(position))
                            selectedStates.set(position, false);
                        else selectedStates.set(position, true);

                        photoAdapter.notifyDataSetChanged();
                    }
                }
            });

            try
            {
                // Glide loads the file asynchronously into both views; exceptions thrown during
                // the request setup are only printed, leaving the item without an image.
                com.bumptech.glide.Glide.with(PhotoColletionpagescreen_activity.this).load(photoPaths.get(position)).into(holder.thumbImage);
                com.bumptech.glide.Glide.with(PhotoColletionpagescreen_activity.this).load(photoPaths.get(position)).into(holder.thumbImage2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The icon and checkbox are reset from selectedStates on every bind, because a
            // recycled holder may still show another item's state.
            if (selectedStates.get(position))
            {
                holder.checkIcon.setImageResource(R.drawable.checkbox_presed);
            }
            else {
                holder.checkIcon.setImageResource(R.drawable.checkbox_unpresed);
            }
            holder.checkBox.setChecked(selectedStates.get(position));
            holder.position = position;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View itemview = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.getactusrimg, parent,
                    false);
            return new PhotoViewHolder(itemview);
        }

        /**
         * Caches the view lookups of one grid item so binding does not repeat findViewById.
         */
        class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbImage,thumbImage2,checkIcon;
            int position;
            LinearLayout checkContainer;
            CheckBox checkBox;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                thumbImage = itemView.findViewById(R.id.userimageView);
                thumbImage2 = itemView.findViewById(R.id.userimageView2);
                checkContainer=itemView.findViewById(R.id.chkparentlin);
                checkBox=itemView.findViewById(R.id.checkboxview);
                checkIcon=itemView.findViewById(R.id.checkboximage);
            }
        }
    }

}
