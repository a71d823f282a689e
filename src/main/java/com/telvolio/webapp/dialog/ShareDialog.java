package com.telvolio.webapp.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

/**
 * Bottom sheet holding the share platforms; ShareManage sets its content.
 */
public class ShareDialog extends BottomSheetDialog {

    /**
     * The Context must be able to host a dialog window, such as an Activity.
     */
    public ShareDialog(Context context) {
        super(context);
    }
}
