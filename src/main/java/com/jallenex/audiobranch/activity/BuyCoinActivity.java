/*
 * Coin-buying version of the purchase screen: it sets its title and fills the package list. The
 * package and pay-way lists are cached in Constants. When both are present they are shown at once;
 * otherwise they are fetched with priceType=3 and stored. Each fetched package gets one sub price
 * line with a fixed description, and the first package is preselected. A pay way chosen earlier is
 * then matched by name against the new list.
 */
package com.jallenex.audiobranch.activity;

import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallenex.audiobranch.Constants;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.entity.BuyPackage;
import com.jallenex.audiobranch.adapter.entity.PayWays;
import com.jallenex.audiobranch.adapter.entity.SubPayPrice;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.HttpCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCoinActivity extends BuyActivity {

    private static final String TAG = "BuyCoinActivity";

    @Override
    protected void setHeadTiltle(){
        // Called from BuyActivity.onCreate.
        this.tvHeadTiltle.setText(getString(R.string.public_buy_coin));
    }
    @Override
    protected void initPackage() {

        // The cache is used only when both lists exist; if either is missing, both are fetched
        // again.
        if (Constants.packageList != null && Constants.waysList != null) {
            this.mAdapter.refresh(Constants.packageList);
            // An empty cached list shows nothing and leaves checkedPackage null, so createOrder
            // will ask for a package.
            if (Constants.packageList.size() > 0) {
                this.checkedPackage = Constants.packageList.get(0);
                this.mSubPayPricesAdapter.refresh(Constants.packageList.get(0).getSubPayPrices());
            }
        } else {
            showLoaing("");
            Map params = new HashMap();
            params.put("isApp", true);
            params.put("url", "/api/order/getPayPrice?priceType=3");
            params.put("method", "get");
            ApiService.request(params, new HttpCallBack() {
                @Override
                public void onResult(Message message) {
                    Log.e(TAG, "initPackage================" + message.obj.toString());
                    if (message.what == 1) {
                        JSONObject data = (JSONObject) message.obj;
                        Gson gson = new Gson();
                        try {
                            // A reply without thePrices throws here. The exception is swallowed,
                            // the ways are not read, and only the loading dialog is hidden.
                            Constants.packageList = gson.fromJson(data.getString("thePrices"), new TypeToken<ArrayList<BuyPackage>>() {
                            }.getType());
                            if (Constants.packageList != null) {
                                for (int i = 0; i < Constants.packageList.size(); i++) {
                                    // Each package's sub prices are replaced by a single line
                                    // carrying buy_sub_package_desc; for example, three packages
                                    // give three one-line lists.
                                    List<SubPayPrice> subPayPrices = new ArrayList<>();
                                    SubPayPrice subPayPrice = new SubPayPrice();
                                    subPayPrice.setPriceDesc(
                                            getString(R.string.buy_sub_package_desc));
                                    subPayPrices.add(subPayPrice);
                                    Constants.packageList.get(i).setSubPayPrices(subPayPrices);
                                }

                                // Preselects the first package, as the cached branch above does.
                                if (Constants.packageList.size() > 0) {
                                    checkedPackage = Constants.packageList.get(0);
                                    mSubPayPricesAdapter.refresh(Constants.packageList.get(0).getSubPayPrices());
                                }
                            }
                            mAdapter.refresh(Constants.packageList);

                            // The ways are read after the packages are shown, so a failure on the
                            // ways still leaves the packages on screen.
                            Constants.waysList = gson.fromJson(data.getString("theWays"), new TypeToken<ArrayList<PayWays>>() {
                            }.getType());
                            // Runs only when a way was chosen before, and swaps that object for
                            // its counterpart in the new list.
                            if (Constants.waysList != null && Constants.waysList.size() > 0 && Constants.checkedWays != null) {
                                for (int j = 0; j < Constants.waysList.size(); j++) {
                                    // Matching is case-insensitive containment, so a new name
                                    // "Alipay Pay" matches an old "alipay". The first match wins,
                                    // and with no match the old object stays.
                                    if (Constants.waysList.get(j).getName().toLowerCase().indexOf(Constants.checkedWays.getName().toLowerCase())>=0) {
                                        Constants.checkedWays = Constants.waysList.get(j);
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }

                    }
                    // Runs for every reply, success or not.
                    hideLoaing();
                }
            });

        }
    }

}
