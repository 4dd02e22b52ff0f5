/*
 * Posted after a short delay when rlContainer is tapped; it hides that container and collapses the
 * receipt bottom sheet, reaching both through the activity's package-private fields.
 */
package com.sollelia.app.fragmentinquiry;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sollelia.app.utilities.Tools;

class HideReceiptRunnable implements Runnable {
    final WaterInqueryFragment fragment;

    HideReceiptRunnable(WaterInqueryFragment inqueryFragment) {
        this.fragment = inqueryFragment;
    }

    @Override
    public void run() {
        Tools.checkVisibilityContainer(fragment.rlContainer, false);
        fragment.reciptBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
