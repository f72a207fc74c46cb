/*
 * Shows a notice that a paid plan has expired, with the expiry date, the total capacity and an OK
 * button. newInstance sets the fields directly and applies a titleless transparent style. The OK
 * listener must be set with setOkListener before onCreateView runs, because that is the only place
 * it is attached.
 */
package com.naver.android.ndrive.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.naver.android.ndrive.utils.DateConverter;
import com.nhn.android.works.drive.R;

import java.util.Date;

public class PaymentExpiredDialog extends DialogFragment {
    public static final String TAG = "PaymentExpiredDialog";
    private Date expireDate;
    private double usedSpace;
    private double totalSpace;
    private Button okButton;
    private View.OnClickListener okListener;

    public static PaymentExpiredDialog newInstance(Date expire,
                                                   double used, double total) {
        PaymentExpiredDialog dialog = new PaymentExpiredDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE,R.style.TransparentDialog);
        dialog.expireDate = expire;
        dialog.usedSpace = used;
        dialog.totalSpace = total;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payment_expired_dialog, container,true);
        TextView tv = (TextView) v.findViewById(R.id.top_1_text);
        // The formatted text is rendered as HTML. The expiry date is formatted by
        // DateConverter.getDefaultDate.
        tv.setText(Html.fromHtml(getString(R.string.payment_expired_top_1, DateConverter.getDefaultDate(expireDate))));

        tv = (TextView) v.findViewById(R.id.top_2_text);
        // totalSpace is divided by 1024 three times and truncated, giving whole GiB. For example,
        // 10737418240 becomes 10.
        tv.setText(getString(R.string.payment_expired_top_2, (int) (totalSpace / 1024 / 1024 / 1024)));

        okButton = (Button) v.findViewById(R.id.ok_button);
        okButton.setOnClickListener(okListener);
        return v;
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

}
