/*
 * Lets the user rate a store, write a comment and attach up to three pictures, then uploads them
 * as one multipart review. Tapping an image slot records its view id in id and offers gallery or
 * camera, plus delete once the slot is filled. The picker's result is shown as a shrunk, upright
 * preview, while the slot's full path is kept in filePath1 to filePath3. getImageView and
 * setFilePath both route by id. Registering needs a non-empty comment and a confirmation, and a
 * successful save finishes with RESULT_OK.
 */
package com.mivolia.chulgabang.main.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.order.review.OrderReview;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.file.FileCapture;
import com.mivolia.chulgabang.file.FileGallery;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.ReviewService;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ReviewWrite extends BaseAppCompatActivity {

    /**
     * Passed unchanged as the ARRAY extra to both picker activities.
     */
    private static final int[] cropOptions = new int[]{0, 0, 0, 0, 1};

    /**
     * Menu for an empty slot, with gallery and capture; items2 adds delete as the third choice.
     */
    private String[] items1;
    private String[] items2;
    private long storeSeq;
    private long orderInfoSeq;

    private RatingBar ratingBar;
    private TextView textView;
    private EditText editText;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ReviewService reviewService;

    /**
     * View id of the slot the last menu was opened for. Picker results and deletes act on this
     * slot, and it is kept across recreation so a result arriving afterwards still reaches the
     * right slot.
     */
    private int id = 0;
    /**
     * An empty path means the slot has no image, so no part is sent for it.
     */
    private String filePath1 = "";
    private String filePath2 = "";
    private String filePath3 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_write);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // 0 is the fallback when the launcher passed no value.
            storeSeq = intent.getLongExtra("SEQ", 0L);
            orderInfoSeq = intent.getLongExtra("ORDER_SEQ", 0L);
        } else {
            storeSeq = savedInstanceState.getLong("storeSeq");
            orderInfoSeq = savedInstanceState.getLong("orderInfoSeq");
            id = savedInstanceState.getInt("id");
        }

        Logger.log(Log.DEBUG, "storeSeq = " + storeSeq + " orderInfoSeq = " + orderInfoSeq);
        init();
    }

    @Override
    public void init() {
        reviewService = app.getRetrofit().create(ReviewService.class);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.review_write_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        textView = (TextView) findViewById(R.id.textView);
        editText = (EditText) findViewById(R.id.editText);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        items1 = new String[]{context.getString(R.string.file_gallery), context.getString(R.string.file_capture)};
        items2 = new String[]{context.getString(R.string.file_gallery), context.getString(R.string.file_capture), context.getString(R.string.file_delete)};

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of 0 is pushed back to 1, so the lowest rating sent is 1. The label
                // shows the rating as a whole number, e.g. 3.5 shows as 3.
                if (rating == 0) {
                    rating = 1;
                    ratingBar.setRating(rating);
                }
                textView.setText(String.format(getString(R.string.review_write_text2), (int) rating));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The views keep the text and rating; the seqs and the slot a picker was opened for are
        // kept here. The previews are not kept, so neither are the paths they stand for.
        outState.putLong("storeSeq", storeSeq);
        outState.putLong("orderInfoSeq", orderInfoSeq);
        outState.putInt("id", id);
        super.onSaveInstanceState(outState);
    }

    // 이미지 선택결과 받음
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The code matches both picker launches. The chosen path is read from the IMAGE_FILEPATH
        // preference, not from the result intent; an empty path, a missing file or one that
        // cannot be shown leaves the slot as it was.
        if (requestCode == Constants.REQUEST_CODE_FILE_REGISTER && resultCode == Activity.RESULT_OK) {
            try {
                String filePath = sharedPreferences.getString("IMAGE_FILEPATH", "");
                if (!ObjectUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        ExifInterface exif = new ExifInterface(filePath);
                        int exifR = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int orientation = 0;
                        // The rotated EXIF orientations mean the image must be turned 90, 180 and
                        // 270 degrees; every other value leaves it unrotated.
                        if (exifR == ExifInterface.ORIENTATION_ROTATE_90) {
                            orientation = 90;
                        } else if (exifR == ExifInterface.ORIENTATION_ROTATE_180) {
                            orientation = 180;
                        } else if (exifR == ExifInterface.ORIENTATION_ROTATE_270) {
                            orientation = 270;
                        }

                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientation);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at one eighth of the width and height, e.g. a 4000x3000 photo
                        // becomes 500x375, so the preview stays small.
                        options.inSampleSize = 8;
                        Bitmap orgImage = BitmapFactory.decodeFile(filePath, options);
                        // Applies the rotation while copying; with 90 degrees the 500x375 preview
                        // becomes 375x500.
                        Bitmap rotate = Bitmap.createBitmap(orgImage, 0, 0, orgImage.getWidth(), orgImage.getHeight(), matrix, true);
                        getImageView().setImageBitmap(rotate);
                        // Tag 1 marks the slot as filled, so the next tap on it offers items2 with
                        // delete.
                        getImageView().setTag(1);
                        // The slot keeps the full file path for upload, once its preview is shown;
                        // only the preview above is rotated and shrunk.
                        setFilePath(filePath);
                    }
                }
            } catch (IOException e) {
                // Only the exception class is logged, and the slot keeps its previous picture and
                // path.
                Logger.log(Log.ERROR, e.getClass().toString());
            } catch (Exception e) {
                Logger.log(Log.ERROR, e.getClass().toString());
            }
        }
    }

    // 이미지 테그값에 따라 이미지선택 및 이미지삭제를 처리한다
    public void selectPicture(View view) {
        // Pictures are offered only when external storage is mounted; otherwise a message is shown
        // and id is left unchanged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            id = view.getId();
            // The tag is 0 for an empty slot and 1 for a filled one, as set in this class; it must
            // hold a number or parseInt throws.
            int index = Integer.parseInt(view.getTag().toString());
            String[] items = (index == 0) ? items1 : items2;
            SimpleAlertDialog.items(this, getString(R.string.review_write_text4), items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogDismisser.dismiss(dialog);
                    Intent intent;
                    // which is the position in the shown list, so 2 can only come from items2.
                    switch (which) {
                        case 0: // 이미지 선택
                            intent = new Intent(context, FileGallery.class);
                            intent.putExtra("ARRAY", cropOptions);
                            startActivityForResult(intent, Constants.REQUEST_CODE_FILE_REGISTER);
                            overridePendingTransition(0, 0);
                            break;
                        case 1: // 이미지 촬영
                            intent = new Intent(context, FileCapture.class);
                            intent.putExtra("ARRAY", cropOptions);
                            startActivityForResult(intent, Constants.REQUEST_CODE_FILE_REGISTER);
                            overridePendingTransition(0, 0);
                            break;
                        case 2: // 이미지 삭제
                            // Clearing the preview, tag and path together returns the slot to the
                            // empty state that items1 is offered for.
                            getImageView().setImageDrawable(null);
                            getImageView().setTag(0);
                            setFilePath("");
                            break;
                    }
                }
            });
        } else {
            SimpleAlertDialog.singleClick(this, getString(R.string.no_sdcard_message));
        }
    }

    // Comment업로드
    public void goRegister(View view) {
        String comment = editText.getText().toString();
        // Only the comment is required; pictures and the rating are not checked here.
        if (!ObjectUtils.isEmpty(comment)) {
            SimpleAlertDialog.doubleClick(this, getString(R.string.review_write_ready_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogDismisser.dismiss(dialog);
                    callReviewSave();
                    // The analytics event is logged when the save starts, before its outcome is
                    // known.
                    app.writeFirebaseLog("store_review", null);
                }
            }, null);
        } else {
            SimpleAlertDialog.singleClick(this, getString(R.string.review_write_empty_message));
        }
    }

    private ImageView getImageView() {
        // Any id other than the first two slots, including the initial 0, falls through to
        // imageView3. setFilePath uses the same order, so preview and path stay on one slot.
        return (id == R.id.imageView1) ?
                imageView1 : (id == R.id.imageView2) ? imageView2 : imageView3;
    }

    private void setFilePath(String filePath) {
        if (id == R.id.imageView1) {
            filePath1 = filePath;
        } else if (id == R.id.imageView2) {
            filePath2 = filePath;
        } else {
            filePath3 = filePath;
        }
    }

    // 식당리뷰를 작성한다
    private void callReviewSave() {
        MultipartBody.Part filePart1, filePart2, filePart3;

        filePart1 = filePart2 = filePart3 = null;
        // Each non-empty path becomes a part named attachImage1 to attachImage3 with the file's
        // own name; an empty slot leaves its part null.
        if (!ObjectUtils.isEmpty(filePath1)) {
            File file = new File(filePath1);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            filePart1 = MultipartBody.Part.createFormData("attachImage1", file.getName(), requestBody);
        }

        if (!ObjectUtils.isEmpty(filePath2)) {
            File file = new File(filePath2);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            filePart2 = MultipartBody.Part.createFormData("attachImage2", file.getName(), requestBody);
        }

        if (!ObjectUtils.isEmpty(filePath3)) {
            File file = new File(filePath3);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            filePart3 = MultipartBody.Part.createFormData("attachImage3", file.getName(), requestBody);
        }

        showProgress();
        // The float rating is cut to an int, e.g. 4.5 is sent as 4; the comment goes as a
        // text/plain body.
        Call<ApiResult<OrderReview>> resultCall = reviewService.save(storeSeq, orderInfoSeq, (int) ratingBar.getRating(), RequestBody.create(MediaType.parse("text/plain"), editText.getText().toString()), filePart1, filePart2, filePart3);
        resultCall.enqueue(new retrofit2.Callback<ApiResult<OrderReview>>() {
            @Override
            public void onResponse(Call<ApiResult<OrderReview>> call, Response<ApiResult<OrderReview>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    SimpleAlertDialog.singleClick(ReviewWrite.this, getString(R.string.review_write_success_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                            // RESULT_OK is set only after the user closes the success dialog;
                            // ReviewListFragment checks it to reload.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    // On error the activity stays open with its input, so the save can be tried
                    // again.
                    SimpleAlertDialog.singleClick(ReviewWrite.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<OrderReview>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ReviewWrite.this, getString(R.string.app_connect_error_message));
            }
        });
    }
}
