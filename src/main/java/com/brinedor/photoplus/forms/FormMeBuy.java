/*
 * Sells a yearly subscription through a billing helper and reports owned or newly bought
 * subscriptions with REP_BUY_SUCCESS. onCreate builds the helper, lists the trial and plain yearly
 * SKUs, takes the user uid as a token and starts setup, whose callback queries the inventory only
 * to log owned SKUs. The year button runs checkIsBuy, which reports a purchase whose payload
 * equals the token or else starts a purchase flow. Activity results must reach the helper so
 * mOnIabPurchaseFinishedListener can report new purchases; onDestroy disposes the helper.
 */
package com.brinedor.photoplus.forms;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.model.MBuyInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.Inventory;
import unnamed.Purchase;

public class FormMeBuy extends Form {

	BillingHelper mHelper;
	String PRODUCT_MONTH = "monthly_onetime";
	String PRODUCT_YEAR = "yearly_onetime";
	// 订阅商品
	String Product_YEAR_SUBSCRIBE_TRIAL = "year_subscribe_month_trial";
	String Product_YEAR_SUBSCRIBE = "yearly_subscribe";
	/**
	 * Only the two subscription SKUs are added, in onCreate, and the list is used solely for the
	 * inventory query in checkProduct.
	 */
	List<String> productNameList = new ArrayList<String>();
	String TAG = "SUBSCRIBE";
	/**
	 * checkIsBuy fills this instance in place, so fields set by an earlier call stay, while the
	 * purchase listener replaces it with a new one before filling it.
	 */
	MBuyInfo mBuyInfo = new MBuyInfo();
	/**
	 * The user uid, passed as the last argument of launchPurchaseFlow and compared with each
	 * purchase's developer payload, so purchases carrying another payload are never reported.
	 */
	String mToken;

