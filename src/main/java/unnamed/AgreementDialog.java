/*
 * Shows a non-cancelable agreement dialog sized to the screen. Its text turns the two bracketed
 * titles into tappable spans that each open a web page, and its agree and disagree buttons close
 * it and notify the listener. Callers build it, optionally call setOnClickSelect, then show(). The
 * listener is read at click time, so it can be set any time before a tap.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.WebActivity;

/**
 * 用户协议dialog
 */

public class AgreementDialog {
    private Dialog dialog;
    private TextView tvAgree, tvAgreement;
    private AgreementListener listener;
    private Context context;

    public AgreementDialog(Context context) {
        this.context = context;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(context, R.style.dialog);
        // Back presses and outside taps cannot close it, so only the two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_user_agreement_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        final int screenWidth = ScreenUtils.getScreenWidth(context);
        final int screenHeight = ScreenUtils.getScreenHeight(context);
        // Width is 83% and height 60% of the screen, truncated to int; a 1080×1920 screen gives
        // 896×1152 pixels.
        params.width = (int) ((double)screenWidth * 0.83);
        params.height = (int) ((double)screenHeight * 0.6);
        tvAgreement = (TextView) dialog.findViewById(R.id.tv_user_agreement);
        tvAgree = (TextView) dialog.findViewById(R.id.tv_agree);
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is notified, so the listener runs
                // with it already closed; with no listener a tap just closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onAgree(v);
                }
            }
        });
        TextView notAgree = (TextView) dialog.findViewById(R.id.tv_not_agree);
        notAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDisagree(v);
                }
            }
        });

        //处理tvAgreement中"用户协议"及"隐私条款"点击跳转效果
        String userAgreement = context.getString(R.string.userinfo_agreement);
        SpannableString spannableString = new SpannableString(userAgreement);
        ColorClickableSpan userAgreementSpan = new ColorClickableSpan("#3399fe");
        // The callback ignores its argument and opens WebActivity with a fixed address and title.
        userAgreementSpan.setOnClickListener(new ColorClickableSpan.ClickCallback() {
            @Override
            public void onTextClick(String url) {
                //点击"用户协议"跳转
                WebActivity.start(context,"http://www.docs-portal.example/protocal/user_agreement.html","用户协议");
            }
        });
        ColorClickableSpan privacySpan = new ColorClickableSpan("#3399fe");
        privacySpan.setOnClickListener(new ColorClickableSpan.ClickCallback() {
            @Override
            public void onTextClick(String url) {
                WebActivity.start(context,"http://www.docs-portal.example/protocal/privacy.html","隐私条款");
            }
        });
        // Each title is six characters including its brackets, so the span covers exactly
        // "《用户协议》". The string resource must contain both titles: a missing one makes indexOf
        // return -1, and setSpan rejects that start.
        spannableString.setSpan(userAgreementSpan, userAgreement.indexOf("《用户协议》"), userAgreement.indexOf("《用户协议》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, userAgreement.indexOf("《隐私条款》"), userAgreement.indexOf("《隐私条款》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(spannableString);
        // Without this movement method the clickable spans would not receive taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface AgreementListener{
        void onAgree(View v);
        void onDisagree(View v);
    }

    public void setOnClickSelect(AgreementListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
