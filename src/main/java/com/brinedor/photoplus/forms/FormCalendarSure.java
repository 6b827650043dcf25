/*
 * Runs a yearly-subscription purchase screen through a billing helper. onCreate builds the helper
 * and starts its setup. The buy button then queries the inventory, and either reports a purchase
 * already made by this user or launches the purchase flow. That flow's result comes back through
 * onActivityResult into the helper and on to mOnIabPurchaseFinishedListener. Each accepted
 * purchase is posted as REP_BUY_SUCCESS with an MBuyInfo. The free button and any back request
 * open a dialog whose downgrade button posts REQ_USER_GRADE_DOWN, and onDestroy disposes of the
 * helper.
 */
package com.brinedor.photoplus.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FBEvent;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.model.MBuyInfo;
import com.brinedor.photoplus.view.DownToFreeDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.Inventory;
import unnamed.Purchase;

public class FormCalendarSure extends Form {

    View                view;
    BillingHelper       mHelper;
    boolean isOrdered;
    /**
     * Filled by whichever path accepts a purchase and sent with REP_BUY_SUCCESS; the purchase
     * listener replaces it with a fresh instance.
     */
    MBuyInfo            mBuyInfo                    = new MBuyInfo();
    String              product_YEAR_NOTRIAL        = "yearly_subscribe";
    String              Product_YEAR_SUBSCRIBE      = "year_subscribe_month_trial";
    List<String>        productNameList             = new ArrayList<String>();
    String TAG   = "CalendarSure";
    /**
     * The current user's uid. It is passed as the developer payload when a purchase starts and is
     * compared against the payload of every purchase found later.
     */
    String mToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new BillingHelper(getContext(),
                "BASE64_PUBLIC_KEY_PLACEHOLDER");
        productNameList.add(Product_YEAR_SUBSCRIBE);
        productNameList.add(product_YEAR_NOTRIAL);
        // Read once here, so RP.Data.user must already be set when the form is created.
        mToken = RP.Data.user.uid;