	View view;
	long purchaseTime;
	boolean isOrdered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new BillingHelper(getContext(),
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		productNameList.add(Product_YEAR_SUBSCRIBE_TRIAL);
		productNameList.add(Product_YEAR_SUBSCRIBE);
		mToken = RP.Data.user.uid;
		
		mHelper.startSetup(new BillingHelper.SetupFinishedListener() {
			// 初始化完成之后回调
			@Override
			public void onIabSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					Log.e(TAG, "Problem setting up In-app Billing: " + result);
					NLog.e("googlebuy startup error:"+result);
				}else{
					NLog.i("googlebuy startup success");
				}
				checkProduct();
				if (mHelper == null)
					return;
			}
		});

	}

	public void checkProduct() {
		try {
			mHelper.queryInventoryAsync(true, productNameList, null,
					mGetProductListener);
			NLog.i("查询商品信息");
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			
		}
	}

	BillingHelper.QueryInventoryListener mGetProductListener = new BillingHelper.QueryInventoryListener() {

		@Override
		public void onQueryInventoryFinished(BillingResult result,
				Inventory inventory) {
			 if (inventory != null) {
                 List<String> list = inventory.getAllOwnedSkus();
                 for (String item : list) {
                	 NLog.i("googlebuy item:%s",item);
                 }
                 
             }else{
            	 NLog.i("googlebuy item is null");
             }
		}
	};

	public boolean checkIsBuy() {

		// Turned off while the query and purchase flow run; onResume and onPush turn it back on.
		setNeedLoginOnInBack(false);
		try {
			mHelper.queryPurchasesAsync(new BillingHelper.QueryInventoryListener() {

				// 获取当前帐号所购买的商品
				@Override
				public void onQueryInventoryFinished(BillingResult result,
						Inventory inv) {
					if (result.isSuccess()) {
						Purchase gasPurchase = inv
								.getPurchase(Product_YEAR_SUBSCRIBE);
						Purchase yearsubPurchase = inv
								.getPurchase(Product_YEAR_SUBSCRIBE_TRIAL);
						// 不带试用已经购买
						if (gasPurchase != null
								&& gasPurchase.getDeveloperPayload().equals(mToken)) {
							NLog.i("不带试用已经购买,将用户设成购买状态");
							mBuyInfo.orderId = gasPurchase.getOrderId();
							mBuyInfo.purchaseTime = gasPurchase.getPurchaseTime();
							mBuyInfo.type = 3;
							sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
						}
						// 带试用已经购买
						else if (yearsubPurchase != null
								&& yearsubPurchase.getDeveloperPayload().equals(mToken)) {
							NLog.i("带试用已经购买,将用户设成购买状态");
							mBuyInfo.orderId = yearsubPurchase.getOrderId();
							mBuyInfo.purchaseTime = yearsubPurchase.getPurchaseTime();
							mBuyInfo.type = 3;
							// trail is set to 1 only for a user who has not bought before;
							// otherwise it keeps whatever this shared instance already held.
							if (!RP.Data.user.boughtOnce) {
								mBuyInfo.trail = 1;
							}
							sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
						} else {
							try {
								// Nothing matching is owned, so a user who bought before gets the
								// plain yearly SKU and anyone else the trial SKU; a failure to
								// start the flow is only logged.
								if (RP.Data.user.boughtOnce) {
									mHelper.launchPurchaseFlow(
											getActivity(),
											Product_YEAR_SUBSCRIBE,
											2,
											mOnIabPurchaseFinishedListener,
											mToken);
								} else {
									mHelper.launchPurchaseFlow(
											getActivity(),
											Product_YEAR_SUBSCRIBE_TRIAL,
											2,
											mOnIabPurchaseFinishedListener,
											mToken);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Crashlytics.logException(e);
							}
							NLog.i("未购买");
						}
						isOrdered = true;
					} else {
						sendMessage(Event.REQ_TOAST, R.string.net_error);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(Event.REQ_TOAST, R.string.net_error);
			Crashlytics.logException(e);
		}

		// The query answers through its callback, so this returns isOrdered as it stands when the
		// call returns, which may be before the callback has run.
		return isOrdered;
	}

	public boolean handleActivityResult(final int arg0, final int arg1,
			final Intent data) {
		// Returns the helper's verdict, or false when the helper is gone after onDestroy or
		// throws.
		try {
			if (mHelper != null) {
				return mHelper.handleActivityResult(arg0, arg1, data);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		if(mHelper!=null)
		{
			// The result reaches the base class only when a helper exists and reports it did not
			// consume the result.
			if(!mHelper.handleActivityResult(arg0, arg1, arg2))
			{
				super.onActivityResult(arg0, arg1, arg2);
			}
		}
	}


	BillingHelper.PurchaseFinishedListener mOnIabPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {

		// 购买商品完成后回调
		@Override
		public void onIabPurchaseFinished(BillingResult result,
				Purchase info) {
			if (result.isSuccess()) {
				mBuyInfo = new MBuyInfo();
				// 带试用的订阅商品
				if (info.getSku().equals(Product_YEAR_SUBSCRIBE_TRIAL)) {
					if (info.getDeveloperPayload() != null && info.getDeveloperPayload().equals(mToken)) {
						mBuyInfo.orderId = info.getOrderId();
						mBuyInfo.purchaseTime = info.getPurchaseTime();
						mBuyInfo.type = 3;
						if (!RP.Data.user.boughtOnce) {
							mBuyInfo.trail = 1;
						}
						sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
					}
				}
				// 不带试用的订阅商品
				else if (info.getSku()
						.equals(Product_YEAR_SUBSCRIBE)) {
					NLog.i("获取到按年订阅商品信息");
					if (info.getDeveloperPayload() != null && info.getDeveloperPayload().equals(mToken)) {
						mBuyInfo.orderId = info.getOrderId();
						mBuyInfo.purchaseTime = info.getPurchaseTime();
						mBuyInfo.type = 3;
						sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
					}
				}
			}
		}
	};


	// nature state control
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			try {
				mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		// Cleared even if dispose throws, so the activity result methods skip the helper
		// afterwards.
		mHelper = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.form_me_buy, null);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.form_buy_back) {
			setFormtype(FormType.FORM_TOP);
			sendMessage(Event.REQ_FORM_BACK, false);
		} else if (id == R.id.form_buy_year) {
			checkIsBuy();
		}
	}

	@Override
	public void onPush(boolean flag) {
		setFormtype(FormType.FORM_TOP);
		setNeedLoginOnInBack(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		setNeedLoginOnInBack(true);
	}

}
