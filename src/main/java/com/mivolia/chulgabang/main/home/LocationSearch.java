/*
 * Searches addresses by keyword through AddressService one page at a time and returns the chosen
 * Post. goSearch reads the field, resets page and calls callSearch(0). callSearch fetches page +
 * type, and resultCallSearch or resultFailCallSearch then update rowList, which the adapter
 * shares. setPost stores the post on app and finishes with RESULT_OK, passing the post's legacy
 * address as the "legacyPostAddress" extra. Unlike LocationDirectSearch, this screen keeps no
 * keyword history.
 */
package com.mivolia.chulgabang.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterPostList;
import com.mivolia.chulgabang.adapter.BaseAdapterLoadMore;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.custom.DividerItemDecoration;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.entity.value.PostList;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.AddressService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LocationSearch extends BaseAppCompatActivity implements TextView.OnEditorActionListener {

	private AppCompatEditText editText;
	private Button button;
	private RecyclerView recyclerView;
	private AdapterPostList adapterPostList;
	/**
	 * Rows shown by the list; a null entry at the end marks a next page that is still being
	 * fetched.
	 */
	private List<Post> rowList = new ArrayList<Post>();
	private AddressService addressService;
	private String keyword;
	/**
	 * Last loaded page; requests ask for page + type.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_search);
		page = 1;
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgress();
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
		editText = (AppCompatEditText) findViewById(R.id.editText);
		editText.setOnEditorActionListener(this);
		button = (Button) findViewById(R.id.button);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.list_divider));
		adapterPostList = new AdapterPostList(LocationSearch.this, context, rowList, recyclerView);
		recyclerView.setAdapter(adapterPostList);
		adapterPostList.notifyDataSetChanged();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			// The keyboard's search action is passed on as a click on button, so it runs whatever
			// the button does on click.
			button.performClick();
		}

		// Returns true for every action, so no editor action falls through to default handling.
		return true;
	}

	/**
	 * Takes a View, the form used by a layout click handler; the view itself is not used.
	 */
	public void goSearch(View view) {
		keyword = editText.getText().toString();
		Bundle bundle = new Bundle();
		bundle.putString("item_name", keyword);
		// The search is logged with the keyword even when the keyword is empty.
		app.writeFirebaseLog("adress_search", bundle);
		if(!ObjectUtils.isEmpty(keyword)) {
			// Every new search restarts at page 1 with type 0, which replaces rowList.
			page = 1;
			callSearch(0);
		} else {
			SimpleAlertDialog.singleClick(LocationSearch.this, getString(R.string.location_search_empty_msg));
		}
	}

	public void setPost(Post post) {
		app.setPost(post);
		Intent intent = new Intent();
		intent.putExtra("legacyPostAddress", post.getSelectedLegacyPostAddress());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void callSearch(final int type) {
		showProgress();
		// type 0 asks for page 1 after goSearch; type 1 asks for page + 1, for example page 2 when
		// page is 1.
		Call<PostList> resultCall = addressService.postList(keyword, page + type, "daum");
		resultCall.enqueue(new retrofit2.Callback<PostList>() {
			@Override
			public void onResponse(Call<PostList> call, Response<PostList> response) {
				dismissProgress();
				if(response.isSuccessful()) {
					resultCallSearch(type, response.body());
				} else {
					SimpleAlertDialog.singleClick(LocationSearch.this, getString(R.string.app_server_error_message));
					resultFailCallSearch(type);
				}
			}

			@Override
			public void onFailure(Call<PostList> call, Throwable t) {
				dismissProgress();
				SimpleAlertDialog.singleClick(LocationSearch.this, getString(R.string.app_connect_error_message));
				resultFailCallSearch(type);
			}
		});
	}

	private void resultCallSearch(final int type, PostList postList) {
		if(postList != null && postList.getPosts() != null) {
			final int totalCount = postList.getTotalCount();
			List<Post> posts = postList.getPosts();
			if(type == 0) {
				// The first page replaces rowList and a new adapter is built; load-more is wired
				// only when posts.size() < totalCount, and page += type adds 0 here.
				rowList = posts;
				adapterPostList = new AdapterPostList(LocationSearch.this, context, rowList, recyclerView);
				if(posts.size() < totalCount) {
					page += type;
					adapterPostList.setOnLoadMoreListener(new BaseAdapterLoadMore.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							if(rowList.size() < totalCount) {
								// The null row added before callSearch(1) stands for the pending
								// page.
								rowList.add(null);
								adapterPostList.notifyDataSetChanged();
								callSearch(1);
							}
						}
					});
				}
				recyclerView.setAdapter(adapterPostList);
			} else {
				// Removes the null row added by onLoadMore, then appends the new page. With a
				// total of 45: 20 + 20 = 40 < 45 moves page to 2 and calls setLoaded, while a last
				// page of 5 reaches 45 and leaves both alone.
				rowList.remove(rowList.size() - 1);
				rowList.addAll(posts);
				adapterPostList.notifyDataSetChanged();
				if(rowList.size() < totalCount) {
					page += type;
					adapterPostList.setLoaded();
				}
				adapterPostList.notifyDataSetChanged();
			}
		}
	}

	private void resultFailCallSearch(int type) {
		if(type == 1) {
			// Only type 1 requests add the null row, so only they remove it, and only while it is
			// still the last row.
			if(rowList.get(rowList.size() - 1) == null) {
				rowList.remove(rowList.size() - 1);
				adapterPostList.notifyDataSetChanged();
			}
		}
	}
}
