/*
 * Serves as a start screen where the user takes a photo, picks one from the gallery or opens the
 * saved collection. It also offers a popup menu for sharing, rating and the privacy page. Camera
 * and gallery results are decoded to a Bitmap, written to a temp file by a background task, copied
 * to a second file and handed to CropImage; a successful crop opens the editor and closes this
 * screen. On API 23 and up, each launcher first checks the storage permission and sends a denial
 * to a settings prompt; camera and gallery also require a network connection. Back presses pass
 * through a randomly shown, preference-limited rating dialog before an exit confirmation.
 */
package dkds.vkd.piclab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import croputils.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Random;

@SuppressLint("NewApi")
public class Firstpagescreen_activity extends Activity {
	/**
	 * Rebuilt on each tap of the privacy icon; the item handlers reach it through this field to
	 * dismiss it.
	 */
	PopupWindow privacyPopup;
	/**
	 * Each is disabled on tap so a second tap cannot queue another launch; the flow that follows
	 * re-enables it.
	 */
	LinearLayout cameraButton, galleryButton, collectionButton;
	/**
	 * Backed by the "prefrateus" file, which holds the "ratenow" and "later" tap counts that
	 * decide whether the rating dialog may appear.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * The camera writes into this file through EXTRA_OUTPUT, and it is decoded when a capture
	 * returns with request code 100.
	 */
	File photoFile;
	/**
	 * Set on every onCreate to the external storage root joined with the app name; static so it is
	 * readable without an instance.
	 */
	public static String storageFolder;
	/**
	 * Fixed name, so each capture overwrites the previous one.
	 */
	String photoFileName = "temp_photo.jpeg";
	/**
	 * In-memory copies of the stored counts, reloaded in showRateDialog before being incremented
	 * and written back.
	 */
	int rateNowCount = 0, laterCount = 0;
	/**
	 * Not persisted, so it resets with each new instance and only the first back press of an
	 * instance can lead to the rating dialog.
	 */
	boolean rateDialogShown;
	/**
	 * Held in a field so the Allow and Later handlers can dismiss the dialog they belong to.
	 */
	AlertDialog permissionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstpagescreen);
		// Null on first launch; otherwise restores the camera target saved in onSaveInstanceState
		// before any result arrives.
		if (savedInstanceState != null) {
			photoFile = (File) savedInstanceState.getSerializable("photoFile");
		}
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		// The ads SDK is initialized with the app id resource before the banner below requests an
		// ad.
		MobileAds.initialize(this, getString(R.string.DK_app_id));

		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		prefs = getSharedPreferences("prefrateus", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		galleryButton = findViewById(R.id.tkimggal);
		cameraButton = findViewById(R.id.tkimgcam);
		collectionButton = findViewById(R.id.allpiccltn);

		storageFolder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

		galleryButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Disabled before the 100 ms delay so repeated taps cannot start several pickers;
				// it stays disabled while permission is asked and comes back in
				// onRequestPermissionsResult or onActivityResult.
				galleryButton.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Runtime permission exists only from API 23; below it the permission was
						// granted at install, so the picker opens at once, still behind the
						// network check.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								// Code 101 lets onRequestPermissionsResult resume the gallery path
								// once the user answers.
								requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101);
							} else {
								// A picker only starts while a network is active or connecting;
								// offline, the button comes back and a toast explains.
								if (isNetworkAvailable()) {
									Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									intent.setType("image/*");
									startActivityForResult(intent, 101);
								} else {
									galleryButton.setEnabled(true);
									Toast.makeText(Firstpagescreen_activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							if (isNetworkAvailable()) {
								Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(intent, 101);
							} else {
								galleryButton.setEnabled(true);
								Toast.makeText(Firstpagescreen_activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
							}
						}

					}
				}, 100);
			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				cameraButton.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {

						// The photo target is the external storage root when it is mounted,
						// otherwise the app's private files directory.
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							photoFile = new File(Environment.getExternalStorageDirectory(), photoFileName);
						} else {
							photoFile = new File(getFilesDir(), photoFileName);
						}

						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								// Code 102 lets onRequestPermissionsResult resume the capture with
								// the photoFile chosen just above.
								requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 102);
							} else {
								if (isNetworkAvailable()) {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
									// Code 100 marks a capture in onActivityResult, which decodes
									// photoFile rather than reading the returned intent.
									startActivityForResult(intent, 100);
								} else {
									cameraButton.setEnabled(true);
									Toast.makeText(Firstpagescreen_activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							if (isNetworkAvailable()) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
								startActivityForResult(intent, 100);
							} else {
								cameraButton.setEnabled(true);
								Toast.makeText(Firstpagescreen_activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
							}
						}

					}
				}, 100);
			}
		});

		collectionButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				collectionButton.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// The collection needs only the storage permission, no network; on success
						// this screen finishes, so going back from the collection does not return
						// here.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								// Code 103 lets onRequestPermissionsResult open the collection
								// once granted.
								requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 103);
							} else {
								Intent intent = new Intent(Firstpagescreen_activity.this, PhotoColletionpagescreen_activity.class);

								startActivity(intent);
								finish();
							}
						} else {
							Intent intent = new Intent(Firstpagescreen_activity.this, PhotoColletionpagescreen_activity.class);

							startActivity(intent);
							finish();
						}

					}
				}, 100);
			}
		});

		ImageView privacyButton = findViewById(R.id.labprvcy);
		privacyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A fresh popup and layout are built on every tap, replacing the previous instance
				// in the field.
				privacyPopup = new PopupWindow(Firstpagescreen_activity.this);
				// A background must be set for a PopupWindow to treat outside touches as dismissal
				// on older platform versions.
				privacyPopup.setBackgroundDrawable(new BitmapDrawable());
				View layout = getLayoutInflater().inflate(R.layout.appprivacylay, null);
				privacyPopup.setContentView(layout);

				LinearLayout morelbapp = layout.findViewById(R.id.morelbapp);
				LinearLayout shareappvl = layout.findViewById(R.id.shareappvl);
				LinearLayout ratusvl = layout.findViewById(R.id.ratusvl);
				LinearLayout picprvy = layout.findViewById(R.id.picprvy);

				morelbapp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each item waits 100 ms before acting, then dismisses the popup.
						new Handler().postDelayed(new Runnable() {
							public void run() {

								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio")));

								privacyPopup.dismiss();

							}
						}, 100);

					}
				});

				shareappvl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// The share text names the app and links to its store listing,
								// built from this package name.
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, "Try this awesome application "
										+ getResources().getString(R.string.app_name)
										+ " .click the link to download now "
										+ "http://play.google.com/store/apps/details?id="
										+ getPackageName());
								startActivity(Intent.createChooser(share, "Share using"));
								privacyPopup.dismiss();
							}
						}, 100);
					}

				});

				ratusvl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// The popup is dismissed first because the rating dialog takes its
								// place.
								privacyPopup.dismiss();

								final Dialog dialog = new Dialog(Firstpagescreen_activity.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.mainrateus);

								final ImageView imgLater = dialog.findViewById(R.id.imglater);
								final ImageView imgRateNow = dialog.findViewById(R.id.imgratenow);
								// Only rate now is offered here, and this path leaves the stored
								// counts untouched, so it does not change when the back-press
								// dialog appears.
								imgLater.setVisibility(View.GONE);
								imgRateNow.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Shows ratenow_unpresed for 100 ms as tap feedback, then
										// restores ratenow_presed before opening the store page.
										imgRateNow.setImageResource(R.drawable.ratenow_unpresed);

										new Handler().postDelayed(new Runnable() {
											public void run() {
												imgRateNow.setImageResource(R.drawable.ratenow_presed);
												dialog.dismiss();
												startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
											}
										}, 100);
									}
								});
								dialog.show();
							}
						}, 100);
					}
				});

				picprvy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								privacyPopup.dismiss();
								startActivity(new Intent(Firstpagescreen_activity.this, PrivacyPolicy_activity.class));
							}
						}, 100);

					}
				});

				// Focusable plus outside-touchable means a tap outside the popup or a back press
				// dismisses it.
				privacyPopup.setFocusable(true);
				privacyPopup.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				privacyPopup.setOutsideTouchable(true);

				// Anchored beneath the privacy icon, shifted 20 pixels down.
				privacyPopup.showAsDropDown(privacyButton, 0, 20);

			}
		});

	}

	/**
	 * Only calls through to the superclass.
	 */
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A screen recreated while the camera is in front still reads the photo from photoFile.
		outState.putSerializable("photoFile", photoFile);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both buttons come back on every result, including cancels, since each launch disabled
		// one of them.
		galleryButton.setEnabled(true);
		cameraButton.setEnabled(true);
		// Any non-OK result, such as a cancelled pick or capture, stops here; code 103 from the
		// settings screen has no branch either.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				// No data is read from the camera intent; the image is read back from photoFile,
				// which the camera wrote through EXTRA_OUTPUT.
				Bitmap rawBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
				// The decoded bitmap and its file go to ImageOrientation.rotateBitmap, and its
				// result is what gets saved and cropped.
				Bitmap finalBitmap = ImageOrientation.rotateBitmap(photoFile, rawBitmap);
				new SaveCropTask(finalBitmap).execute();
			} else if (requestCode == 101) {
				// Decoding the picked image is left to ImagePickerHelper; if it yields null,
				// SaveCropTask ends with "Image not found".
				Bitmap pickedBitmap = ImagePickerHelper.getImageFromResult(Firstpagescreen_activity.this, resultCode, data);
				new SaveCropTask(pickedBitmap).execute();
			} else if (requestCode == 2222) {
				// Only the presence of the cropper's "image-path" extra is checked; the editor is
				// started with no extras and this screen finishes.
				if (data.getStringExtra("image-path") != null) {
					startActivity(new Intent(Firstpagescreen_activity.this, Editorpagescreen_activity.class));
					finish();
				}
			}
		}
	}

	public void onBackPressed() {
		// The first back press sets the flag and calls showRateDialog, which shows either the
		// rating dialog or the exit prompt. A second back press on the same instance goes straight
		// to showExitDialog.
		if (!rateDialogShown) {
			rateDialogShown = true;
			showRateDialog();
		} else {
			showExitDialog();
		}
	}

	// Writes the bitmap to a temp file, copies it and opens the cropper on the copy
	class SaveCropTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The bitmap to save; it may be null when decoding failed.
		 */
		Bitmap bitmap;
		ProgressDialog progressDialog;
		/**
		 * Written in doInBackground and read in onPostExecute on the UI thread, which AsyncTask
		 * runs after the background step completes.
		 */
		boolean saved;
		String cropPath, tempPath;

		public SaveCropTask(Bitmap bm) {
			bitmap = bm;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The progress dialog from onPreExecute is dismissed whatever the outcome.
			progressDialog.dismiss();
			if (saved) {
				try {
					File croptemp = new File(cropPath);
					File tempFile = new File(tempPath);
					try {
						// croptemp is created if it is missing. A copy failure is only logged, and
						// the cropper still opens on whatever croptemp holds.
						if (!croptemp.exists()) {
							croptemp.createNewFile();
						}
						copyFile(tempFile, croptemp);
					} catch (IOException e) {
						Log.e("err1", e.getMessage() + "-");
					}

					Intent in = new Intent(getApplicationContext(), CropImage.class);

					in.putExtra("image-path", croptemp.getAbsolutePath());
					// Equal aspectX and aspectY ask the cropper for a square selection.
					in.putExtra("aspectX", 3);
					in.putExtra("aspectY", 3);
					// Code 2222 routes the cropper's return to the editor branch of
					// onActivityResult.
					startActivityForResult(in, 2222);
				} catch (Exception e) {
					Log.e("err", e.getMessage() + "-");
				}
			} else {
				// Reached when writing the temp file failed, including when bitmap was null and
				// compress threw.
				Toast.makeText(Firstpagescreen_activity.this, "Image not found", Toast.LENGTH_SHORT).show();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(Firstpagescreen_activity.this, R.style.YourAlertDialogTheme);
			// Non-cancelable, so the user cannot dismiss it while the background save runs.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Processing image");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Both paths sit at the external storage root with fixed names, so each run overwrites
			// the files of the last one.
			cropPath = Environment.getExternalStorageDirectory() + "/croptemp.jpg";
			tempPath = Environment.getExternalStorageDirectory() + "/temp.jpg";
			File file = new File(tempPath);
			try {
				file.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(file)) {
					// Encoded as lossless PNG; the quality argument of 100 is ignored for PNG.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				}
				// Set only after the file was written and flushed without error; any exception,
				// including a NullPointerException from a null bitmap, leaves saved false.
				saved = true;
			} catch (Exception e) {
				saved = false;
			}
			return null;
		}
	}

	/**
	 * Copies src into dst in one channel transfer of the full size of src from position 0; opening
	 * dst with FileOutputStream truncates it first, so a shorter source leaves no trailing bytes.
	 */
	public void copyFile(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		inChannel.transferTo(0, inChannel.size(), outChannel);
		inStream.close();
		outStream.close();
	}

	/**
	 * Shown after a denial and non-cancelable, so the user must choose between this app's settings
	 * page and "Later", which finishes the activity.
	 */
	void showPermissionDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(Firstpagescreen_activity.this, R.style.YourAlertDialogTheme);
		dialog.setMessage("Allow permission to use this application.");
		dialog.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				permissionDialog.dismiss();
				Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// onActivityResult has no branch for code 103, so returning from settings only
				// re-enables camera and gallery.
				startActivityForResult(intent, 103);
			}
		});
		dialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				permissionDialog.dismiss();
				finish();
			}
		});
		permissionDialog = dialog.create();
		permissionDialog.setCancelable(false);
		permissionDialog.show();
	}

	void showExitDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Firstpagescreen_activity.this, R.style.YourAlertDialogTheme);

		alertDialog.setMessage("Are you sure you want to exit ?");

		// Non-cancelable, so only Yes, which finishes the activity, or No, which just closes the
		// dialog, leaves it.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alertDialog.setNegativeButton("No", null);

		alertDialog.create().show();
	}

	/**
	 * Returns false when there is no active network, and true for one that is connected or still
	 * connecting.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	void showRateDialog() {
		Random rg = new Random();
		// nextInt(51) yields 0 to 50, so caseValue runs from 20 to 70; the 31 values from 30 to 60
		// give about a 61 percent chance of going on. For example, 25 goes straight to the exit
		// prompt, while 45 checks the stored counts.
		int caseValue = rg.nextInt(51) + 20;
		if (caseValue >= 30 && caseValue <= 60) {
			rateNowCount = prefs.getInt("ratenow", 0);
			laterCount = prefs.getInt("later", 0);
			// Because both counts persist, the dialog stops appearing once Later has been tapped
			// twice or Rate now three times across launches.
			if (laterCount < 2 && rateNowCount < 3) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.mainrateus);

				final ImageView imgLater = dialog.findViewById(R.id.imglater);
				final ImageView imgRateNow = dialog.findViewById(R.id.imgratenow);

				imgLater.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imgLater.setImageResource(R.drawable.later_presed);

						new Handler().postDelayed(new Runnable() {
							public void run() {
								imgLater.setImageResource(R.drawable.later_unpresed);
								dialog.dismiss();
								// The counter is incremented from the value read above and
								// committed synchronously.
								laterCount++;
								prefsEditor.putInt("later", laterCount);
								prefsEditor.commit();
								// The exit prompt follows Later, so backing out still asks for
								// confirmation.
								showExitDialog();
							}
						}, 100);
					}
				});
				imgRateNow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imgRateNow.setImageResource(R.drawable.ratenow_unpresed);

						new Handler().postDelayed(new Runnable() {
							public void run() {
								imgRateNow.setImageResource(R.drawable.ratenow_presed);
								dialog.dismiss();
								rateNowCount++;
								prefsEditor.putInt("ratenow", rateNowCount);
								prefsEditor.commit();
								// The exit prompt is shown before the store page opens, so it is
								// waiting when the user returns.
								showExitDialog();
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
							}
						}, 100);
					}
				});
				dialog.show();
			} else {
				showExitDialog();
			}
		} else {
			showExitDialog();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty result array, as when the request is interrupted, matches no case.
		if (grantResults != null && grantResults.length > 0) {
			switch (requestCode) {
				case 101:
					// Only the first result is read, since each request asks for a single
					// permission.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (isNetworkAvailable()) {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 101);
						} else {
							galleryButton.setEnabled(true);
							Toast.makeText(Firstpagescreen_activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
						}
					} else {
						galleryButton.setEnabled(true);

						Toast.makeText(Firstpagescreen_activity.this, "Please allow permission", Toast.LENGTH_SHORT).show();
						showPermissionDialog();
					}
					break;
				case 102:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (isNetworkAvailable()) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// photoFile was set in the camera click handler before the request was
							// made, or restored from saved state.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							startActivityForResult(intent, 100);
						} else {
							cameraButton.setEnabled(true);
							Toast.makeText(Firstpagescreen_activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
						}
					} else {
						cameraButton.setEnabled(true);

						Toast.makeText(Firstpagescreen_activity.this, "Please allow permission", Toast.LENGTH_SHORT).show();
						showPermissionDialog();
					}
					break;
				case 103:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// As in the click handler, the collection opens on grant and this screen
						// finishes.
						startActivity(new Intent(Firstpagescreen_activity.this, PhotoColletionpagescreen_activity.class));
						finish();
					} else {
						collectionButton.setEnabled(true);

						Toast.makeText(Firstpagescreen_activity.this, "Please allow permission", Toast.LENGTH_SHORT).show();
						showPermissionDialog();
					}
					break;
			}
		}
	}
}
