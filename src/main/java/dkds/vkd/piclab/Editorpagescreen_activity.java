/*
 * Lets the user apply remote image filters to a photo, replace the photo from the camera or
 * gallery, crop it, and save the filtered result. On creation the photo stored as croptemp.jpg on
 * external storage is shown and Base64-encoded into encodedImage. Tapping a thumbnail posts that
 * string with a filter name to a remote service (ApplyFilterTask); the service's reply names an
 * output file, which DownloadImageTask fetches into filteredBitmap. Changing the photo runs camera
 * or gallery, then CropTask, then the crop screen, then onActivityResult, which reloads and
 * re-encodes the original. Saving trims fully transparent edges from filteredBitmap, writes a PNG
 * and opens the preview screen, while hasChanges decides whether back asks for confirmation.
 */
package dkds.vkd.piclab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.graphics.BitmapCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import c.a.a.a.a.c_2;

import croputils.CropImage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class Editorpagescreen_activity extends Activity {

	ImageView mainImageView, backButton, saveButton, changeButton;
	RecyclerView filterList;
	/**
	 * originalBitmap is the unfiltered photo shown for thumbnail 0; filteredBitmap holds the last
	 * downloaded filter result and stays null until one arrives or thumbnail 0 is tapped, and the
	 * save button refuses to save while it is null.
	 */
	Bitmap originalBitmap, workingBitmap, filteredBitmap;
	ImageLoader imageLoader;
	ProgressDialog progressDialog;
	/**
	 * Base64 PNG of the current original, rebuilt by encodeImage whenever the original changes;
	 * every filter request sends this string, not the bitmap itself.
	 */
	String encodedImage = "";
	c_2 uploadPart;
	ArrayList<String> filterNames=new ArrayList<>();
	String resultUrl=null;
	FilterAdapter filterAdapter;
	/**
	 * Adapter position of the highlighted thumbnail, where 0 means the unfiltered original rather
	 * than an entry of filterNames.
	 */
	int selectedFilterIndex=0;
	ProgressBar progressBar;
	/**
	 * Set by the camera option before the capture intent starts and read back when request 100
	 * returns, so the capture flow depends on the two steps running in that order.
	 */
	File tempPhotoFile;
	String tempPhotoName="temp_photo.jpeg";
	/**
	 * Set once a filter is requested or a cropped photo is loaded, and never cleared here; when
	 * true, back asks before leaving.
	 */
	boolean hasChanges;

	private com.google.android.gms.ads.InterstitialAd interstitialAd;

	/**
	 * Runs on every resume, so a fresh interstitial is built and requested each time and the field
	 * always refers to the latest one when saving finishes.
	 */
	@Override
	protected void onResume() {
		InterstitialAdSetup();
		super.onResume();
	}

	private void InterstitialAdSetup() {
		com.google.android.gms.ads.MobileAds.initialize(Editorpagescreen_activity.this, getString(R.string.DK_app_id));
		interstitialAd = new com.google.android.gms.ads.InterstitialAd(Editorpagescreen_activity.this);
		interstitialAd.setAdUnitId(getString(R.string.DK_Interstitial));
		com.google.android.gms.ads.AdRequest adRequestDK = new com.google.android.gms.ads.AdRequest.Builder().build();
		interstitialAd.loadAd(adRequestDK);
	}

	/**
	 * Scales the whole bitmap to fit inside the box while keeping its aspect ratio, centred, with
	 * filtering on. Smaller images are scaled up as well as down, e.g. 2000x1000 into 1024x1024
	 * uses scale 0.512 and gives 1024x512, while 500x500 becomes 1024x1024. Both callers pass a
	 * square box.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, maxHeight, maxWidth), Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * Picks the encoding size from the bitmap's allocated byte count. Below 500 KiB (512,000
	 * bytes) the image is fitted into 1024x1024; otherwise it is fitted into 512x512 and a quality
	 * value 25,600,000 / bytes is passed. For example, a 2000x1500 ARGB_8888 bitmap uses
	 * 12,000,000 bytes, which gives 2. A result of 0, for anything over 25.6 MB, is raised to 1.
	 */
	private void encodeImage(Bitmap bmp){
		workingBitmap=bmp;

		if (BitmapCompat.getAllocationByteCount(workingBitmap) < 1024 * 500) {
			Bitmap mutableBitmap = resizeBitmap(workingBitmap, 1024, 1024);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			mutableBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
			byte[] image = stream.toByteArray();
			encodedImage= Base64.encodeToString(image, Base64.DEFAULT);
		} else {
			int factor = (1024 * 25000) / BitmapCompat.getAllocationByteCount(workingBitmap);
			factor = factor != 0 ? factor : 1;
			Bitmap mutableBitmap = resizeBitmap(workingBitmap, 512, 512);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			mutableBitmap.compress(Bitmap.CompressFormat.PNG, factor, stream);
			byte[] image = stream.toByteArray();
			encodedImage= Base64.encodeToString(image, Base64.DEFAULT);
		}
	}

	/**
	 * Sets up the shared image loader with memory and disk caching, EXIF-aware orientation and the
	 * app icon as the loading placeholder.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		options.showImageOnLoading(R.drawable.icon);
		options.cacheInMemory(true);
		options.cacheOnDisk(true);
		options.considerExifParams(true);
		DisplayImageOptions defaultOptions = options.build();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
		config.defaultDisplayImageOptions(defaultOptions);
		ImageLoaderConfiguration imgLoaderConfig = config.build();
		imageLoader.init(imgLoaderConfig);
	}


	/**
	 * Filter identifiers sent to the service, in thumbnail order. Entry i pairs with
	 * filterThumbnails[i + 1], so inserting or removing a name needs the matching change in that
	 * array, or taps would request the wrong filter.
	 */
	private void populateFilterNames(){
		filterNames.add("filte-62-hd");
		filterNames.add("filte-57-hd");
		filterNames.add("filte-58-hd");
		filterNames.add("filte-59-hd");
		filterNames.add("filte-60-hd");
		filterNames.add("filte-61-hd");
		filterNames.add("More");
		filterNames.add("filte-63-hd");
		filterNames.add("filte-64-hd");
		filterNames.add("filte-65-hd");
		filterNames.add("filte-66-hd");
		filterNames.add("filte-67-hd");
		filterNames.add("filte-68-hd");
		filterNames.add("filte-69-hd");
		filterNames.add("filte-70-hd");
		filterNames.add("filte-71-hd");
		filterNames.add("filte-72-hd");
		filterNames.add("filte-73-hd");
		filterNames.add("filte-74-hd");
		filterNames.add("filte-75-hd");
		filterNames.add("filte-76-hd");
		filterNames.add("filte-77-hd");
		filterNames.add("filte-78-hd");
		filterNames.add("filte-79-hd");
		filterNames.add("filte-80-hd");
		filterNames.add("filte-81-hd");
		filterNames.add("filte-82-hd");
		filterNames.add("filte-83-hd");
		filterNames.add("filte-84-hd");
		filterNames.add("filter-3-th-hd");
		filterNames.add("filter-4-th-hd");
		filterNames.add("filter-5-th-hd");
		filterNames.add("filter-6-th-hd");
		filterNames.add("filter-7-th-hd");
		filterNames.add("filter-8-th-hd");
		filterNames.add("filter-9-th-hd");
		filterNames.add("filter-10-th-hd");
		filterNames.add("filter-11-th-hd");
		filterNames.add("filter-12-th-hd");
		filterNames.add("filter-13-th-hd");
		filterNames.add("filter-14-th-hd");
		filterNames.add("filter-15-th-hd");
		filterNames.add("filter-16-th-hd");
		filterNames.add("filter-17-th-hd");
		filterNames.add("filter-18-th-hd");
		filterNames.add("filter-19-th-hd");
		filterNames.add("filter-20-th-hd");
		filterNames.add("filter-21-th-hd");
		filterNames.add("filter-22-th-hd");
		filterNames.add("filter-23-th-hd");
		filterNames.add("filter-24-th-hd");
		filterNames.add("filter-25-th-hd");
		filterNames.add("filter-26-th-hd");
		filterNames.add("filter-27-th-hd");
		filterNames.add("filter-28-th-hd");
		filterNames.add("filter-29-th-hd");
		filterNames.add("filter-30-th-hd");
		filterNames.add("filter-33-th-hd");
		filterNames.add("filter-34-th-hd");
		filterNames.add("filter-35-th-hd");
		filterNames.add("filter-36-th-hd");
		filterNames.add("filter-37-th-hd");
		filterNames.add("filter-38-th-hd");
		filterNames.add("filter-39-th-hd");
		filterNames.add("filter-40-th-hd");
		filterNames.add("filter-41-hd");
		filterNames.add("filter-42-hd");
		filterNames.add("filter-43-hd");
		filterNames.add("filter-44-hd");
		filterNames.add("filter-45-hd");
		filterNames.add("filter-46-hd");
		filterNames.add("filter-47-hd");
		filterNames.add("filter-48-hd");
		filterNames.add("filter-49-hd");
		filterNames.add("filter-50-hd");
		filterNames.add("filter-51-hd");
		filterNames.add("filter-52-hd");
		filterNames.add("filter-53-hd");
		filterNames.add("filter-54-hd");
		filterNames.add("filter-55-hd");
		filterNames.add("filter-56-hd");
		filterNames.add("filter-57-hd");
		filterNames.add("filter-58-hd");
		filterNames.add("filter-59-hd");
		filterNames.add("filter-60-hd");
		filterNames.add("filter-61-hd");
		filterNames.add("filter-62-hd");
		filterNames.add("flame3-th-hd");
		filterNames.add("molnia2-th-hd");
		filterNames.add("plast7-hd");
		filterNames.add("z18-hd");
		filterNames.add("1-th-hd");
		filterNames.add("2-th-hd");
	}

	/**
	 * pos is an index into filterNames, already shifted down from the adapter position. Without a
	 * connection only a toast is shown and nothing changes. Otherwise the shared progress dialog
	 * is shown here, and it is dismissed only by ApplyFilterTask's error path or by
	 * DownloadImageTask.
	 */
	public void applyFilter(int pos){
		if(isNetworkAvailable()) {
			hasChanges=true;
			try {
				progressDialog.show();
				new ApplyFilterTask(encodedImage, uploadPart, filterNames.get(pos))
						.execute();
			} catch (Exception e) {
				Log.e("err", e.getMessage() + "-");
			}
		}else {
			Toast.makeText(Editorpagescreen_activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Adapter data: index 0 is the unfiltered original and each later index i is the thumbnail for
	 * filterNames[i - 1], which makes the array exactly one longer than filterNames (94 against
	 * 93).
	 */
	Integer[] filterThumbnails = {R.drawable.icon, R.drawable.filte_62_hd, R.drawable.filte_57_hd, R.drawable.filte_58_hd,
			R.drawable.filte_59_hd, R.drawable.filte_60_hd, R.drawable.filte_61_hd, R.drawable.firsteffect,R.drawable.filte_63_hd, R.drawable.filte_64_hd,
			R.drawable.filte_65_hd, R.drawable.filte_66_hd, R.drawable.filte_67_hd, R.drawable.filte_68_hd,
			R.drawable.filte_69_hd, R.drawable.filte_70_hd, R.drawable.filte_71_hd, R.drawable.filte_72_hd,
			R.drawable.filte_73_hd, R.drawable.filte_74_hd, R.drawable.filte_75_hd, R.drawable.filte_76_hd,
			R.drawable.filte_77_hd, R.drawable.filte_78_hd, R.drawable.filte_79_hd, R.drawable.filte_80_hd,
			R.drawable.filte_81_hd, R.drawable.filte_82_hd, R.drawable.filte_83_hd, R.drawable.filte_84_hd,
			R.drawable.filter_3_th_hd,R.drawable.filter_4_th_hd,R.drawable.filter_5_th_hd,R.drawable.filter_6_th_hd,
			R.drawable.filter_7_th_hd,R.drawable.filter_8_th_hd,R.drawable.filter_9_th_hd, R.drawable.filter_10_th_hd,
			R.drawable.filter_11_th_hd, R.drawable.filter_12_th_hd, R.drawable.filter_13_th_hd, R.drawable.filter_14_th_hd,
			R.drawable.filter_15_th_hd,  R.drawable.filter_16_th_hd, R.drawable.filter_17_th_hd,R.drawable.filter_18_th_hd,
			R.drawable.filter_19_th_hd, R.drawable.filter_20_th_hd, R.drawable.filter_21_th_hd, R.drawable.filter_22_th_hd,
			R.drawable.filter_23_th_hd, R.drawable.filter_24_th_hd, R.drawable.filter_25_th_hd, R.drawable.filter_26_th_hd,
			R.drawable.filter_27_th_hd, R.drawable.filter_28_th_hd, R.drawable.filter_29_th_hd,  R.drawable.filter_30_th_hd,
			R.drawable.filter_33_th_hd, R.drawable.filter_34_th_hd, R.drawable.filter_35_th_hd, R.drawable.filter_36_th_hd,
			R.drawable.filter_37_th_hd, R.drawable.filter_38_th_hd, R.drawable.filter_39_th_hd, R.drawable.filter_40_th_hd,

			R.drawable.filter_41_hd, R.drawable.filter_42_hd, R.drawable.filter_43_hd, R.drawable.filter_44_hd,
			R.drawable.filter_45_hd, R.drawable.filter_46_hd, R.drawable.filter_47_hd, R.drawable.filter_48_hd,
			R.drawable.filter_49_hd, R.drawable.filter_50_hd, R.drawable.filter_51_hd, R.drawable.filter_52_hd,
			R.drawable.filter_53_hd, R.drawable.filter_54_hd, R.drawable.filter_55_hd, R.drawable.filter_56_hd,
			R.drawable.filter_57_hd, R.drawable.filter_58_hd, R.drawable.filter_59_hd, R.drawable.filter_60_hd,
			R.drawable.filter_61_hd, R.drawable.filter_62_hd, R.drawable.flame3_th_hd, R.drawable.molnia2_th_hd,
			R.drawable.plast7_hd, R.drawable.z18_hd, R.drawable.th_hd_1, R.drawable.th_hd_2};

	/**
	 * Horizontal thumbnail list; its item count comes from filterThumbnails, and it reads the
	 * activity's selectedFilterIndex to choose which item gets the white oval background.
	 */
	class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder>{

		public FilterAdapter(){

		}

		/**
		 * One shared drawable, set up in the instance initializer, used as the background of
		 * whichever item is selected; all other items get a null background.
		 */
		GradientDrawable selectedBackground=new GradientDrawable();
		{
			selectedBackground.setShape(GradientDrawable.OVAL);
			selectedBackground.setColor(Color.WHITE);
		}

		@Override
		public void onBindViewHolder(FilterViewHolder holder, final int position) {

			holder.container.setBackground(selectedFilterIndex == position ? selectedBackground : null);

			holder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The selection is recorded at once, but the highlight is only redrawn by
					// notifyDataSetChanged after the 100 ms delay.
					selectedFilterIndex = position;

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							int pos = position;

							// position 0 is the original image, the rest map to filterNames shifted by one
							if(pos>0){
								applyFilter(--pos);
							}else{
								// Clearing the filtered result makes the save button answer "Apply
								// effect first" until another filter succeeds.
								filteredBitmap = null;
								mainImageView.setImageBitmap(originalBitmap);
							}
							notifyDataSetChanged();


						}
					}, 100);
				}
			});

			// Thumbnails load through Picasso with ImageTransform applied and the app icon as
			// placeholder; the final into call starts the request.
			RequestCreator rq=Picasso.with(Editorpagescreen_activity.this).load(filterThumbnails[position]);
			rq.transform(new ImageTransform());
			rq.placeholder(R.drawable.icon);
			rq.into(holder.thumbnail);
		}

		@Override
		public int getItemCount() {
			return filterThumbnails.length;
		}

		@Override
		public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.datatmly, parent, false);
			return new FilterViewHolder(itemView);
		}

		class FilterViewHolder extends RecyclerView.ViewHolder{

			public ImageView thumbnail;
			public RelativeLayout container;

			public FilterViewHolder(View view) {
				super(view);
				thumbnail = view.findViewById(R.id.labarteffimgvw);
				container = view.findViewById(R.id.releffparent);
			}
		}
	}

	/**
	 * Copies the whole source file to the destination through file channels, overwriting what is
	 * there; streams are closed only after the transfer returns.
	 */
	public void copyFile(File sourceFile, File destFile) throws IOException {
		FileInputStream source = new FileInputStream(sourceFile);
		FileOutputStream destination = new FileOutputStream(destFile);
		FileChannel sourceChannel = source.getChannel();
		FileChannel destinationChannel = destination.getChannel();
		sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);

		source.close();
		destination.close();
	}

	/**
	 * True when an active network exists and is connected or connecting; a null active network,
	 * e.g. in airplane mode, counts as offline.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Cancelled or failed results are ignored. Request 100 is the camera, 101 the gallery and 2222
	 * the crop screen. The first two both hand their bitmap to CropTask, which starts the crop
	 * screen, whose result comes back here as 2222.
	 */
	@Override
	protected void onActivityResult(int request_Code, int result_Code, Intent i) {
		super.onActivityResult(request_Code, result_Code, i);
		if (result_Code == Activity.RESULT_OK) {
			if (request_Code == 100) {
				// Reads the capture from tempPhotoFile, which the camera option set before
				// launching, and passes it with the file to ImageOrientation.rotateBitmap before
				// cropping.
				Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath());
				Bitmap rotatedBitmap = ImageOrientation.rotateBitmap(tempPhotoFile, bitmap);
				new CropTask(rotatedBitmap).execute();
			}else if (request_Code == 101) {
				Bitmap pickedBitmap = ImagePickerHelper.getImageFromResult(Editorpagescreen_activity.this, result_Code, i);
				new CropTask(pickedBitmap).execute();
			}else if (request_Code == 2222) {
				// A missing "image-path" extra leaves the current photo and selection untouched.
				String path = i.getStringExtra("image-path");

				if (path == null) {
					return;
				}else {
					hasChanges=true;
					// Resets the list to the original thumbnail and re-encodes the new photo, so
					// later filter requests use the cropped image.
					selectedFilterIndex = 0;
					filterAdapter.notifyDataSetChanged();
					filterList.scrollToPosition(0);
					originalBitmap = BitmapFactory.decodeFile(path);
					mainImageView.setImageBitmap(originalBitmap);
					encodeImage(originalBitmap);
				}
			}
		}
	}

	/**
	 * Writes the bitmap as PNG to temp.jpg on external storage off the main thread. It then copies
	 * that to croptemp.jpg, the same file onCreate reads, and opens the crop screen on it with a
	 * 3:3 aspect for result 2222.
	 */
	class CropTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		String cropPath;
		String tempPath;
		boolean success;
		Bitmap bitmap;
		public CropTask(Bitmap bmp) {
			bitmap=bmp;
		}

		@Override
		protected Void doInBackground(Void... params) {
			cropPath = Environment.getExternalStorageDirectory() + "/croptemp.jpg";
			tempPath = Environment.getExternalStorageDirectory() + "/temp.jpg";
			File file=new File(tempPath);
			try {
				file.createNewFile();
				try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
					// A null bitmap (e.g. a decode that failed) throws here, is caught below and
					// ends in the "Image not found" toast.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
				}
				success=true;
			} catch (Exception e) {
				success=false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if(success){
				try {
					File f1 = new File(cropPath);
					File f2 = new File(tempPath);

					try {
						if (!f1.exists()) {
							f1.createNewFile();
						}
						// A failed copy is only logged; the crop screen is still started on
						// croptemp.jpg as it stands.
						copyFile(f2,f1);
					} catch (IOException e) {
						Log.e("err1" ,e.getMessage()+"-");
					}

					Intent i = new Intent(getApplicationContext(), CropImage.class);
					i.putExtra("image-path", f1.getAbsolutePath());
					i.putExtra("aspectX",3);
					i.putExtra("aspectY",3);
					startActivityForResult(i,2222);
				}catch (Exception e){
					Log.e("err" ,e.getMessage()+"-");
				}
			}else
				Toast.makeText(Editorpagescreen_activity.this, "Image not found", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Editorpagescreen_activity.this,R.style.YourAlertDialogTheme);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Processing image");
			progressDialog.show();
		}
	}

	/**
	 * Without changes, or after "yes", it goes back to the first screen and finishes this one;
	 * "no" just closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		if(hasChanges){
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Editorpagescreen_activity.this,R.style.YourAlertDialogTheme);
			builder.setMessage("Do you want to discard your changes ?");

			builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

					Intent intent = new Intent(Editorpagescreen_activity.this, Firstpagescreen_activity.class);
					startActivity(intent);
					finish();
				}
			});
			builder.setNegativeButton("no", null);
			builder.create().show();
		}else {
			Intent intent = new Intent(Editorpagescreen_activity.this, Firstpagescreen_activity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editorpagescreen);
		// Replaces the VM policy with an empty one, which turns off the file-URI exposure check
		// that the camera intent's Uri.fromFile would otherwise trip on newer platform versions.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		progressBar = findViewById(R.id.aplyprgd);

		// Filter names and the shared progress dialog must exist before any thumbnail tap can call
		// applyFilter.
		populateFilterNames();
		initImageLoader();

		progressDialog=new ProgressDialog(Editorpagescreen_activity.this,R.style.YourAlertDialogTheme);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Applying Lab Art Effect . . .");

		backButton=findViewById(R.id.actbkvl);
		saveButton=findViewById(R.id.svfnlimg);
		mainImageView=findViewById(R.id.actualusrimgvw);
		changeButton = findViewById(R.id.changeimg);

		// The starting photo is whatever the crop flow last left in croptemp.jpg; it is encoded
		// immediately so the first filter request has data to send.
		originalBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/croptemp.jpg");
		mainImageView.setImageBitmap(originalBitmap);
		encodeImage(originalBitmap);

		filterList=findViewById(R.id.cuseffhscvw);

		filterList.setLayoutManager(new LinearLayoutManager(Editorpagescreen_activity.this,LinearLayoutManager.HORIZONTAL,false));
		filterAdapter=new FilterAdapter();
		filterList.setAdapter(filterAdapter);

		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Each step of the change-photo dialog runs after a 100 ms delay on the main
				// thread.
				new Handler().postDelayed(new Runnable(){
					public void run() {

						final Dialog dialog = new Dialog(Editorpagescreen_activity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.change_photo);

						ImageView closedialog = dialog.findViewById(R.id.closedialog);
						LinearLayout choosegallery = dialog.findViewById(R.id.tkimggal);
						LinearLayout choosecamera = dialog.findViewById(R.id.tkimgcam);

						closedialog.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								new Handler().postDelayed(new Runnable(){
									public void run() {

										dialog.dismiss();
									}
								}, 100);
							}
						});

						choosegallery.setOnClickListener(new View.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(View v) {

								new Handler().postDelayed(new Runnable(){
									public void run() {

										dialog.dismiss();

										// The gallery and camera options both refuse to start
										// without a network connection, because the chosen photo
										// is only useful for the remote filters.
										if(isNetworkAvailable()) {
											Intent pickPhoto = new Intent(Intent.ACTION_PICK,
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											pickPhoto.setType("image/*");
											startActivityForResult(pickPhoto, 101);
										}else {
											Toast.makeText(Editorpagescreen_activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
										}
									}
								}, 100);

							}
						});

						choosecamera.setOnClickListener(new View.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(View v) {

								new Handler().postDelayed(new Runnable(){
									public void run() {
										dialog.dismiss();
										// Uses external storage when it is mounted, otherwise the
										// app's private files directory; the result is kept in
										// tempPhotoFile for request 100.
										if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
											tempPhotoFile = new File(Environment.getExternalStorageDirectory(), tempPhotoName);
										} else {
											tempPhotoFile = new File(getFilesDir(), tempPhotoName);
										}

										if(isNetworkAvailable()) {
											Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
											startActivityForResult(photoIntent, 100);
										}else {
											Toast.makeText(Editorpagescreen_activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
										}
									}
								}, 100);

							}
						});

						dialog.show();
					}
				}, 100);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(filteredBitmap !=null) {

					// Creates only the last directory level of the storage folder (mkdir, not
					// mkdirs) before saving starts.
					File file = new File(Firstpagescreen_activity.storageFolder);
					if(!file.exists()){
						file.mkdir();
					}
					new SaveImageTask().execute();
				}else{
					Toast.makeText(Editorpagescreen_activity.this, "Apply effect first", Toast.LENGTH_SHORT).show();
				}

			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				onBackPressed();
			}
		});

	}

	/**
	 * Saves filteredBitmap as LabArt<current millis>.png in the app's storage folder, registers it
	 * with the media scanner, then opens the preview screen on that path.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog progressDialog;
		File outFile;
		boolean success;
		/**
		 * Finds the tightest box around pixels whose ARGB value is non-zero. Only 0x00000000
		 * counts as empty, so a transparent pixel with colour bits counts as content. The order is
		 * left column, top row, right column, then bottom row, each later scan limited by the
		 * earlier bounds. A fully empty bitmap leaves all bounds at the edges and comes back full
		 * size. A 100x80 image with only its top 18 rows empty becomes 100x62.
		 */
		Bitmap trimTransparentEdges(Bitmap bm){
			int minX = 0;
			int minY = 0;
			int maxX = bm.getWidth() - 1;
			int maxY = bm.getHeight() - 1;

			int[] intArray = new int[bm.getWidth() * bm.getHeight()];
			bm.getPixels(intArray, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

			for (int x = 0; x < bm.getWidth(); x++) {
				boolean transparentColumn = true;
				for (int y = 0; y < bm.getHeight(); y++) {
					if (intArray[ (y*bm.getWidth()) + x] != 0) {
						transparentColumn = false;
						break;
					}
				}
				if (!transparentColumn) {
					minX = x;
					break;
				}
			}
			for (int y = 0; y < bm.getHeight(); y++) {
				boolean transparentRow = true;
				for (int x = minX; x < bm.getWidth(); x++) {
					if (intArray[ (y*bm.getWidth()) + x] != 0) {
						transparentRow = false;
						break;
					}
				}
				if (!transparentRow) {
					minY = y;
					break;
				}
			}
			for (int x = bm.getWidth() - 1; x >= minX; x--) {
				boolean transparentColumn = true;
				for (int y = bm.getHeight() - 1; y >= minY; y--) {
					if (intArray[ (y*bm.getWidth()) + x] != 0) {
						transparentColumn = false;
						break;
					}
				}
				if (!transparentColumn) {
					maxX = x;
					break;
				}
			}
			for (int y = bm.getHeight() - 1; y >= minY; y--) {
				boolean transparentRow = true;
				for (int x = bm.getWidth() - 1; x >= minX; x--) {
					if (intArray[ (y*bm.getWidth()) + x] != 0) {
						transparentRow = false;
						break;
					}
				}
				if (!transparentRow) {
					maxY = y;
					break;
				}
			}

			return Bitmap.createBitmap(bm, minX, minY, maxX - minX + 1, maxY - minY + 1);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if(success) {
				Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(Editorpagescreen_activity.this,PreviewImagepagescreen_activity.class);
				intent.putExtra("ipath",outFile.getAbsolutePath());
				startActivity(intent);
				finish();

				// The interstitial is shown only if it has finished loading; otherwise the save
				// completes without it.
				if(interstitialAd.isLoaded()) {
					interstitialAd.show();
				}

			}
			else
				Toast.makeText(Editorpagescreen_activity.this, "Saving failed", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Editorpagescreen_activity.this,R.style.YourAlertDialogTheme);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving effect");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			outFile = new File(Firstpagescreen_activity.storageFolder + "/LabArt" + System.currentTimeMillis() + ".png");
			try {
				try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
					Bitmap b = trimTransparentEdges(filteredBitmap);
					b.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
				}
				success = true;
				MediaScannerConnection.scanFile(Editorpagescreen_activity.this, new String[] {outFile.getAbsolutePath()}, null, null);
			} catch (Exception e) {
				Log.e("err", e.getMessage()+"-");
				success = false;
			}
			return null;
		}
	}

	/**
	 * Fetches the filtered image from the output URL, leaves its top 18 pixel rows transparent and
	 * makes it the current filtered result. Every outcome dismisses the dialog and hides the
	 * progress bar, which closes the flow started by applyFilter.
	 */
	class DownloadImageTask extends AsyncTask<Object, Object, Object> {
		private Bitmap bitmap = null;
		private String url;

		private DownloadImageTask(String path) {
			url=path;
		}

		@Override
		protected Object doInBackground(Object... arg0) {

			try (InputStream in = (new URL(url)).openConnection().getInputStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("err dn img", e.getMessage()+"-");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			if(bitmap !=null) {
				Paint paint=new Paint();
				paint.setFilterBitmap(true);

				int W=bitmap.getWidth();
				int H=bitmap.getHeight();

				// drop the top 18 pixel rows of the downloaded result
				Bitmap finalp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
				RectF rectF = new RectF(0,18,W,H);
				Canvas canvas = new Canvas(finalp);
				Path path = new Path();
				path.addRect(rectF, Path.Direction.CW);
				canvas.clipPath(path);
				Rect rect=new Rect(0,18,bitmap.getWidth(),bitmap.getHeight());
				canvas.drawBitmap(bitmap,rect,new Rect(0,18,W,H),paint);

				// A scale of 1 by 1 makes this a plain same-size copy of finalp.
				Matrix m=new Matrix();
				m.postScale(1,1);
				bitmap=Bitmap.createBitmap(finalp,0,0,W,H,m,true);

				filteredBitmap = bitmap;
				mainImageView.setImageBitmap(filteredBitmap);
			}
			else{
				Toast.makeText(Editorpagescreen_activity.this, "Image Not Found, Try Again", Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the encoded image as "fileToUpload" to the service URL built from a fixed prefix plus
	 * the filter name, and returns the reply's "file_link" value. Any exception becomes the
	 * literal "error", which onPostExecute checks for.
	 */
	private class ApplyFilterTask extends AsyncTask<Object, Object, String> {
		String result;
		String filterName;
		String imageData;

		public ApplyFilterTask(String image, c_2 uploadPart,String filter){
			imageData=image;
			filterName=filter;
			Log.e("type",filterName+"-");
		}

		@Override
		protected String doInBackground(Object... params) {
			ArrayList<RequestParam> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new RequestParam("fileToUpload", imageData));

			try {
				String baseApi = "-opaa-opaa-filte-115" + filterName;
				String url = "https://color.photofuneditor.com/" + baseApi;

				FilterApiClient apiClient = new FilterApiClient();
				JSONObject json = apiClient.postRequest(url, nameValuePairs);
				result = json.optString("file_link");
			}
			catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String file_link) {
			super.onPostExecute(file_link);

			if(file_link.equals("error")){
				progressDialog.dismiss();
				progressBar.setVisibility(View.GONE);
				Toast.makeText(Editorpagescreen_activity.this, "Network connection error", Toast.LENGTH_LONG).show();
			}else {
				// On success the link is joined to the service's output path and downloaded, and
				// DownloadImageTask takes over dismissing the dialog and progress bar.
				resultUrl = "https://color.photofuneditor.com/output/" + file_link;

				new DownloadImageTask(resultUrl).execute();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the inline progress bar is shown here; the modal dialog was already shown by
			// applyFilter.
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
