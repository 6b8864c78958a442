/*
 * Shows an event's popup image in a full-width dialog. One button closes it; the other closes it
 * and opens the event viewer with the event's title and detail URL. A dismiss listener registered
 * in init runs on every dismissal. If the checkbox is ticked, it stores the current day under the
 * event's seq in the "PREFERENCES" shared preferences. onCreate must set the content view before
 * init, because init looks up its views by id.
 */
package com.mivolia.chulgabang.dialog.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.event.Event;
import com.mivolia.chulgabang.main.mycgb.EventViewer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 이벤트 팝업 다이얼로그
 */
public class DialogEventPopup extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Event event;
    private Context context;
    private Activity activity;

    private FrameLayout frameLayout;

    /**
     * The activity is kept twice: as an Activity for startActivity, and as a Context for
     * preferences and Glide.
     */
    public DialogEventPopup(final Activity activity, final Event event) {
        super(activity, R.style.AppCompatAlertDialogStyle);
        this.activity = activity;
        this.context = activity;
        this.event = event;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_popup);

        setting();
        init();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button1) {
            DialogDismisser.dismiss(this);
        } else if (view.getId() == R.id.button2) {
            // String.valueOf turns a null subject into the text "null" rather than leaving the
            // extra absent.
            final Intent intent = new Intent(context, EventViewer.class);
            intent.putExtra("TITLE", String.valueOf(event.getSubject()));
            intent.putExtra("CONTENT", event.getDetailPageUrl());

            // Dismissing here also triggers onDismiss, so the checkbox choice is saved on this
            // path too.
            DialogDismisser.dismiss(this);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // This runs for every way the dialog closes (either button or the back key) because the
        // dialog registers itself as its own dismiss listener.
        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        if (checkBox.isChecked()) {
            final SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            final String date = simpleDateFormat.format(Calendar.getInstance().getTime());

            // The key is the event seq as a string and the value is the day in yyyy-MM-dd form. A
            // later dismissal with the box ticked overwrites the stored day for that event.
            editor.putString(String.valueOf(event.getSeq()), date);
            editor.apply();
        }
    }

    /**
     * Dialog 설정을 하다.
     */
    private void setting() {
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        // Taps outside the dialog do not close it, but the back key still can, since the dialog
        // stays cancelable.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Dialog 을 초기화하다.
     */
    private void init() {
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        // The resize is posted so it runs after layout, when getWidth returns the measured width;
        // in onCreate it would still be 0. Height is set equal to width, so a 1080-pixel-wide
        // frame becomes 1080 by 1080 and the image area is square.
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(frameLayout.getWidth(), frameLayout.getWidth()));
            }
        });
        Glide.with(context).load(event.getPopupImageUrl()).into((ImageView) findViewById(R.id.imageView));

        setOnDismissListener(this);
    }

}
