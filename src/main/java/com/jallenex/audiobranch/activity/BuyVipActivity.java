/*
 * Loads the VIP purchase packages and payment methods into the adapters inherited from
 * BuyActivity, fetching them once and then reusing the static lists in Constants. The first call,
 * or any call while either cached list is null, shows a loading view and sends a GET for price
 * type 1. Gson then parses "thePrices" into BuyPackage items and "theWays" into PayWays items. The
 * code refreshes the package adapter, preselects the first package and shows its sub-prices. If
 * Constants.checkedWays is already set, it is swapped for the first fetched way whose name
 * contains it. Later calls skip the network and refresh from the cache.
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
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.HttpCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyVipActivity extends BuyActivity {

    private static final String TAG = "BuyVipActivity";

    @Override
    protected void setHeadTiltle() {
        tvHeadTiltle.setText(getString(R.string.public_buy_vip));
    }

    @Override
    protected void initPackage() {
        // Both cached lists must be present to skip the request; if either one is null, both are
        // fetched again and overwritten.
        if (Constants.comboList == null || Constants.waysList == null) {
            showLoaing("");
            Map<String, Object> params = new HashMap<>();
            params.put("isApp", true);
            params.put("url", "/api/order/getPayPrice?priceType=1");
            params.put("method", "get");
            ApiService.request(params, new HttpCallBack() {
                @Override
                public void onResult(Message msg) {
                    // A what of 1 counts as success and obj is cast to JSONObject; any other value
                    // only hides the loading view.
                    if (msg.what == 1) {
                        Log.e(TAG, msg.obj.toString());
                        JSONObject json = (JSONObject) msg.obj;
                        Gson gson = new Gson();

                        try {
                            Constants.comboList = gson.fromJson(json.getString("thePrices"), new TypeToken<ArrayList<BuyPackage>>() {
                            }.getType());
                            mAdapter.refresh(Constants.comboList);

                            // An empty or null package list leaves checkedPackage and the
                            // sub-price adapter as they were.
                            if (Constants.comboList != null && Constants.comboList.size() > 0) {
                                checkedPackage = Constants.comboList.get(0);
                                mSubPayPricesAdapter.refresh(Constants.comboList.get(0).getSubPayPrices());
                            }

                            Constants.waysList = gson.fromJson(json.getString("theWays"), new TypeToken<ArrayList<PayWays>>() {
                            }.getType());
                            if (Constants.waysList != null && Constants.waysList.size() > 0) {
                                if (Constants.checkedWays != null) {
                                    for (int i = 0; i < Constants.waysList.size(); i++) {
                                        // Case-insensitive substring match: a stored way named
                                        // "card" would match a fetched "Credit Card", and the
                                        // stored object is replaced by the fetched instance.
                                        if (Constants.waysList.get(i).getName().toLowerCase().indexOf(Constants.checkedWays.getName().toLowerCase()) >= 0) {
                                            Constants.checkedWays = Constants.waysList.get(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // Runs for success and failure alike, and also after a swallowed
                    // JSONException, so the loading view is never left showing by those paths.
                    hideLoaing();
                }
            });
        } else {
            // Cached path: no loading view and no re-matching of the checked payment way.
            mAdapter.refresh(Constants.comboList);
            if (Constants.comboList.size() > 0) {
                checkedPackage = Constants.comboList.get(0);
                mSubPayPricesAdapter.refresh(Constants.comboList.get(0).getSubPayPrices());
            }
        }
    }
}