        // The setup result is ignored, so a failed setup is not reported on this screen.
        mHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
            }
        });

    }



    public boolean checkIsBuy() {
        // The need-login flag is cleared before any purchase UI starts, and onPush sets it back to
        // true.
        setNeedLoginOnInBack(false);
        try {
            mHelper.queryInventoryAsync(new BillingHelper.QueryInventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result,
                                                     Inventory inventory) {
                    // A failed query changes nothing, including isOrdered.
                    if (result.isSuccess()) {
                        Purchase p1 = inventory.getPurchase(Product_YEAR_SUBSCRIBE);
                        Purchase p2 = inventory.getPurchase(product_YEAR_NOTRIAL);
                        // The trial product is checked before the no-trial one. A purchase counts
                        // only when its developer payload equals this user's uid, so purchases
                        // made under another account are treated as absent.
                        if (p1 != null && p1.getDeveloperPayload().equals(mToken)) {
                            NLog.i("已经购买,将用户设成购买状态带试用期");
                            mBuyInfo.orderId = p1.getOrderId();
                            mBuyInfo.purchaseTime = p1.getPurchaseTime();
                            // Both products record type 3. trail is set to 1 only for the trial
                            // product, and only when the user has never bought before.
                            mBuyInfo.type = 3;
                            if(!RP.Data.user.boughtOnce){
                                mBuyInfo.trail =1;
                            }
                            sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
                            FBEvent.addFbEvent("ER_buy_google","buysuccess");
                            FBEvent.logFabricEvent("ER_buy_google",mToken,"buysuccess");

                        } else if (p2 != null && p2.getDeveloperPayload().equals(mToken)) {
                            NLog.i("已经购买,将用户设成购买状态");
                            mBuyInfo.orderId = p2.getOrderId();
                            mBuyInfo.purchaseTime = p2.getPurchaseTime();
                            mBuyInfo.type = 3;
                            sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
                            FBEvent.addFbEvent("ER_buy_google","buysuccess");
                            FBEvent.logFabricEvent("ER_buy_google",mToken,"buysuccess");
                        }else {
                            try {
                                // boughtOnce selects the product: repeat buyers get
                                // product_YEAR_NOTRIAL and everyone else gets
                                // Product_YEAR_SUBSCRIBE. Request code 2 and mToken go with the
                                // launch so that the helper can match the result later.
                                if(RP.Data.user.boughtOnce){
                                    mHelper.launchPurchaseFlow(getActivity(), product_YEAR_NOTRIAL,2, mOnIabPurchaseFinishedListener,mToken);

                                }else{
                                    mHelper.launchPurchaseFlow(getActivity(), Product_YEAR_SUBSCRIBE,2, mOnIabPurchaseFinishedListener,mToken);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            NLog.i("未购买");
                        }
                        // Set after every successful query, whether an existing purchase was found
                        // or a new flow was launched.
                        isOrdered = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns isOrdered as it stands when the query call returns; only the callback above sets
        // it.
        return isOrdered;
    }


    DownToFreeDialog.DownToFreeDialogListener myListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.form_calendar_sure, null);
        }
        // Rebuilt on every onCreateView, so showDownToFreeDialog needs the view to have been
        // created first. Only the downgrade button id triggers any action.
        myListener = new DownToFreeDialog.DownToFreeDialogListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.view_mydialog_downgrade) {
                    sendMessage(Event.REQ_USER_GRADE_DOWN);

                    FBEvent.addFbEvent("ER_buy_down_grade","click");
                    FBEvent.logFabricEvent("ER_buy_down_grade",mToken,"click");
                }

            }
        };
        return view;
    }

    BillingHelper.PurchaseFinishedListener mOnIabPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result,
                                          Purchase purchase) {

            if (result.isSuccess()) {
                // The success analytics event is logged before the product and payload are
                // checked.
                FBEvent.addFbEvent("ER_buy_google", "buysuccess");
                FBEvent.logFabricEvent("ER_buy_google",mToken,"buysuccess");
                mBuyInfo = new MBuyInfo();
                // A product that matches neither id, or a payload other than mToken, posts no
                // REP_BUY_SUCCESS.
                if (purchase.getSku().equals(Product_YEAR_SUBSCRIBE)) {
                    NLog.i("获取到按年订阅商品信息");
                    if (purchase.getDeveloperPayload() != null && purchase.getDeveloperPayload().equals(mToken)) {
                        mBuyInfo.orderId = purchase.getOrderId();
                        mBuyInfo.purchaseTime = purchase.getPurchaseTime();
                        mBuyInfo.type = 3;
                        if(!RP.Data.user.boughtOnce){
                            mBuyInfo.trail =1;
                        }
                        sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
                    }
                } else if (purchase.getSku().equals(product_YEAR_NOTRIAL)) {
                    if (purchase.getDeveloperPayload() != null && purchase.getDeveloperPayload().equals(mToken)) {
                        mBuyInfo.orderId = purchase.getOrderId();
                        mBuyInfo.purchaseTime = purchase.getPurchaseTime();
                        mBuyInfo.type = 3;
                        sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
                    }
                }
            }else {
                FBEvent.addFbEvent("ER_buy_google", "buyfail");
                FBEvent.logFabricEvent("ER_buy_google",mToken,"buyfail");
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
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
            }
        }
        // After destroy, onActivityResult skips the helper because mHelper is null.
        mHelper = null;
    }



    @Override
    public void onPush(boolean first) {
        setFormtype(FormType.FORM_TOP);
        setNeedLoginOnInBack(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_free) {
            showDownToFreeDialog();

        } else if (id == R.id.btn_trail) {
            checkIsBuy();
            FBEvent.addFbEvent("ER_buy_google","clickbuy");
            FBEvent.logFabricEvent("ER_buy_google",mToken,"clickbuy");
        }
    }


    @Override
    public boolean isNeedLoginOnInBack() {
        return false;
    }

    @Override
    public boolean onMessage(Event event, Object object) {
        switch (event) {
            // Back is intercepted: the downgrade dialog opens instead of the form closing, and
            // returning true consumes the event.
            case REQ_FORM_BACK: {
                showDownToFreeDialog();
                return true;
            }

        }

        return false;
    }

    public void showDownToFreeDialog(){
        // The dialog sends its clicks to myListener, which onCreateView assigns.
        DownToFreeDialog dialog = new DownToFreeDialog(getContext(), R.style.MyDialog, myListener);
        dialog.setContentView(R.layout.view_mydialog);
        dialog.show();
    }
}
