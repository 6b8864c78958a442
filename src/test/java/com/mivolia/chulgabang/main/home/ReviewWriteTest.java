/*
 * Tests of writing a review with photos, of the gallery and camera screens that supply them, and
 * of a form recreated while its picker is open. Media is registered under the media store
 * authority. It answers every query with the path in picked and records, in scanned, the path the
 * camera screen hands over. addPhoto runs the whole chain: a tap on a slot, the chooser dialog,
 * FileGallery or FileCapture, the system request they start, and the result going back up to the
 * form. The photos are real PNG files written with ImageIO, so the bytes the server receives can
 * be compared with the bytes written.
 */
package com.mivolia.chulgabang.main.home;

import static com.mivolia.chulgabang.Dialogs.message;
import static com.mivolia.chulgabang.Dialogs.press;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.file.FileCapture;
import com.mivolia.chulgabang.file.FileGallery;
import com.mivolia.chulgabang.stubserver.State;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Native graphics makes Robolectric decode the real PNG bytes that the tests write.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewWriteTest extends AppTest {

    /**
     * The phone's media store (the host's part): a picked image is the file it names; a file that
     * an app hands the camera is scanned into the store, and the camera writes it.
     */
    public static class Media extends ContentProvider {
        /**
         * Both fields are static, so the test reaches them without holding the provider instance
         * Robolectric creates. picked must be set before a query. scanned is set by call.
         */
        static String picked, scanned;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns a single row with the DATA column set to picked, whatever the uri or
         * selection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA}) {
                // As the store's own cursor, a closed one cannot be queried again.
                @Override public boolean requery() { return !isClosed() && super.requery(); }
            };
            cursor.addRow(new Object[]{picked});
            return cursor;
        }
        /**
         * The camera screen's call records arg as the file to be scanned and gets back a fixed
         * image uri under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
            return out;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Insert, delete and update are not used by these tests, so they do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes a blank width×30 PNG and returns its bytes. The gallery uses width 40 and the camera
     * 50, so the two uploads differ and can be told apart.
     */
    static byte[] photo(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Taps a photo slot of the review form and picks from the gallery (item 0) or the camera
     * (item 1); the host answers the picker with a photo it made. Answers the photo's bytes.
     */
    public static byte[] addPhoto(Activity form, int slot, int item) throws Exception {
        // The storage state and the provider are set before the tap, so the pickers find mounted
        // storage and the media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        form.findViewById(slot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Idling lets the chooser's item click start the picker screen for result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        // Item 0 builds the gallery screen and item 1 the camera screen, each from the form's own
        // intent.
        Activity screen = item == 0 ? Robolectric.buildActivity(FileGallery.class, picker.intent).setup().get()
                : Robolectric.buildActivity(FileCapture.class, picker.intent).setup().get();
        // The picker screen in turn starts the system gallery or camera, whose request is answered
        // directly below.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        byte[] bytes;
        if (item == 0) {
            // picked must hold the file's path before the result arrives, since the gallery
            // resolves the returned uri through a query to Media.
            Media.picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png").getPath();
            bytes = photo(new File(Media.picked), 40);
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        } else {
            // Media.scanned was set through call while FileCapture was set up, and the photo is
            // written there as a camera would write it.
            bytes = photo(new File(Media.scanned), 50);
            // A camera result carries no data; the file is already in place.
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The form gets only RESULT_OK with no data from its picker.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, null);
        // A slot's tag becomes "1" once it holds a photo.
        assertEquals("1", form.findViewById(slot).getTag().toString());
        return bytes;
    }

    @Test
    public void writesTheFirstReviewOfAShopWithPhotosFromTheReviewTab() throws Exception {
        signIn(1);
        // Shop 2, where user 1's order 2 is complete, without any review yet.
        server.state().reviews.removeAll(ReviewListFragmentTest.reviewsOf(2));
        ShopInfo shop = Screens.openShop(2);
        View tab = ReviewListFragmentTest.reviewTab(shop);
        // With no reviews the tab shows its empty view, and the write panel is offered.
        idleUntil(() -> tab.findViewById(R.id.nestedScrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearLayout).getVisibility());

        tab.findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(shop).getNextStartedActivityForResult();
        // The write button passes the shop as SEQ and the finished order as ORDER_SEQ, both 2
        // here.
        assertEquals(2L, started.intent.getLongExtra("SEQ", 0));
        assertEquals(2L, started.intent.getLongExtra("ORDER_SEQ", 0));
        ReviewWrite write = Robolectric.buildActivity(ReviewWrite.class, started.intent).setup().get();
        // The gallery photo fills slot 1 and the camera photo fills slot 2.
        byte[] first = addPhoto(write, R.id.imageView1, 0);
        byte[] second = addPhoto(write, R.id.imageView2, 1);
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) write.findViewById(R.id.editText)).setText("화덕 피자가 정말 맛있어요");
        write.findViewById(R.id.reviewConfirmBt).performClick();
        // Confirming the review raises a dialog that must be accepted before the upload starts.
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> write.getString(R.string.review_write_success_message).equals(message()));

        // The new review is the only one for shop 2, so it is at index 0.
        State.Review saved = ReviewListFragmentTest.reviewsOf(2).get(0);
        assertEquals(5, saved.review.getPoint());
        assertEquals(2, saved.images.size());
        // Each stored image name maps to the uploaded bytes, which match the photos in slot order.
        assertArrayEquals(first, server.state().uploads.get(saved.images.get(0)));
        assertArrayEquals(second, server.state().uploads.get(saved.images.get(1)));
        press(DialogInterface.BUTTON_POSITIVE);
        // The form's result is handed back to the shop screen, which makes the review tab reload.
        shadowOf(shop).receiveResult(started.intent, shadowOf(write).getResultCode(), null);

        // The list, hidden while the shop had no review, shows the new one; the count grows.
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        // Once a review exists, the empty view and the write panel both hide.
        assertEquals(View.GONE, tab.findViewById(R.id.nestedScrollView).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.linearLayout).getVisibility());
        assertEquals("화덕 피자가 정말 맛있어요", text(list.getChildAt(0), R.id.tv_message));
        // The review count in the shop's header is formatted with 1.
        assertEquals(shop.getString(R.string.shop_info_text25, 1),
                text(shop, R.id.tv_review_count));
    }

    @Test
    public void aGalleryPhotoToCropComesBackFromTheCropScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Media.picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png").getPath();
        photo(new File(Media.picked), 40);
        // The gallery screen is started directly with an ARRAY extra, and its request is answered
        // with the picked image's uri.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(FileGallery.class,
                new Intent().putExtra("ARRAY", new int[]{1, 1, 40, 40, 0})).setup().get());
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // After the pick, the screen asks for the image to be cropped through the crop action.
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // The crop screen covers the gallery screen; back on it, Android requeries each cursor it
        // manages.
        for (Cursor managed : screen.getManagedCursors()) assertTrue(managed.requery());
        // The test writes the cropped file at the EXTRA_OUTPUT path, as the crop screen would.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo(cropped, 40);
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        // The accepted crop's path is saved under IMAGE_FILEPATH.
        assertEquals(cropped.getPath(), prefs().getString("IMAGE_FILEPATH", ""));
    }

    @Test
    public void aWebGalleryPhotoWhoseCopyBreaksOffIsReportedMissing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri picasa = Uri.parse("content://com.google.android.gallery3d.provider/picasa/item/5");
        // The stream gives 100 bytes and then throws, so copying the web gallery image fails
        // partway.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picasa, new InputStream() {
            int sent;
            @Override public int read() throws IOException {
                if (sent++ < 100) return 1;
                throw new IOException("connection reset");
            }
        });
        FileGallery gallery = Robolectric.buildActivity(FileGallery.class,
                new Intent().putExtra("ARRAY", new int[]{0, 0, 0, 0, 1})).setup().get();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picasa));
        // The failed copy is reported with the file-empty message.
        assertEquals(gallery.getString(R.string.file_empty_message), message());
        // No path is saved, so the default "" comes back.
        assertEquals("", prefs().getString("IMAGE_FILEPATH", ""));
    }

    @Test
    public void aFormRecreatedWhileItsPickerIsOpenKeepsItsInputAndTheSlot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewWrite.class).putExtra("SEQ", 2L).putExtra("ORDER_SEQ", 2L);
        ActivityController<ReviewWrite> controller = Robolectric.buildActivity(ReviewWrite.class, intent).setup();
        ((RatingBar) controller.get().findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) controller.get().findViewById(R.id.editText)).setText("도우가 쫄깃해요");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Slot 2's tap opens the chooser, and item 0 picks the gallery.
        controller.get().findViewById(R.id.imageView2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The form is recreated while the gallery is open; there the user picks a photo.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slot2.png");
        photo(picture, 40);
        // The picked file and its path in the preferences are written as the gallery would write
        // them before returning.
        prefs().edit().putString("IMAGE_FILEPATH", picture.getPath()).commit();
        ReviewWrite form = controller.recreate().get();
        // The result goes straight to the recreated form, which has no started-intent record to
        // match.
        form.onActivityResult(8, Activity.RESULT_OK, null);
        assertEquals("도우가 쫄깃해요", ((EditText) form.findViewById(R.id.editText)).getText().toString());
        assertEquals(4, ((RatingBar) form.findViewById(R.id.ratingBar)).getRating(), 0);
        // Slot 2 is filled from the saved path, while slot 3 keeps the empty tag "0".
        assertEquals("1", form.findViewById(R.id.imageView2).getTag().toString());
        assertEquals("0", form.findViewById(R.id.imageView3).getTag().toString());
    }
}
