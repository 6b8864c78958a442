/*
 * Shows the terms-of-use consent screen and lets the user continue to the main screen only after
 * the required boxes are ticked. onCreate logs the screen view, sets the layout and then calls
 * init, which reads an optional eventSeq extra from the launch intent before binding the views.
 * goCheck keeps the "all" checkbox, the other four boxes, the continue button and the hint text in
 * step. goAgree saves the USER_AGREEMENT flag and opens Main, passing eventSeq along when present.
 */
package com.mivolia.chulgabang.agreement;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.main.Main;

public class Agreement extends BaseAppCompatActivity{

	private AppCompatCheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
	private Button button;
	private TextView textView;
	private String eventSeq = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app.writeFirebaseScreen(this,"이용약관뷰", null);
		setContentView(R.layout.agreement);

		init();
	}

	@Override
	public void init() {
		checkKakaoLinkData();
		checkBox1 = (AppCompatCheckBox)findViewById(R.id.checkBox1);
		checkBox2 = (AppCompatCheckBox)findViewById(R.id.checkBox2);
		checkBox3 = (AppCompatCheckBox)findViewById(R.id.checkBox3);
		checkBox4 = (AppCompatCheckBox)findViewById(R.id.checkBox4);
		checkBox5 = (AppCompatCheckBox)findViewById(R.id.checkBox5);
		button = (Button)findViewById(R.id.button);
		textView = (TextView)findViewById(R.id.textView);
	}

	private void checkKakaoLinkData() {
		// With no extras, eventSeq stays null and goAgree adds nothing to the Main intent.
		Bundle params = getIntent().getExtras();
		if(params != null) eventSeq = params.getString("eventSeq");
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation first, and the activity finishes only when the positive
		// button is clicked.
		SimpleAlertDialog.doubleClick(this,getString(R.string.app_finish_message),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogDismisser.dismiss(dialog);
				finish();
			}
		},null);
	}

	public void goCheck(View view) {
		// checkBox5 acts as the "all" box: ticking it copies its state to the four others, and
		// changing any other box re-derives it. For example, ticking 1, 2 and 3 but not 4 leaves
		// checkBox5 unticked.
		if(view.getId()==R.id.checkBox5) {
			checkBox1.setChecked(checkBox5.isChecked());
			checkBox2.setChecked(checkBox5.isChecked());
			checkBox3.setChecked(checkBox5.isChecked());
			checkBox4.setChecked(checkBox5.isChecked());
		}else{
			checkBox5.setChecked(checkBox1.isChecked() && checkBox2.isChecked() && checkBox3.isChecked() && checkBox4.isChecked());
		}
		// Only boxes 1 to 3 are required; in the example above the button is enabled and the hint
		// text is hidden.
		button.setEnabled(checkBox1.isChecked() && checkBox2.isChecked() && checkBox3.isChecked());
		textView.setVisibility(button.isEnabled() ? View.INVISIBLE:View.VISIBLE);
	}

	public void goAgreementView(View view) {
		Intent intent = new Intent(context,AgreementView.class);
		// The view's tag must hold an integer string, and AgreementView uses it as the index of
		// the tab to open.
		intent.putExtra("TYPE",Integer.parseInt(view.getTag().toString()));
		startActivity(intent);
	}

	public void goAgree(View view) { // 메인 이동(사용자 약관 동의여부 SharedPreferences 저장)
		editor.putBoolean("USER_AGREEMENT",true);
		editor.apply();

		Intent intent = new Intent(context, Main.class);
		if(eventSeq != null) intent.putExtra("eventSeq", eventSeq);
		startActivity(intent);

		// Finishing here means back from Main does not return to this screen.
		finish();
	}
}
