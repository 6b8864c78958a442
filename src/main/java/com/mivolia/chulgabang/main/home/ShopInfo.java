/*
 * Shows one store's detail screen. It reads the store sequence and name from the launching intent
 * or from saved state, then requests the store along with its menu categories, favorite flag and
 * coupon flag. Once that response arrives, setView builds the header and the tab pages. Most
 * handlers depend on that response, because the store model, the adapter and the pager exist only
 * after setView has run. Favorite toggling and phone ordering work on the loaded model, while the
 * cart badge and several refresh flags pass through shared preferences.
 */
package com.mivolia.chulgabang.main.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.base.BaseFragment;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.custom.CustomViewPager;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogShopComplaint;
import com.mivolia.chulgabang.entity.request.order.payment.CallPaymentRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.response.store.StoreAndMenuCategoriesAndShortcutAndCoupon;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.StoreState;
import com.mivolia.chulgabang.entity.store.StoreType;
import com.mivolia.chulgabang.entity.store.shortcut.StoreShortcut;
import com.mivolia.chulgabang.entity.store.shortcut.StoreShortcutId;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.network.service.PaymentService;
import com.mivolia.chulgabang.network.service.StoreService;
import com.mivolia.chulgabang.network.service.StoreShortcutService;

import java.text.DecimalFormat;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopInfo extends BaseAppCompatActivity {
    /**
     * tvReviewCount is assigned only when a review tab is built, so it stays null for call-type
     * stores and setReviewCount has to check it.
     */
    private TextView tvReviewCount, tvCartCount;
    private Button btFavorite;

    /**
     * The pager and its adapter stay null until the store response has been handled;
     * onActivityResult tests viewPager before it touches the adapter.
     */
    private CustomViewPager viewPager;
    private DialogShopComplaint dialogShopComplaint;
    private CustomFragmentPagerAdapter customFragmentPagerAdapter;

    /**
     * A storeSeq of 0 means no SEQ extra was passed, and setCartCount never treats that value as a
     * match. reviewCount starts from the server's count and is then raised locally as reviews are
     * added.
     */
    private long storeSeq = 0, reviewCount = 0;
    private String name;
    /**
     * Stays null until callStore succeeds. goFavorite, getStoreInfo and setView all read it.
     */
    private StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon;
    private StoreService storeService;
    private PaymentService paymentService;
    private StoreShortcutService storeShortcutService;
    /**
     * Copied from the response in setView. goCoupon, goCallOrder and the order-count helpers read
     * it, so they need the store to be loaded first.
     */
    private Store store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_info);

        // A fresh launch reads the intent extras, and a missing SEQ gives 0. A recreated screen
        // reads back the two values written in onSaveInstanceState instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            storeSeq = intent.getLongExtra("SEQ", 0);
            name = intent.getStringExtra("NAME");
        } else {
            storeSeq = savedInstanceState.getLong("storeSeq");
            name = savedInstanceState.getString("name");
        }

        // init has to run after storeSeq and name are known, because it sets the toolbar title
        // from name and requests the store by storeSeq.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whenever the payment-success preference is true, the screen closes on resume. The cart
        // badge is re-read on every resume so that it follows the stored cart count.
        if(sharedPreferences.getBoolean("MOBILE_PAYMENT_SUCCESS", false)) {
            finish();
        }
        setCartCount();
    }

    @Override
    public void init() {
        // The services are created before callStore, which uses storeService straight away.
        storeService = app.getRetrofit().create(StoreService.class);
        paymentService = app.getRetrofit().create(PaymentService.class);
        storeShortcutService = app.getRetrofit().create(StoreShortcutService.class);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btFavorite = (Button) findViewById(R.id.bt_favorite);

        tvCartCount = (TextView) findViewById(R.id.tv_cart_count);

        // This only enqueues the request; the rest of the screen is built later in the response
        // callback.
        callStore(storeSeq);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves exactly the two values that onCreate reads back when the activity is recreated.
        outState.putLong("storeSeq", storeSeq);
        outState.putString("name", name);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before the store loads there is no pager, so results that arrive at that point are
        // dropped.
        if (!ObjectUtils.isEmpty(viewPager)) {
            Fragment fragment = customFragmentPagerAdapter.getItem(viewPager.getCurrentItem());

            // Only the low 16 bits are compared, because the support library puts the requesting
            // fragment's index into the upper bits of codes started from a fragment. The result
            // goes on only when the current page is the review list.
            if((requestCode & 0xffff) == Constants.REQUEST_CODE_REVIEW && fragment instanceof ReviewListFragment) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
        }
    }

    public void goFavorite(View view) {
        // The toggle direction comes from the model's shortcut flag, which the result handlers
        // flip only after the server confirms. The store must already be loaded.
        if (storeAndMenuCategoriesAndShortcutAndCoupon.isShortcut()) {
            callStoreShortcutDelete(storeSeq);
        } else {
            callStoreShortcutSave(storeSeq);
        }
    }

    public void goInfo(View view) {
        startActivity(new Intent(this, ShopInfoDetail.class));
    }

    public void goModify(View view) {
        // A new dialog is created only when none exists or the previous one is closed, so repeated
        // taps do not stack dialogs.
        if (dialogShopComplaint == null || !dialogShopComplaint.isShowing()) {
            dialogShopComplaint = new DialogShopComplaint(this, storeSeq);
            dialogShopComplaint.show();
        }
    }

    public void goCoupon(View view) {
        //Firebase Log
        Bundle bundle = new Bundle();
        // store is non-null only after the store response has been handled.
        bundle.putString("item_name", store.getName());
        app.writeFirebaseLog("store_banner", bundle);

        startActivity(new Intent(this, CouponPublish.class));
    }

    public void goCallOrder(View view) {
        // The virtual number is dialed whenever its tn is non-empty; otherwise the store's own
        // telephone is used.
        String phoneNumber = !ObjectUtils.isEmpty(store.getVtelephone().getTn()) ? store.getVtelephone().getTn() : store.getTelephone().getTn();
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));

        // After the dialer starts, the call order is reported to the server. A true result sets
        // the refresh flags in resultPaymentCall.
        CallPaymentRequest callPaymentRequest = new CallPaymentRequest();
        callPaymentRequest.setStoreId(new StoreId(store.getSeq()));
        callPaymentRequest.setTelephone(store.getVtelephone().isEmpty() ? store.getTelephone() : store.getVtelephone());
        callPaymentCall(callPaymentRequest);
    }

    public void goCart(View view) {
        //Firebase Log
        app.writeFirebaseLog("order_basket", null);

        // CLEAR_TOP together with SINGLE_TOP brings back an existing Main instance instead of
        // stacking a new one, and INDEX 1 is passed to it.
        startActivity(new Intent(this, Main.class).putExtra("INDEX", 1)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Returns null until the store response has arrived.
     */
    public StoreAndMenuCategoriesAndShortcutAndCoupon getStoreInfo() {
        return storeAndMenuCategoriesAndShortcutAndCoupon;
    }

    private void setView() {
        float rate = 0;
        ImageView imageView = (ImageView) findViewById(R.id.iv_store_logo);
        store = storeAndMenuCategoriesAndShortcutAndCoupon.getStore();
        // Also stored on the application object; the takeout check further down reads it back
        // through app.getStore().
        app.setStore(store);
        StoreType storeType = store.getType();

        // A store that is not open loses its function bar and bottom bar. The closed overlay is
        // shown only for stores that are not call-type.
        if(store.getState() != StoreState.OPEN) {
            findViewById(R.id.ll_store_function).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_root).setVisibility(View.GONE);
            findViewById(R.id.v_bottom_shadow).setVisibility(View.GONE);

            if(store.getType() != StoreType.CALL) {
                findViewById(R.id.rl_shop_off).setVisibility(View.VISIBLE);
            }
        }

        Logger.log(Log.DEBUG, "setView() storeType = " + storeType.name() + " isFree = " + store.isFree());

        // The call branch sets ll_store_function and ll_bottom_root back to visible at its end, so
        // a call-type store keeps its buttons even when the block above hid them.
        if (storeType == StoreType.CALL) {
            boolean isFree = store.isFree();

            // The logo is shown only for a store that is not free and has a logo image. Otherwise
            // the image frame is hidden and the info block is centered.
            if (!isFree && !ObjectUtils.isEmpty(store.getLogoImage())) {
                findViewById(R.id.fl_store_image_root).setVisibility(View.VISIBLE);

                Glide.with(context).load(store.getLogoImage())
                        .placeholder(R.drawable.loading_image)
                        .bitmapTransform(new CropCircleTransformation(context)).into(imageView);
            } else {
                findViewById(R.id.fl_store_image_root).setVisibility(View.GONE);
                LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_shop_info_root);
                rootLayout.setGravity(Gravity.CENTER);
            }

            findViewById(R.id.ll_call).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_call_shop_order_count)).setText(makeOrderCountString());
            findViewById(R.id.ll_eps).setVisibility(View.GONE);
            findViewById(R.id.tv_app_payment).setVisibility(View.GONE);

            // Free call stores get a disabled edit button.
            findViewById(R.id.bt_shop_edit).setEnabled(!isFree);

            findViewById(R.id.rl_cart_root).setVisibility(View.GONE);
            findViewById(R.id.v_bottom_shadow).setVisibility(View.GONE);

            findViewById(R.id.ll_store_function).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom_root).setVisibility(View.VISIBLE);
        } else {
            Glide.with(context).load(store.getLogoImage())
                    .placeholder(R.drawable.loading_image)
                    .bitmapTransform(new CropCircleTransformation(context)).into(imageView);

            ((TextView) findViewById(R.id.tv_order_count)).setText(makeOrderCountString());
            ((TextView) findViewById(R.id.tv_shop_open_time)).setText(store.getDeliveryInfo().getBusinessHours().getRuntimeText());
            ((TextView) findViewById(R.id.tv_order_min_price)).setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(store.getDeliveryInfo().getMinPrice()))));

            //EPS
            findViewById(R.id.tv_call_order).setVisibility((storeType == StoreType.EPS) ? View.GONE : View.VISIBLE);
            // EPS stores hide both the call-order label and its button.
            findViewById(R.id.bt_call_order).setVisibility((storeType == StoreType.EPS) ? View.GONE : View.VISIBLE);

            // Takeout-only stores hide the app payment label.
            if (app.getStore().getTakeoutInfo().isOnlyTakeout()) {
                findViewById(R.id.tv_app_payment).setVisibility(View.GONE);
            }
        }

        reviewCount = store.getReviewCount();

        // With no reviews, rate stays 0 and the division is skipped. For example, 45 total points
        // over 10 reviews gives 4.5.
        if (store.getReviewCount() != 0) {
            rate = (float) store.getTotalReviewPoint() / (float) reviewCount;
        }

        ((RatingBar) findViewById(R.id.ratingBar)).setRating(rate);
        ((TextView) findViewById(R.id.tv_rate)).setText(String.format(context.getString(R.string.shop_info_text15), rate));
        // Each badge below is shown or hidden from a single flag on the store or the response.
        findViewById(R.id.tv_takeout_reserve).setVisibility(store.getTakeoutInfo().isOn() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_immediate_discount).setVisibility(store.getImmediateDiscountUnit().canDiscount() ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_recommend).setVisibility(store.isRecommend() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_newer).setVisibility(store.getNewer().isOngoing() ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_coupon_banner).setVisibility(storeAndMenuCategoriesAndShortcutAndCoupon.isCoupon() ? View.VISIBLE : View.GONE);
        // The selected state mirrors the shortcut flag; the favorite result handlers set it again
        // after each change.
        btFavorite.setSelected(storeAndMenuCategoriesAndShortcutAndCoupon.isShortcut());

        // Pages restored with this screen came before the store and skipped their set-up; the
        // pager below takes them in place of the new ones.
        List<Fragment> restoredPages = getSupportFragmentManager().getFragments();
        // A new adapter is built on each setView call. The tab order is menu, paper image, then
        // review, and each tab is optional.
        customFragmentPagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager());

        // The menu tab exists only when at least one menu category came back.
        if (storeAndMenuCategoriesAndShortcutAndCoupon.getCategories().size() > 0) {
            customFragmentPagerAdapter.addFragment(new MenuListFragment(), getString(R.string.shop_info_text10));
        }

        String ppiUrl = store.getPaperImage();

        // The paper image tab needs a non-empty image URL.
        if(!ObjectUtils.isEmpty(ppiUrl)) {
            customFragmentPagerAdapter.addFragment(ShopPaperImageFragment.newInstance(ppiUrl), getString(R.string.shop_info_text11));
        }

        boolean addReview = false;

        // Call-type stores have no review tab, and addReview records whether one was added.
        if (StoreType.CALL != storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getType()) {
            customFragmentPagerAdapter.addFragment(ReviewListFragment.newInstance(storeSeq, false), getString(R.string.shop_info_text12));
            addReview = true;
        }

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // Set the adapter to the view pager
        viewPager.setAdapter(customFragmentPagerAdapter);
        // A limit of 2 keeps every page alive, since there are at most three tabs.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        if (addReview) {
            // The review tab is the last one; give it a custom view showing the review count
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.shop_info_review_tab, null);
            // Because the review tab is added last, it is the last tab whenever addReview is true.
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getTabCount() - 1);
            tab.setCustomView(linearLayout);
            tvReviewCount = (TextView) linearLayout.findViewById(R.id.tv_review_count);
            // The label starts from the server's review count.
            setReviewCount(reviewCount);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This returns the page the pager shows; the review list loads the first time its
                // tab is selected.
                Fragment fragment = customFragmentPagerAdapter.getItem(position);

                // Every time the review tab is selected, its loadList is called.
                if(fragment instanceof ReviewListFragment) {
                    ReviewListFragment reviewListFragment = (ReviewListFragment) customFragmentPagerAdapter.getItem(position);
                    reviewListFragment.loadList();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Restored pages get their init call now that the store is known. A restored review list
        // that is the current page also loads, because onPageSelected does not fire for the
        // starting page.
        for (Fragment fragment : restoredPages) {
            if (fragment instanceof BaseFragment) ((BaseFragment) fragment).init();
            // The pager may come back on the review tab, which then loads as if just selected.
            if (fragment instanceof ReviewListFragment && fragment == customFragmentPagerAdapter.getItem(viewPager.getCurrentItem())) {
                ((ReviewListFragment) fragment).loadList();
            }
        }

        // The badge is refreshed here because tvCartCount may have been missed on the earlier
        // resume-time call if that ran first.
        setCartCount();

        // The main content stays hidden until setView finishes; the 404 path keeps it hidden and
        // shows the not-found text instead.
        findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
    }

    private void setReviewCount(long count) {
        // Does nothing when there is no review tab.
        if (tvReviewCount != null) {
            tvReviewCount.setText(String.format(getString(R.string.shop_info_text25), count));
        }
    }

    /**
     * Raises only the local count and its label; the store's own review count is left as it was.
     */
    public void addReviewCount() {
        this.reviewCount = this.reviewCount + 1;
        setReviewCount(reviewCount);
    }

    private void setCartCount() {
        // The badge shows only when the cart belongs to this store. For example, with STORE_SEQ
        // 12, storeSeq 12 and CART_COUNT 3, the badge shows 3. A count of 0, or a different stored
        // store, hides it.
        int cartCount = sharedPreferences.getInt("CART_COUNT", 0);
        long seq = sharedPreferences.getLong("STORE_SEQ", 0);

        if (tvCartCount != null) {
            if (storeSeq != 0 && storeSeq == seq) {
                tvCartCount.setText(String.format(getString(R.string.shop_info_text25), cartCount));
                tvCartCount.setVisibility(cartCount != 0 ? View.VISIBLE : View.GONE);
            } else {
                tvCartCount.setVisibility(View.GONE);
            }
        }
    }

    private void callStore(Long seq) {
        showProgress();
        // The device's ANDROID_ID is sent along with the store sequence.
        Call<ApiResult<StoreAndMenuCategoriesAndShortcutAndCoupon>> call = storeService.findOnewithMSC(seq, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        call.enqueue(new Callback<ApiResult<StoreAndMenuCategoriesAndShortcutAndCoupon>>() {
            @Override
            public void onResponse(Call<ApiResult<StoreAndMenuCategoriesAndShortcutAndCoupon>> call, Response<ApiResult<StoreAndMenuCategoriesAndShortcutAndCoupon>> response) {
                dismissProgress();
                // On success the body's payload becomes the model and the screen is built. A 404
                // swaps the content for the not-found view, and any other status shows a server
                // error dialog.
                if (response.isSuccessful()) {
                    storeAndMenuCategoriesAndShortcutAndCoupon = response.body().getResponse();
                    setView();
                } else {
                    if (response.code() == 404) {
                        findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
                        findViewById(R.id.textView).setVisibility(View.VISIBLE);
                    } else {
                        SimpleAlertDialog.singleClick(ShopInfo.this, getString(R.string.app_server_error_message));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<StoreAndMenuCategoriesAndShortcutAndCoupon>> call, Throwable t) {
                dismissProgress();
                // A network failure leaves the screen unbuilt and shows a connection error dialog.
                SimpleAlertDialog.singleClick(ShopInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void callPaymentCall(CallPaymentRequest callPaymentRequest) {
        showProgress();
        Call<ApiResult<Boolean>> call = paymentService.payCall(callPaymentRequest);
        call.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                // Only a successful HTTP response reaches resultPaymentCall; any other status
                // shows the server error dialog.
                if (response.isSuccessful()) {
                    resultPaymentCall(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(ShopInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultPaymentCall(Boolean result) {
        // A null or false result changes nothing.
        if(result == null || !result) return;

        // Each flag is set in preferences; apply writes them without blocking the UI thread.
        editor.putBoolean("REFRESH_MYCGB", true);
        editor.putBoolean("REFRESH_FAVORITE_HISTORY_CALL", true);
        editor.putBoolean("REFRESH_HISTORY_CALL", true);
        editor.apply();
    }

    private void callStoreShortcutSave(Long storeSeq) {
        StoreShortcut storeShortcut = new StoreShortcut();
        storeShortcut.setId(new StoreShortcutId(storeSeq));
        showProgress();
        Call<ApiResult<Boolean>> call = storeShortcutService.save(storeShortcut);
        call.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                // The body's Boolean decides whether the favorite state changes.
                if (response.isSuccessful()) {
                    resultStoreShortcutSave(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(ShopInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultStoreShortcutSave(Boolean result) {
        // A null or false result leaves the favorite state and the button as they were.
        if(result == null || !result) return;

        editor.putBoolean("REFRESH_FAVORITE", true);
        editor.apply();
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The toast uses a custom layout and is centered on screen.
        toast.setView(getLayoutInflater().inflate(R.layout.favorite_registed, (ViewGroup) findViewById(R.id.root), false));
        toast.show();

        // Flipping the model flag makes the next goFavorite tap call delete.
        storeAndMenuCategoriesAndShortcutAndCoupon.setShortcut(true);
        btFavorite.setSelected(storeAndMenuCategoriesAndShortcutAndCoupon.isShortcut());
    }

    private void callStoreShortcutDelete(Long storeSeq) {
        showProgress();
        Call<ApiResult<Boolean>> call = storeShortcutService.delete(storeSeq);
        call.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultStoreShortcutDelete(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(ShopInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultStoreShortcutDelete(Boolean result) {
        // As with saving, a null or false result changes nothing.
        if(result == null || !result) return;

        editor.putBoolean("REFRESH_FAVORITE", true);
        editor.apply();
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(getLayoutInflater().inflate(R.layout.favorite_unregisted, (ViewGroup) findViewById(R.id.root), false));
        toast.show();

        // Clearing the flag makes the next goFavorite tap call save again.
        storeAndMenuCategoriesAndShortcutAndCoupon.setShortcut(false);
        btFavorite.setSelected(storeAndMenuCategoriesAndShortcutAndCoupon.isShortcut());
    }

    private String makeOrderCountString() {
        int orderCount = getStoreOrderCount();
        String result = "";

        // Counts are bucketed. Below 100 gives "~100"; 4,350 is cut to 4,300 and shows "4,300+";
        // 10,000 or more shows "10,000+".
        if (orderCount < 100) {
            result = "~100";
        } else if (orderCount < 10000) {
            // Integer division drops the tens and units before the value is formatted with commas.
            result = division(orderCount) + "";
            result = makeComma(Integer.parseInt(result));
        } else {
            result = "10,000+";
        }

        return result;
    }

    private int getStoreOrderCount() {
        long result = 0;

        // Call, virtual-call and completed-order counts are summed as a long and then narrowed to
        // int.
        result = store.getCallCount() + store.getVcallCount() + store.getOrderCompleteCount();

        return (int) result;
    }

    private int division(int number) {
        // Integer division truncates to the hundred below, so 4350 / 100 = 43, and 43 × 100 =
        // 4300.
        return (number / 100) * 100;
    }

    private String makeComma(int number) {
        // The grouping pattern adds thousands separators, for example 4300 becomes "4,300", and a
        // trailing "+" is appended.
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        return decimalFormat.format(number) + "+";
    }
}
