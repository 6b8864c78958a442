/*
 * Launches the camera to take one photo into a timestamp-named file under cgb/image on external
 * storage, optionally hands that file to the system crop activity, and on success stores the final
 * path under IMAGE_FILEPATH and finishes with RESULT_OK. The crop settings arrive as an int array
 * in the ARRAY extra. They are saved across recreation together with filePath, so a recreated
 * activity waits for the pending result instead of opening the camera again. onCreate calls init
 * to start the capture, and onActivityResult handles the capture result and then, when cropping,
 * the crop result.
 */
package com.mivolia.chulgabang.file;

import android.content.DialogInterface;
import android.content.Intent;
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

public class FileCapture extends BaseActivity {

	/**
	 * Both request codes are case labels in onActivityResult, so they must differ or the switch
	 * does not compile.
	 */
	private final int IMAGE_CAPTURE           = Constants.REQUEST_CODE_CAPTURE;
	private final int IMAGE_CAPTURE_CROP      = Constants.REQUEST_CODE_CROP;

	/**
	 * Indexes 0 and 1 are the crop aspect ratio and 2 and 3 the crop output size. A 0 at index 4
	 * selects cropping, so the array needs at least five entries.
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
		// Only an empty path starts the camera. After recreation the restored path is non-empty,
		// so the pending capture is awaited rather than restarted.
		if(ObjectUtils.isEmpty(filePath)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getExtraOutputUri());
			startActivityForResult(intent, IMAGE_CAPTURE);
		}
	}

	private Uri getExtraOutputUri() {
		setDirectory();

		// Each call overwrites filePath, so once a crop starts the field points at the crop output
		// file instead of the photo.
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
		// Passing 0, 0 removes the closing animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case IMAGE_CAPTURE :

				if(resultCode == RESULT_OK) {

					try {
						if(!ObjectUtils.isEmpty(filePath)) {
							File file = new File(filePath);

							if(file.exists()) {

								if(cropOptions[4] == 0) {
									Intent intent = new Intent("com.android.camera.action.CROP");
									intent.setDataAndType(Uri.fromFile(file), "image/*");
									intent.putExtra(MediaStore.EXTRA_OUTPUT, getExtraOutputUri());
									intent.putExtra("scale", true);
									intent.putExtra("aspectX", cropOptions[0]);
									intent.putExtra("aspectY", cropOptions[1]);
									intent.putExtra("outputX", cropOptions[2]);
									intent.putExtra("outputY", cropOptions[3]);
									startActivityForResult(intent, IMAGE_CAPTURE_CROP);
								} else {
									// The result intent carries no data; the path is passed on
									// only through the IMAGE_FILEPATH entry.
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
						// Any exception here, including an index error from a cropOptions array
						// shorter than five, is logged by class name and ends the activity without
						// a result.
						Logger.log(Log.ERROR, e.getClass().toString());
						finishActivity();
					}

				} else {
					finishActivity();
				}

				break;
			case IMAGE_CAPTURE_CROP :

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

				// This runs whether or not cropping succeeded. Without setResult the caller gets
				// the default cancelled result.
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
