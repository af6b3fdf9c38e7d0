/*
 * Starts QRScanPage for a result from a SubmitTestPage, with an empty extras bundle; the two kinds
 * differ only in the request code.
 */
package ir.prividex.android.controller.medical.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.prividex.android.controller.medical.test.SubmitTestPage;
import ir.prividex.android.controller.qr.QRScanPage;

public final class ScanQrClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Declared as Object but cast to SubmitTestPage on each click, so any other type throws
     * ClassCastException.
     */
    public final Object activity;

    public ScanQrClickListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The kind is passed on as the request code of the scan.
        switch (this.kind) {
            case 0:
                ((SubmitTestPage) this.activity).startActivityForResult(new Intent((SubmitTestPage) this.activity, QRScanPage.class).putExtras(new Bundle()), 0);
                return;
            case 1:
                ((SubmitTestPage) this.activity).startActivityForResult(new Intent((SubmitTestPage) this.activity, QRScanPage.class).putExtras(new Bundle()), 1);
                return;
            // Any kind other than 0 or 1 throws a NullPointerException.
            default:
                throw null;
        }
    }
}
