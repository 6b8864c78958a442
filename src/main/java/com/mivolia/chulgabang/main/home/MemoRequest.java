/*
 * Keeps memos in the "memo" table of the local "cgb.db" database and lists them in recyclerMemo.
 * init opens the database before the first listing. Confirming stores non-empty text as a new row,
 * then hands that text to selectMemoAfterFinish. selectMemoAfterFinish and removeMemo are public;
 * removeMemo deletes a row by id and rebuilds the list from the table.
 */
package com.mivolia.chulgabang.main.home;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterMemoList;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.db.ChulSQLiteOpenHelper;
import com.mivolia.chulgabang.entity.order.Memo;
import com.mivolia.chulgabang.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Enter a memo or pick one stored in the "memo" table. The chosen text goes to app, and the screen
 * closes with RESULT_OK.
 */
public class MemoRequest extends BaseAppCompatActivity {

	private RecyclerView recyclerMemo;
	private EditText etMemo;
	private Button btConfirm;
	private ChulSQLiteOpenHelper helper;
	/**
	 * Stays null if opening the database fails in initMemoDb.
	 */
	private SQLiteDatabase db;
	private List<Memo> memoList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_request);
		init();
	}

	private void initMemoDb() {
		helper = new ChulSQLiteOpenHelper(MemoRequest.this, "cgb.db", null, Constants.DB_VERSION);
		try {
			// A failure is only logged, and db is left null.
			db = helper.getWritableDatabase();
		} catch(SQLiteException e) {
			Logger.log(Log.DEBUG, "initMemoDb() e = " + e);
		}
	}

	// 메모 목록
	private void setMemoList() {
		memoList = selectMemoList();
		// A new adapter is set even when the list is empty, so removing the last memo clears the
		// view.
		recyclerMemo.setAdapter(new AdapterMemoList(this, context, memoList));
	}

	private void saveMemo(String memo) {
		if(!ObjectUtils.isEmpty(memo)) {
			// insertMemo reads etMemo again instead of using memo; empty text is never stored.
			insertMemo();
		}
	}

	// 메모 목록
	private List<Memo> selectMemoList() {
		List<Memo> memos = new ArrayList<>();
		// Reads all rows with no filter or order; column 0 is read as the id and column 1 as the
		// memo text.
		Cursor c = db.query("memo", null, null, null, null, null, null);
		try {
			while(c.moveToNext()) {
				int id = c.getInt(0);
				String memo = c.getString(1);
				Memo obj = new Memo(id, memo);
				memos.add(obj);
			}
		} finally {
			c.close();
		}
		return memos;
	}

	private void deleteMemo(long id) {
		int result;
		// The id is bound as a string argument; the result is the number of rows deleted and is
		// only logged.
		result = db.delete("memo", "id=?", new String[]{String.valueOf(id)});
		Logger.log(Log.DEBUG, "deleteMemo() result = " + result);
	}

	private void insertMemo() {
		ContentValues values;
		long result;
		values = new ContentValues();
		values.put("memo", etMemo.getText().toString());
		// Returns the new row id, or -1 on error; the result is only logged.
		result = db.insert("memo", null, values);
		Logger.log(Log.DEBUG, "insertMemo() result = " + result);
	}

	@Override
	public void init() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		getSupportActionBar().setTitle(R.string.shop_order_text15);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		recyclerMemo = (RecyclerView) findViewById(R.id.recyclerMemo);
		recyclerMemo.setLayoutManager(new LinearLayoutManager(context));
		etMemo = (EditText) findViewById(R.id.et_memo);
		btConfirm = (Button) findViewById(R.id.bt_confirm);
		etMemo.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// After each edit, confirm is enabled only while the field holds text.
				if(s.length() > 0) {
					btConfirm.setEnabled(true);
				} else {
					btConfirm.setEnabled(false);
				}
			}

			@Override public void afterTextChanged(Editable s) {

			}
		});
		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				String memo = etMemo.getText().toString();
				// The memo is stored first, then handed on, and the screen closes.
				saveMemo(memo);
				selectMemoAfterFinish(memo);
			}
		});
		// The database must be open before setMemoList queries it.
		initMemoDb();
		setMemoList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database opened in initMemoDb is released with the screen.
		helper.close();
	}

	public void selectMemoAfterFinish(String memo) {
		// The text goes to app; the result itself carries no data.
		app.setMemo(memo);
		setResult(RESULT_OK);
		finish();
	}

	public void removeMemo(long id) {
		// Deletes first, so the reloaded list no longer has the row.
		deleteMemo(id);
		setMemoList();
	}
}
