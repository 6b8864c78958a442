/*
 * Confirms that a takeout customer has a verified phone number before the order continues, with no
 * address step. The number is loaded from the stored user at start and again after the
 * verification screen returns RESULT_OK, and confirm finishes with RESULT_OK and no data only once
 * a number is shown.
 */
package com.mivolia.chulgabang.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.main.mycgb.PhoneVerification;

public class OrderTakeoutInfo extends BaseAppCompatActivity {

	private TextView tvPhoneNumber;
	private Button btPhoneVerification;
	private Button btConfirm;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_takeout_info);
		init();
	}

	@Override public void init() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.shop_order_text8);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		btPhoneVerification = (Button) findViewById(R.id.btPhoneVerification);
		btConfirm = (Button) findViewById(R.id.btConfirm);

		btPhoneVerification.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The FROM_ORDER extra and request code match those the guest screen sends, so
				// both screens start PhoneVerification the same way.
				startActivityForResult(new Intent(context, PhoneVerification.class).putExtra("FROM_ORDER", true), Constants.REQUEST_CODE_VERIFY);
			}
		});

		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				// An empty field means setCellPhone found no valid number, so confirm shows the
				// verification alert instead of finishing.
				if (ObjectUtils.isEmpty(tvPhoneNumber.getText().toString())) {
					SimpleAlertDialog.singleClick(OrderTakeoutInfo.this, getString(R.string.shop_order_verify_phone_message));
				} else {
					// Takeout needs no address or coordinates, so the result carries no intent
					// data.
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		setCellPhone(getStoredUser().getCellphone());
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The code matches the verification request above; the number is re-read from the user after
		// it succeeds.
		if (requestCode == Constants.REQUEST_CODE_VERIFY && resultCode == RESULT_OK) {
			setCellPhone(getStoredUser().getCellphone());
		}
	}

	private void setCellPhone(Cellphone cellphone) {
		// If the number is invalid the field keeps whatever text it already had and the button is
		// shown with the other label.
		if (cellphone.verifyValidCellphone()) {
			tvPhoneNumber.setText(cellphone.getCn());
			btPhoneVerification.setText(getString(R.string.modify_info_button_text2));
		} else {
			btPhoneVerification.setVisibility(View.VISIBLE);
			btPhoneVerification.setText(getString(R.string.modify_info_button_text4));
		}
	}
}
