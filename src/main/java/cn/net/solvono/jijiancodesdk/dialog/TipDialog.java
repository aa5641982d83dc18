/*
 * A dialog that, once built, clears its window background to a transparent colour resource and
 * inflates the jjcode dialog layout as its content.
 */
package cn.net.solvono.jijiancodesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.net.solvono.jijiancodesdk.R;

public class TipDialog extends Dialog {
    public TipDialog(Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        getWindow().setBackgroundDrawableResource(R.color.jjcode_transparent);
        setContentView(R.layout.jjcode_layout_dialog);
        TextView tvDialogContent = findViewById(R.id.tv_jjcode_dialog_content);
    }
}
