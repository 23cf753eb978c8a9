/*
 * Handles tomyexchange by opening GoodsRemarkActivity when an activity is attached.
 */
package com.tormelin.reader.ndaction;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.credit.goods.GoodsRemarkActivity;

public class ToMyExchangeNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        // Without an activity nothing starts, and 0 is still returned.
        if (getActivity() != null) {
            GoodsRemarkActivity.start(getActivity());
        }
        return 0;
    }

    @Override
    public String getActionType() {
        return "tomyexchange";
    }
}
