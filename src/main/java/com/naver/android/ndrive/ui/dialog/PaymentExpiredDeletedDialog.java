/*
 * Shows a notice that a paid plan expired and stored data was deleted. Three text rows show the
 * expiry date, the deletion date and the total capacity, followed by an OK button. newInstance
 * sets the fields directly and applies a titleless transparent style. setOkListener has to be
 * called before the view is created, because onCreateView attaches the listener only once.
 */
package com.naver.android.ndrive.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naver.android.ndrive.utils.DateConverter;
import com.nhn.android.works.drive.R;

import java.util.Date;

public class PaymentExpiredDeletedDialog extends DialogFragment {
    public static final String TAG = "PaymentExpiredDialog";
    private Date expireDate;
    private Date deletedDate;
    private double usedSpace;
    private double totalSpace;
    private ImageButton okButton;
    private View.OnClickListener okListener;

    public static PaymentExpiredDeletedDialog newInstance(Date expireDate,
                                                   Date deletedDate,
                                                   double used, double total) {
        PaymentExpiredDeletedDialog dialog = new PaymentExpiredDeletedDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog);
        dialog.expireDate = expireDate;
        dialog.deletedDate = deletedDate;
        dialog.usedSpace = used;
        dialog.totalSpace = total;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payment_expired_deleted_dialog, container, false);
        TextView top1 = (TextView) v.findViewById(R.id.top_1_text);
        // The formatted string is parsed as HTML before display. The date text comes from
        // DateConverter.getDefaultDate.
        top1.setText(Html.fromHtml(getString(R.string.paymernt_expired_deleted_top_1, DateConverter.getDefaultDate(expireDate))));

        TextView bottom1 = (TextView) v.findViewById(R.id.bottom_1_text);
        bottom1.setText(Html.fromHtml(getString(R.string.paymernt_expired_deleted_bottom_1, DateConverter.getDefaultDate(deletedDate))));

        TextView bottom2 = (TextView) v.findViewById(R.id.bottom_2_text);
        // Dividing by 1024 three times and truncating to int turns a byte count into whole GiB.
        // For example, 32212254720 becomes 30, and 1.5 GiB is shown as 1.
        bottom2.setText(getString(R.string.paymernt_expired_deleted_bottom_2, (int) (totalSpace / 1024 / 1024 / 1024)));

        okButton = (ImageButton) v.findViewById(R.id.ok_button);
        // If setOkListener was never called, this passes null and the button does nothing when
        // clicked.
        okButton.setOnClickListener(okListener);
        return v;
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

}
