/*
 * Lets the user edit an existing review: onCreate reads the review ids, star point and message
 * from the launching Intent, and init fills the rating bar, label, text box and button with them.
 * selectPicture stores the clicked image view's id in the id field, then either opens the gallery
 * or capture screen with REQUEST_CODE_FILE_REGISTER or clears that slot. onActivityResult reads
 * the chosen path from shared preferences, shows a rotated, downsampled preview and stores the
 * path in the matching filePath field. The id field ties a dialog choice to its later result, so
 * getImageView and setFilePath must see the id that selectPicture set. goRegister asks for
 * confirmation, and callReviewEdit then sends the rating, the text and every non-blank path as one
 * multipart request, finishing with RESULT_OK on success.
 */
package com.mivolia.chulgabang.main.mycgb;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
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

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 리뷰 수정 Activity
 *
 */
public class ReviewEdit extends BaseAppCompatActivity {

    /**
     * 갤러리 / 카메라 화면에 전달하는 옵션 배열
     */
    private static final int[] cropOptions = {0, 0, 0, 0, 1};

    /**
     * View Field
     */
    private RatingBar ratingBar;
    private TextView textView;
    private EditText editText;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private Button confirmBt;

    /**
     * Dialog choices: items1 (gallery, capture) is offered for an empty slot, and items2 adds
     * delete at index 2 for a slot whose tag is not 0.
     */
    private String[] items1;
    private String[] items2;

    private int point;          // 별점
    private String msg;         // 메시지
    /**
     * Review sequence from the SEQ extra, sent first in the edit call; like the other ids it is 0
     * when the extra is absent.
     */
    private long seq;
    private long storeSeq;      // 가게 시퀀스
    private long orderInfoSeq;  // 주문 시퀀스
    /**
     * Set by selectPicture. getImageView and setFilePath treat any id other than imageView1 or
     * imageView2, including this initial 0, as the third slot.
     */
    private int id = 0;         // 클릭한 이미지 뷰 아이디

    /**
     * 첨부 파일 Path
     */
    private String filePath1 = "";
    /**
     * An empty path means the slot has no new attachment; callReviewEdit builds a part only for
     * non-blank paths.
     */
    private String filePath2 = "";
    private String filePath3 = "";

