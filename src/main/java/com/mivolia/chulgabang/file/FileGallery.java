/*
 * Lets the user pick an image from the gallery, resolves it to a file path, optionally hands that
 * file to the system crop activity, and on success stores the final path under IMAGE_FILEPATH and
 * finishes with RESULT_OK. Most picks are resolved through the MediaStore DATA column. URIs that
 * look remote are instead streamed into a timestamp-named file under cgb/image. Crop settings come
 * from the ARRAY extra and are saved across recreation with filePath. The filePath field only ever
 * holds the crop output path, because the picked path lives in a local variable in
 * onActivityResult.
 */
package com.mivolia.chulgabang.file;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.gun0912.tedpermission.util.ObjectUtils;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileGallery extends BaseActivity {

	/**
	 * These constants serve as case labels in onActivityResult, so the gallery and crop request
	 * codes must differ for the switch to compile.
	 */
	private final int IMAGE_GALLERY           = Constants.REQUEST_CODE_GALLERY;
	private final int IMAGE_GALLERY_CROP      = Constants.REQUEST_CODE_CROP;

	/**
	 * Indexes 0 and 1 are the crop aspect ratio and 2 and 3 the crop output size. A 0 at index 4
	 * selects cropping, so at least five entries are needed.
	 */
	private int[] cropOptions;
	private String filePath                   = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState == null) {
			cropOptions = getIntent().getIntArrayExtra("ARRAY");
		} else {
			cropOptions = savedInstanceState.getIntArray("array");
			filePath = savedInstanceState.getString("filePath");
		}

		init();
	}

	@Override
	public void init() {

		try {
			// The picker is launched only while filePath is empty, and any exception from the
			// launch is discarded.
			if(ObjectUtils.isEmpty(filePath)) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					IMAGE_GALLERY);
			}
		} catch(Exception e) {

		}
	}

	/**
	 * Queries the DATA column for the URI and returns the first row's value. A null cursor or an
	 * empty result throws, and that exception reaches the catch in onActivityResult, which
	 * finishes the activity.
	 */
	public String getFilePath(Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * Copies the content behind the Uri into a timestamp-named file under cgb/image. The path is
	 * returned whenever the File was built. If the copy threw, the partial file is deleted, so the
	 * caller's exists() check covers every failed copy.
	 */
	private String getFilePathOther(Uri uri) {
		setDirectory();

		File file = null;

		try {
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cgb/image/" + System.currentTimeMillis());

			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);

			byte[] buf = new byte[1024];
			int len;

			// The loop copies in 1024-byte chunks until read returns -1. For example, a 2500-byte
			// image takes reads of 1024, 1024 and 452 bytes.
			while((len = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, len);
			}

			out.close();
			in.close();

		} catch(FileNotFoundException e) {
			Logger.log(Log.ERROR, e.getClass().toString());
		} catch(IOException e) {
			Logger.log(Log.ERROR, e.getClass().toString());
			file.delete();
		} catch(Exception e) {
			Logger.log(Log.ERROR, e.getClass().toString());
			if(file != null) file.delete();
		}

		return file != null ? file.getPath() : "";
	}

	private Uri getExtraOutputUri() {
		setDirectory();

		// Each call overwrites the field, so starting a crop makes filePath point at the crop
		// output rather than the picked image.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cgb/image/" + System.currentTimeMillis();

		return Uri.fromFile(new File(filePath));
	}

	private void setDirectory() {
		File directory = new File(Environment.getExternalStorageDirectory(), "cgb/image");

		if(!directory.exists()) {
			directory.mkdirs();
		}
	}

	private void finishActivity() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case IMAGE_GALLERY :

				if(resultCode == RESULT_OK) {

					try {
						Uri uri = data.getData();

						Logger.log(Log.DEBUG, uri.toString());

						// This local shadows the field, so the picked path never reaches the field
						// or the saved state. Only getExtraOutputUri sets the field.
						String filePath;

						// URIs whose last segment contains http, or that contain the listed picasa
						// provider prefix, are copied through an input stream into local storage.
						// All other URIs go through the DATA column lookup.
						if(uri.getLastPathSegment().contains("http") ||
							uri.toString().contains("content://com.google.android.gallery3d.provider/picasa/item")) {
							filePath = getFilePathOther(uri);
						} else {
							filePath = getFilePath(uri);
						}

						if(!ObjectUtils.isEmpty(filePath)) {
							File file = new File(filePath);

							// A missing file shows a one-button alert, and clicking it dismisses
							// the alert and finishes without a result.
							if(file.exists()) {

								// When cropping, the picked file is the crop input and a fresh
								// timestamp file becomes the crop output.
								if(cropOptions[4] == 0) {
									Intent intent = new Intent("com.android.camera.action.CROP");
									intent.setDataAndType(Uri.fromFile(file), "image/*");
									intent.putExtra(MediaStore.EXTRA_OUTPUT, getExtraOutputUri());
									intent.putExtra("scale", true);
									intent.putExtra("aspectX", cropOptions[0]);
									intent.putExtra("aspectY", cropOptions[1]);
									intent.putExtra("outputX", cropOptions[2]);
									intent.putExtra("outputY", cropOptions[3]);
									startActivityForResult(intent, IMAGE_GALLERY_CROP);
								} else {
									editor.putString("IMAGE_FILEPATH", filePath);
									editor.commit();
									setResult(RESULT_OK);
									finishActivity();
								}

							} else {
								SimpleAlertDialog.singleClick(this, getString(R.string.file_empty_message),
									new DialogInterface.OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											DialogDismisser.dismiss(dialog);
											finishActivity();
										}
									});
							}

						} else {
							finishActivity();
						}

					} catch(Exception e) {
						// A null result intent, a null URI, a failed lookup or a short cropOptions
						// array all land here. The activity then finishes without a result.
						Logger.log(Log.ERROR, e.getClass().toString());
						finishActivity();
					}

				} else {
					finishActivity();
				}

				break;
			case IMAGE_GALLERY_CROP :

				if(resultCode == RESULT_OK) {

					if(!ObjectUtils.isEmpty(filePath)) {
						File file = new File(filePath);

						if(file.exists()) {
							editor.putString("IMAGE_FILEPATH", filePath);
							editor.commit();
							setResult(RESULT_OK);
						}
					}
				}

				// This runs whether or not cropping succeeded. Without setResult the caller
				// receives the default cancelled result.
				finishActivity();

				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putIntArray("array", cropOptions);
		outState.putString("filePath", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}
}
