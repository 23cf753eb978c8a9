/*
 * Handles the talktoxiaoan action by resetting an account view-model state and opening
 * MessageActivity.
 */
package com.tormelin.reader.ndaction;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.reader.activity.MessageActivity;
import com.tormelin.reader.viewmodel.AccountViewModel;

public class TalkToXiaoanNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler ndActionHandler) {
        // Without an activity there is nothing to launch, so 0 is returned with no effect.
        if (getActivity() == null) {
            return 0;
        }
        // Only a BaseViewModelActivity host can supply AccountViewModel. Its int state is set to 0
        // before MessageActivity launches, and any other host gets no effect.
        if (getActivity() instanceof BaseViewModelActivity) {
            ((BaseViewModelActivity) getActivity()).getViewModel(AccountViewModel.class).getIntState().setValue(0);
            MessageActivity.launch(getActivity());
        }
        return 0;
    }

    @Override
    public String getActionType() {
        return "talktoxiaoan";
    }
}