    /**
     * Service Field
     */
    private ReviewService reviewService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_write);

        Intent intent = getIntent();
        seq = intent.getLongExtra("SEQ", 0);
        storeSeq = intent.getLongExtra("STORE_SEQ", 0);
        orderInfoSeq = intent.getLongExtra("ORDER_SEQ", 0);
        point = intent.getIntExtra("REVIEW_POINT", 0);
        // getStringExtra gives null when REVIEW_MSG is absent, and init passes that value straight
        // to the text box.
        msg = intent.getStringExtra("REVIEW_MSG");

        // init looks views up by id, so it has to run after setContentView.
        init();
    }

    @Override
    public void init() {
        // Edit requests go through the service built here from the application's Retrofit
        // instance.
        reviewService = app.getRetrofit().create(ReviewService.class);

        // 1. Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.review_edit_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 2. View
        ratingBar   = (RatingBar) findViewById(R.id.ratingBar);
        textView    = (TextView) findViewById(R.id.textView);
        editText    = (EditText) findViewById(R.id.editText);
        imageView1  = (ImageView) findViewById(R.id.imageView1);
        imageView2  = (ImageView) findViewById(R.id.imageView2);
        imageView3  = (ImageView) findViewById(R.id.imageView3);
        confirmBt   = (Button) findViewById(R.id.reviewConfirmBt);

        // 3. Dialog 문구
        items1 = new String[]{context.getString(R.string.file_gallery), context.getString(R.string.file_capture)};
        items2 = new String[]{context.getString(R.string.file_gallery), context.getString(R.string.file_capture), context.getString(R.string.file_delete)};

        // 4. 데이터 등록
        ratingBar.setRating(point);
        // The label shows the integer point passed in, e.g. a point of 4 is formatted into
        // review_write_text2.
        textView.setText(String.format(getString(R.string.review_write_text2), point));
        editText.setText(msg);
        confirmBt.setText(R.string.review_edit_btn_text);

        // 5. Listener
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of 0 is pushed back to 1, so the bar never stays at zero stars and the
                // label shows 1.
                if(rating == 0) {
                    rating = 1.0f;
                    ratingBar.setRating(rating);
                }
                // The cast truncates, e.g. 3.5 shows as 3; callReviewEdit sends the same truncated
                // value.
                textView.setText(String.format(ReviewEdit.this.getString(R.string.review_write_text2), (int) rating));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for REQUEST_CODE_FILE_REGISTER is handled; a cancelled pick leaves the
        // slot's preview and path as they were.
        if (requestCode == Constants.REQUEST_CODE_FILE_REGISTER) {     // Result 받아오기
            if (resultCode == RESULT_OK) {
                try {
                    // 1. SharedPreferences 에서 이미지 경로 받아오기
                    String img_path = sharedPreferences.getString("IMAGE_FILEPATH", "");

                    // 2. 존재여부 확인 및 세팅
                    if (StringUtils.isNotBlank(img_path)) {
                        File file =new File(img_path);
                        if (file.exists()) {
                            // Bitmap 회전
                            ExifInterface exif = new ExifInterface(img_path);
                            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);

                            // EXIF orientation becomes a rotation angle, e.g.
                            // ORIENTATION_ROTATE_90 gives 90; NORMAL and every other value keep 0,
                            // so the image is not rotated.
                            int exifDegree = 0;
                            switch (exifOrientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    exifDegree = 90;
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    exifDegree = 180;
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    exifDegree = 270;
                                    break;
                            }

                            Matrix matrix = new Matrix();
                            matrix.postRotate(exifDegree);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decodes at 1/8 of each side, e.g. a 4000x3000 photo becomes 500x375,
                            // about 1/64 of the pixels. Only this preview is shrunk; the upload
                            // uses the original file at img_path.
                            options.inSampleSize = 8;
                            Bitmap original = BitmapFactory.decodeFile(img_path, options);
                            // The matrix applies the EXIF rotation while copying, with filtering
                            // on. If decoding returned null, getWidth throws and the generic catch
                            // below handles it.
                            Bitmap bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

                            ImageView iv = getImageView();
                            iv.setImageBitmap(bitmap);
                            // Tag 1 marks the slot as filled, so the next selectPicture on this
                            // view offers the delete choice.
                            iv.setTag(1);
                            // The path is stored only once the preview is shown, so a file whose
                            // decoding throws above is not uploaded.
                            setFilePath(img_path);
                        }
                    }

                } catch (IOException e) {
                    // Only the exception class is logged. Since setFilePath runs last in the try,
                    // the slot keeps its earlier path.
                    Logger.log(Log.ERROR, e.getClass().toString());

                } catch (Exception e) {
                    Logger.log(Log.ERROR, e.getClass().toString());

                }
            }
        }
    }

    /**
     * 0. 이미지 선택
     */
    public void selectPicture(View v) {
        // Picking needs mounted external storage; otherwise only the no-storage message is shown
        // and id is left as it was.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // 클릭한 View Id 저장
            id = v.getId();

            String[] items;
            // The view's tag must parse as an integer: 0 picks the two-item list, and any other
            // value picks the list with delete.
            int tag = Integer.parseInt(v.getTag().toString());
            if (tag == 0) {
                items = items1;
            } else {
                items = items2;
            }

            SimpleAlertDialog.items(this, getString(R.string.review_write_text4), items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogDismisser.dismiss(dialog);
                    // which is the index into the list shown, so case 2 can only come from items2,
                    // that is from a filled slot.
                    switch (which) {
                        case 0:     // 갤러리에서 사진 선택
                            Intent it1 = new Intent(context, FileGallery.class);
                            // Both the gallery and capture screens receive cropOptions under the
                            // ARRAY extra.
                            it1.putExtra("ARRAY", cropOptions);
                            startActivityForResult(it1, Constants.REQUEST_CODE_FILE_REGISTER);
                            overridePendingTransition(0, 0);
                            break;

                        case 1:     // 카메라로 사진 찍기
                            Intent it = new Intent(context, FileCapture.class);
                            it.putExtra("ARRAY", cropOptions);
                            startActivityForResult(it, Constants.REQUEST_CODE_FILE_REGISTER);
                            overridePendingTransition(0, 0);
                            break;

                        case 2:     // 삭제
                            ImageView iv = getImageView();
                            // Delete clears the preview, resets the tag to 0 and empties the path,
                            // so callReviewEdit sends no attachment for this slot.
                            iv.setImageDrawable(null);
                            iv.setTag(0);
                            setFilePath("");
                            break;

                        default:
                            break;
                    }
                }
            });
        } else {
            SimpleAlertDialog.singleClick(this, getString(R.string.no_sdcard_message));
        }
    }

    /**
     * 1. 리뷰 수정 버튼 Click Listener
     */
    public void goRegister(View v) {
        // This local msg hides the field; text that is empty or only whitespace is refused with
        // the empty-review message.
        String msg = editText.getText().toString();

        if (StringUtils.isNotBlank(msg)) {
            // The null second listener leaves the negative button with no action of its own.
            SimpleAlertDialog.doubleClick(this, getString(R.string.review_edit_ready_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogDismisser.dismiss(dialog);
                    callReviewEdit();
                }
            }, null);
        } else {
            SimpleAlertDialog.singleClick(this, getString(R.string.review_write_empty_message));
        }
    }

    /*****************************************************************
     Common Method
     *****************************************************************/
    private ImageView getImageView() {
        // The same id mapping as setFilePath: imageView1, imageView2, else imageView3.
        return (id == R.id.imageView1) ? imageView1 : (id == R.id.imageView2) ? imageView2 : imageView3;
    }

    private void setFilePath(String path) {
        if (id == R.id.imageView1) {
            filePath1 = path;
        } else if (id == R.id.imageView2) {
            filePath2 = path;
        } else {
            filePath3 = path;
        }
    }

    /*****************************************************************
     Network Request / Response
     *****************************************************************/
    /**
     * 리뷰 수정 API 호출
     */
    private void callReviewEdit() {
        // Each part stays null unless its slot has a path, and all three are passed to edit either
        // way.
        MultipartBody.Part file1 = null;
        MultipartBody.Part file2 = null;
        MultipartBody.Part file3 = null;

        if (StringUtils.isNotBlank(filePath1)) {
            File file = new File(filePath1);
            // RequestBody.create with a File reads the file when the body is written, so the file
            // has to still exist when the request is sent.
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            // The form field name follows the slot, attachImage1 to attachImage3, and the file's
            // own name is used as the upload name.
            file1 = MultipartBody.Part.createFormData("attachImage1", file.getName(), fileBody);
        }

        if (StringUtils.isNotBlank(filePath2)) {
            File file = new File(filePath2);
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            file2 = MultipartBody.Part.createFormData("attachImage2", file.getName(), fileBody);
        }

        if (StringUtils.isNotBlank(filePath3)) {
            File file = new File(filePath3);
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            file3 = MultipartBody.Part.createFormData("attachImage3", file.getName(), fileBody);
        }

        // Each callback path below calls dismissProgress, on both success and failure.
        showProgress();
        // The rating is truncated to an int, and the text box content is sent as a text/plain
        // part.
        Call<ApiResult<OrderReview>> resultCall = reviewService.edit(seq, storeSeq, orderInfoSeq, (int) ratingBar.getRating(),
                RequestBody.create(MediaType.parse("text/plain"), editText.getText().toString()), file1, file2, file3);

        resultCall.enqueue(new Callback<ApiResult<OrderReview>>() {
            @Override
            public void onResponse(Call<ApiResult<OrderReview>> call, Response<ApiResult<OrderReview>> response) {
                dismissProgress();
                // Only the HTTP status is checked; the body is not read, so any 2xx response
                // counts as a saved edit.
                if (response.isSuccessful()) {
                    SimpleAlertDialog.singleClick(ReviewEdit.this, ReviewEdit.this.getString(R.string.review_edit_success_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                            // The result is set before finish so the launching screen receives
                            // RESULT_OK, which is the code ReviewList reloads on for
                            // REQUEST_CODE_EDIT_REVIEW.
                            ReviewEdit.this.setResult(RESULT_OK);
                            ReviewEdit.this.finish();
                        }
                    });

                } else {
                    SimpleAlertDialog.singleClick(ReviewEdit.this, ReviewEdit.this.getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<OrderReview>> call, Throwable t) {
                // Connection failures show a different message from server errors, and the screen
                // stays open for a retry.
                dismissProgress();
                SimpleAlertDialog.singleClick(ReviewEdit.this, ReviewEdit.this.getString(R.string.app_connect_error_message));
            }
        });
    }
}
