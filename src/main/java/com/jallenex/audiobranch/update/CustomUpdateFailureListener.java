/*
 * Handles update-check failures. It shows an error toast unless the listener was built with false,
 * and the no-argument constructor turns the toast on.
 */
package com.jallenex.audiobranch.update;

import com.jallenex.audiobranch.utils.XToastUtils;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;

public class CustomUpdateFailureListener implements OnUpdateFailureListener {
    private boolean mNeedErrorTip;

    public CustomUpdateFailureListener() {
        this(true);
    }

    public CustomUpdateFailureListener(boolean needErrorTip) {
        mNeedErrorTip = needErrorTip;
    }

    @Override
    public void onFailure(UpdateError error) {
        if (mNeedErrorTip) {
            XToastUtils.error(error);
        }
        // This check runs whether or not the toast is shown, so code 4000 always opens the tip
        // dialog with "1".
        if(error.getCode() == 4000){
            UpdateTipDialog.show("1");
        }
    }
}
