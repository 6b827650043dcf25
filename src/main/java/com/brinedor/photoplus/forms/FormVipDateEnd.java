/*
 * Screen shown when a VIP period ends, offering a yearly subscription or a downgrade. onCreate
 * sets up BillingHelper with two product ids and uses the user's uid as the purchase payload
 * token. The year button, or the upgrade choice in the dialog, calls checkIsBuy. It reports an
 * existing purchase carrying the token through REP_BUY_SUCCESS, or else launches the yearly
 * purchase flow. That flow's result comes through onActivityResult into the helper and then
 * mOnIabPurchaseFinishedListener. onDestroy disposes the helper.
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
import com.brinedor.photoplus.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.Inventory;
import unnamed.Purchase;

public class FormVipDateEnd extends Form {

	View view;
	MyDialog dialog;
	MyDialog.MyDialogListener listner;
	boolean flag;

	BillingHelper mHelper;
	List<String> productNameList = new ArrayList<String>();
	String TAG = "SUBSCRIBE";
	MBuyInfo mBuyInfo = new MBuyInfo();
	/**
	 * Set inside the asynchronous query callback, so checkIsBuy returns the value left by an
	 * earlier query.
	 */
	boolean isOrdered;
	static final String Product_MONTH_TRIAL = "year_subscribe_month_trial";
	static final String Product_YEAR_SUBSCRIBE = "yearly_subscribe";
	String mToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new BillingHelper(getContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		productNameList.add(Product_MONTH_TRIAL);
		productNameList.add(Product_YEAR_SUBSCRIBE);
		// The uid goes out as the developer payload and is compared with returned purchases, so
		// only purchases made with this uid count.
		mToken = RP.Data.user.uid;
		mHelper.startSetup(new BillingHelper.SetupFinishedListener() {
			@Override
			public void onIabSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					Log.e(TAG, "Problem setting up In-app Billing: " + result);
				}
				// The product query runs even when setup failed; failures there are caught and
				// logged.
				checkProduct();
				if (mHelper == null)
					return;
			}
		});
	}

	public void checkProduct() {
		try {
			mHelper.queryInventoryAsync(true, productNameList, null, mGetProductListener);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	public boolean checkIsBuy() {
		setNeedLoginOnInBack(false);
		try {
			mHelper.queryPurchasesAsync(new BillingHelper.QueryInventoryListener() {

				@Override
				public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
					if (result.isSuccess()) {
						Purchase p = inventory.getPurchase(Product_YEAR_SUBSCRIBE);
						Purchase pm = inventory.getPurchase(Product_MONTH_TRIAL);
						// The yearly subscription is checked first; a monthly-trial purchase
						// counts only when no matching yearly one exists.
						if (p != null && p.getDeveloperPayload().equals(mToken)) {
							NLog.i("已经购买,将用户设成购买状态");
							mBuyInfo.orderId = p.getOrderId();
							mBuyInfo.purchaseTime = p.getPurchaseTime();
							mBuyInfo.type = 3;
							sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
						} else if (pm != null && pm.getDeveloperPayload().equals(mToken)) {
							NLog.i("已经购买,将用户设成购买状态");
							mBuyInfo.orderId = pm.getOrderId();
							mBuyInfo.purchaseTime = pm.getPurchaseTime();
							mBuyInfo.type = 3;
							// trail is 0 for users who bought before and 1 otherwise; the yearly
							// branch leaves trail as the shared mBuyInfo last had it.
							if (RP.Data.user.boughtOnce) {
								mBuyInfo.trail = 0;
							} else {
								mBuyInfo.trail = 1;
							}

							sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
						} else {
							try {
								// Launched with request code 2 and the uid as payload; the outcome
								// reaches mOnIabPurchaseFinishedListener via onActivityResult.
								mHelper.launchPurchaseFlow(getActivity(), Product_YEAR_SUBSCRIBE, 2,
										mOnIabPurchaseFinishedListener, mToken);
								consumption(p);
							} catch (Exception e) {
								e.printStackTrace();
								Crashlytics.logException(e);
							}

							NLog.i("未购买");
						}
						isOrdered = true;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return isOrdered;
	}

	BillingHelper.QueryInventoryListener mGetProductListener = new BillingHelper.QueryInventoryListener() {

		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

		}
	};

	public void consumption(final Purchase purchase) {
		try {
			mHelper.consumeAsync(purchase, new BillingHelper.ConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase, BillingResult result) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	/**
	 * Returns true only when the helper exists and handles the result; any throwable is logged and
	 * gives false.
	 */
	public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			if (mHelper != null) {
				return mHelper.handleActivityResult(requestCode, resultCode, data);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			// Results the helper does not claim go to the default handling; once the helper is
			// gone, nothing is forwarded.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the helper
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
		// Cleared after dispose so that both activity-result paths skip the helper.
		mHelper = null;
	}

	// Callback for when a purchase is finished
	BillingHelper.PurchaseFinishedListener mOnIabPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {

			if (result.isSuccess()) {
				boolean boughtOnce = RP.Data.user.boughtOnce;
				// Each product id has its own branch, and a purchase counts only when its payload
				// is non-null and equals the uid.
				if (purchase.getSku().equals(Product_MONTH_TRIAL)) {
					if (purchase.getDeveloperPayload() != null && purchase.getDeveloperPayload().equals(mToken)) {

						mBuyInfo.orderId = purchase.getOrderId();
						mBuyInfo.purchaseTime = purchase.getPurchaseTime();
						mBuyInfo.type = 3;
						mBuyInfo.trail = boughtOnce ? 0 : 1;
						sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
					}
				} else if (purchase.getSku().equals(Product_YEAR_SUBSCRIBE)) {
					if (purchase.getDeveloperPayload() != null && purchase.getDeveloperPayload().equals(mToken)) {
						mBuyInfo.orderId = purchase.getOrderId();
						mBuyInfo.purchaseTime = purchase.getPurchaseTime();
						mBuyInfo.type = 3;
						sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
					}
				}

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.form_vip_data_end, null);
		}
		// Rebuilt on each onCreateView. Downgrade sends REQ_USER_GRADE_DOWN; upgrade closes the
		// dialog and runs the same check as the year button.
		listner = new MyDialog.MyDialogListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.view_mydialog_downgrade) {
					sendMessage(Event.REQ_USER_GRADE_DOWN);
					dialog.dismiss();
				} else if (id == R.id.view_mydialog_upgrade) {
					dialog.dismiss();
					checkIsBuy();
				}
			}
		};
		return view;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.form_vip_data_end_year:
			checkIsBuy();
			break;
		case R.id.form_vip_data_end_sure:
			dialog = new MyDialog(getContext(), R.style.MyDialog, listner);
			dialog.setContentView(R.layout.view_mydialog);
			dialog.show();
			break;

		}

	}

	@Override
	public void onPush(boolean animated) {
		setFormtype(FormType.FORM_TOP);
		// Turns on the base class's login-on-return flag; checkIsBuy turns it off before starting
		// billing.
		setNeedLoginOnInBack(true);
	}

	@Override
	public boolean isNeedLoginOnInBack() {

		return false;
	}

}
