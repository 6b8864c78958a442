/*
 * Lets the user type an address keyword, searches it through AddressService one page at a time,
 * and returns the chosen Post to the caller. Each search started with Enter first stores the
 * keyword in the local "address" table. Focusing the field shows the three newest stored keywords,
 * and picking one runs selectHistoryList, which searches without storing the keyword again.
 * Results live in rowList, which adapterDirectPostList shares: goSearch resets page, callPostList
 * fetches page + type, and resultPostList or resultFailPostList update the list. Whether etAddress
 * has focus decides if the history list is visible and what Back does.
 */
package com.mivolia.chulgabang.main.home;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterAddressList;
import com.mivolia.chulgabang.adapter.AdapterDirectPostList;
import com.mivolia.chulgabang.adapter.BaseAdapterLoadMore;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.custom.DividerItemDecoration;
import com.mivolia.chulgabang.db.ChulSQLiteOpenHelper;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.user.Address;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.entity.value.PostList;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.AddressService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LocationDirectSearch extends BaseAppCompatActivity {

	/**
	 * Replaced by a new instance on each first-page result, so listeners and load state do not
	 * carry over between searches.
	 */
	private AdapterDirectPostList adapterDirectPostList;
	private RecyclerView recyclerAddress;
	private RecyclerView recyclerHistory;
	private LinearLayout llDelete;
	private LinearLayout llLocation;
	private LinearLayout llRoot;
	/**
	 * Rows shown by the result list; a null entry at the end marks a next page that is still being
	 * fetched.
	 */
	private List<Post> rowList = new ArrayList<>();
	private AddressService addressService;
	/**
	 * Keyword of the current search, reused by every next-page request.
	 */
	private String keyword;
	/**
	 * Last page whose results are in rowList; requests ask for page + type, so type 1 fetches the
	 * next page.
	 */
	private int page;
	private AppCompatEditText etAddress;
	private ChulSQLiteOpenHelper helper;
	/**
	 * Stays null if opening the database fails in initAddressDb.
	 */
	private SQLiteDatabase db;
	private List<Address> addressList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_direct_search);
		page = 1;
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void init() {
		Retrofit retrofit = RetrofitCreator.provideRetrofit(getApplicationContext(), "http://address.example:40001");
		addressService = retrofit.create(AddressService.class);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		getSupportActionBar().setTitle(getString(R.string.location_search_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		llRoot = (LinearLayout) findViewById(R.id.llRoot);
		llDelete = (LinearLayout) findViewById(R.id.ll_delete);
		llLocation = (LinearLayout) findViewById(R.id.ll_location);
		etAddress = (AppCompatEditText) findViewById(R.id.et_address);
		recyclerHistory = (RecyclerView) findViewById(R.id.recycler_history);
		recyclerHistory.setLayoutManager(new LinearLayoutManager(context));
		recyclerAddress = (RecyclerView) findViewById(R.id.recycler_address);
		recyclerAddress.setLayoutManager(new LinearLayoutManager(context));
		recyclerAddress.addItemDecoration(new DividerItemDecoration(context, R.drawable.list_divider));
		// Views of type 1 are never kept for reuse in this list.
		recyclerAddress.getRecycledViewPool()
				.setMaxRecycledViews(1, 0);
		adapterDirectPostList = new AdapterDirectPostList(this, context, rowList, recyclerAddress);
		recyclerAddress.setAdapter(adapterDirectPostList);
		adapterDirectPostList.notifyDataSetChanged();
		llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field also makes it focusable again, because clearEtAddress turns
				// touch focus off.
				etAddress.setText("");
				etAddress.setFocusableInTouchMode(true);
				etAddress.requestFocus();
			}
		});
		llLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns this code with no data. setPost returns RESULT_OK with the chosen address.
				setResult(Constants.RESULT_CODE_CONNECT_LOCATION);
				finish();
			}
		});
		// 엔터
		etAddress.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
				// Only the key-down of Enter counts, so one press runs one search; returning true
				// keeps the key from reaching the field.
				if((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
						&&
						(keyCode == KeyEvent.KEYCODE_ENTER))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					String address = etAddress.getText().toString();
					// The keyword is stored before the search runs, so it is kept even if the
					// search later fails.
					saveAddress(address);
					goSearch(etAddress.getText().toString());
					return true;
				}
				return false;
			}
		});
		// 검색 포커스
		etAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// History is reloaded on each focus, so a keyword stored since the last load
					// shows up.
					setAddressList();
					recyclerHistory.setVisibility(View.VISIBLE);
				} else {
					clearEtAddress();
					recyclerHistory.setVisibility(View.GONE);
				}
			}
		});
		// 검색 터치
		etAddress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Turns touch focus back on after clearEtAddress and puts the cursor after the
				// last character; returning false lets the field still handle the touch and take
				// focus.
				etAddress.setFocusableInTouchMode(true);
				etAddress.setSelection(etAddress.getText().toString().length());
				return false;
			}
		});
		llRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch anywhere on the root while typing closes the keyboard and the history
				// list; returning false lets the touch carry on to its target.
				if(etAddress.isFocused()) {
					clearEtAddress();
					recyclerHistory.setVisibility(View.GONE);
				}
				return false;
			}
		});
		recyclerAddress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the result list ends editing, and the touch still reaches the list.
				clearEtAddress();
				return false;
			}
		});
		// The database must be open before setAddressList queries it.
		initAddressDb();
		setAddressList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgress();
		// Closes the database opened by initAddressDb.
		helper.close();
	}

	private void clearEtAddress() {
		hideKeypad();
		// With touch focus off, the field needs a touch, handled by its touch listener, before it
		// can take focus again.
		etAddress.setFocusableInTouchMode(false);
		etAddress.clearFocus();
	}

	private void hideKeypad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
	}

	private void initAddressDb() {
		helper = new ChulSQLiteOpenHelper(LocationDirectSearch.this, "cgb.db", null, Constants.DB_VERSION);
		try {
			// On failure the exception is only logged and db stays null.
			db = helper.getWritableDatabase();
		} catch(SQLiteException e) {
			Logger.log(Log.DEBUG, "initAddressDb() e = " + e);
		}
	}

	/**
	 * An empty keyword is not saved. insertAddress reads the text from the field again instead of
	 * using address.
	 */
	private void saveAddress(String address) {
		if(!ObjectUtils.isEmpty(address)) {
			insertAddress();
		}
	}

	private void insertAddress() {
		ContentValues values;
		long result;
		values = new ContentValues();
		values.put("address", etAddress.getText().toString());
		// db.insert returns the new row id, or -1 on error; the result is only logged.
		result = db.insert("address", null, values);
		Logger.log(Log.DEBUG, "insertAddress() result = " + result);
	}

	// 주소 목록
	private void setAddressList() {
		addressList = selectAddressList();
		// With no stored keywords, the history list keeps whatever adapter it already had, which
		// is none on the first load.
		if(!addressList.isEmpty()) {
			recyclerHistory.setAdapter(new AdapterAddressList(this, context, addressList));
		}
	}

	// 최근 주소 목록
	private List<Address> selectAddressList() {
		List<Address> addresses = new ArrayList<>();
		// The inner query picks the three rows with the highest id; the outer select adds no
		// ordering of its own.
		String sql = "SELECT * FROM (SELECT * FROM address\n" +
				"               ORDER BY id DESC\n" +
				"               LIMIT 3)";
		Cursor c = db.rawQuery(sql, null);
		try {
			while(c.moveToNext()) {
				// Reads by position: column 0 as the id and column 1 as the keyword.
				int id = c.getInt(0);
				String address = c.getString(1);
				Address obj = new Address(id, address);
				addresses.add(obj);
			}
		} finally {
			c.close();
		}
		return addresses;
	}

	/**
	 * Runs a keyword picked from history: fills the field, ends editing, hides the history and
	 * searches without storing the keyword again.
	 */
	public void selectHistoryList(String word) {
		etAddress.setText(word);
		clearEtAddress();
		recyclerHistory.setVisibility(View.GONE);
		goSearch(word);
	}

	private void goSearch(final String word) {
		Bundle bundle = new Bundle();
		bundle.putString("item_name", word);
		// The search is logged with the word even when the word is empty.
		app.writeFirebaseLog("adress_search", bundle);
		keyword = word;
		if(!ObjectUtils.isEmpty(keyword)) {
			// A new search always restarts from page 1 with type 0, which replaces rowList instead
			// of appending to it.
			page = 1;
			callPostList(0);
		} else {
			SimpleAlertDialog.singleClick(LocationDirectSearch.this, getString(R.string.location_search_empty_msg));
		}
	}

	public void setPost(Post post) {
		Logger.log(Log.DEBUG, "setPost() lat = " + post.getGpsLat() + " lng = " + post.getGpsLng());
		app.setPost(post);
		Intent intent = new Intent();
		intent.putExtra("legacyPostAddress", post.getSelectedLegacyPostAddress());
		// The chosen post itself goes to app, and only its legacy
		// address travels in the intent.
		setResult(RESULT_OK, intent);
		finish();
	}

	// 뒤로가기 버튼 클릭
	@Override
	public void onBackPressed() {
		Logger.log(Log.DEBUG, "onBackPressed() etAddress.isFocused() = " + etAddress.isFocused());
		// While the field has focus, Back only ends editing and hides the history; a second Back
		// leaves the screen.
		if(etAddress.isFocused()) {
			clearEtAddress();
			recyclerHistory.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	// 주소 클릭시 지도 화면으로 이동
	public void landingDaumMapViewer(String address) {
		// Starts the viewer activity named here with the address under the "ADDRESS" extra; this
		// screen is not finished, so it stays underneath.
		startActivity(new Intent(context, DaumMapViewer.class).putExtra("ADDRESS", address));
	}

	/**
	 * type is 0 for the first page and 1 for the next, and the request asks for page + type; for
	 * example, page 1 with type 1 asks for page 2. The progress indicator shown here is dismissed
	 * in both callbacks before the result is handled.
	 */
	private void callPostList(final int type) {
		showProgress();
		Call<PostList> resultCall = addressService.postList(keyword, page + type, "daum");
		resultCall.enqueue(new retrofit2.Callback<PostList>() {
			@Override public void onResponse(Call<PostList> call, Response<PostList> response) {
				dismissProgress();
				if(response.isSuccessful()) {
					resultPostList(type, response.body());
				} else {
					SimpleAlertDialog.singleClick(LocationDirectSearch.this, getString(R.string.app_server_error_message));
					resultFailPostList(type);
				}
			}

			@Override public void onFailure(Call<PostList> call, Throwable t) {
				dismissProgress();
				SimpleAlertDialog.singleClick(LocationDirectSearch.this, getString(R.string.app_connect_error_message));
				resultFailPostList(type);
			}
		});
	}

	private void resultPostList(final int type, PostList postList) {
		// A null body or a null post list leaves rowList and the adapter unchanged.
		if(postList != null && postList.getPosts() != null) {
			final int totalCount = postList.getTotalCount();
			List<Post> posts = postList.getPosts();
			if(type == 0) {
				// The first page replaces rowList with the response list, so the new adapter and
				// the load-more listener both work on that list.
				rowList = posts;
				adapterDirectPostList = new AdapterDirectPostList(LocationDirectSearch.this, context, rowList, recyclerAddress);
				// Load-more is set up only when the first page holds fewer posts than totalCount;
				// page += type adds 0 here, so page stays 1.
				if(posts.size() < totalCount) {
					page += type;
					adapterDirectPostList.setOnLoadMoreListener(new BaseAdapterLoadMore.OnLoadMoreListener() {
						@Override public void onLoadMore() {
							// Each load appends a null row before calling callPostList(1); for
							// example, 20 of 45 rows become 21 while page 2 is fetched.
							if(rowList.size() < totalCount) {
								rowList.add(null);
								adapterDirectPostList.notifyDataSetChanged();
								callPostList(1);
							}
						}
					});
				}
				recyclerAddress.setAdapter(adapterDirectPostList);
			} else {
				if(rowList.size() > 0) {
					// Drops the null row added by onLoadMore before appending the new page.
					// Example: 20 posts plus the null, and page 2 brings 20, giving 40; 40 < 45,
					// so page becomes 2 and setLoaded lets the next load run. A page 3 with 5
					// posts gives 45, so page and setLoaded are left alone.
					rowList.remove(rowList.size() - 1);
					rowList.addAll(posts);
					adapterDirectPostList.notifyDataSetChanged();
					if(rowList.size() < totalCount) {
						page += type;
						adapterDirectPostList.setLoaded();
					}
					adapterDirectPostList.notifyDataSetChanged();
				}
			}
		}
	}

	private void resultFailPostList(int type) {
		if(type == 1) {
			// Only next-page requests add the null row, so only type 1 removes it; checking for
			// null keeps a real post from being dropped.
			if(rowList.get(rowList.size() - 1) == null) {
				rowList.remove(rowList.size() - 1);
				adapterDirectPostList.notifyDataSetChanged();
			}
		}
	}
}
