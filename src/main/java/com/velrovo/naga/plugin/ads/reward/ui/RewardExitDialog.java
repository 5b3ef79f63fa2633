/*
 * Builds a small confirm dialog in code as a white rounded card. The card has a message on top and
 * two buttons at the bottom, exit on the left and continue on the right, split by a thin vertical
 * line. Every size is a dp value converted to pixels by AdHelper.dpToPx with the stored context.
 * Clicks go to ExitClickListener and ContinueClickListener, each built with this dialog. Back
 * presses and outside taps leave the dialog open.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrovo.naga.plugin.ads.AdHelper;

public class RewardExitDialog extends Dialog {

    /**
     * Used for dp conversion and as the context of every child view built in onCreate.
     */
    public Context context;

    public ExitDialogListener listener;

    public RewardExitDialog(Context context, ExitDialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView below, since Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // A transparent window background lets the card's rounded corners show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The 10 dp margin is used only as the corner radius of the card and of the child shapes.
        int margin = AdHelper.dpToPx(10, context);
        // The card is 277 x 115 dp. The message takes the top 81 dp and the buttons the bottom 34
        // dp, so 81 + 34 = 115. Two 138 dp buttons plus the 1 dp divider give 138 + 1 + 138 = 277
        // dp.
        int rectangleWidth = AdHelper.dpToPx(277, context);
        int rectangleHeight = AdHelper.dpToPx(115, context);
        int buttonWidth = AdHelper.dpToPx(138, context);
        int buttonHeight = AdHelper.dpToPx(34, context);

        RelativeLayout layout = new RelativeLayout(context);
        GradientDrawable mainLayoutShape = new GradientDrawable();
        mainLayoutShape.setCornerRadius(margin);
        mainLayoutShape.setColor(Color.WHITE);
        layout.setBackground(mainLayoutShape);
        setContentView(layout, new ViewGroup.LayoutParams(rectangleWidth, rectangleHeight));

        int textWidth = AdHelper.dpToPx(277, context);
        int textHeight = AdHelper.dpToPx(81, context);
        TextView tv = new TextView(context);
        tv.setTextColor(0xff4d5769);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setText("观看完整视频可获得奖励");
        tv.setGravity(Gravity.CENTER);
        GradientDrawable tvBackgroundShape = new GradientDrawable();
        // GradientDrawable radii come as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the message's top corners are rounded. The shape has no fill, so
        // the white card shows through.
        tvBackgroundShape.setCornerRadii(new float[]{margin, margin, margin, margin, 0, 0, 0, 0});
        tv.setBackground(tvBackgroundShape);
        layout.addView(tv, new RelativeLayout.LayoutParams(textWidth, textHeight));

        TextView exitBtn = new TextView(context);
        exitBtn.setTextColor(0xff141517);
        exitBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        exitBtn.setText("关闭广告");
        exitBtn.setGravity(Gravity.CENTER);
        GradientDrawable exitButtonShape = new GradientDrawable();
        exitButtonShape.setColor(0xffced9e0);
        // Only the last pair is set, rounding just the bottom-left corner under the left button.
        exitButtonShape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, margin, margin});
        exitBtn.setBackground(exitButtonShape);
        RelativeLayout.LayoutParams exitBtnLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        exitBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        exitBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(exitBtn, exitBtnLayoutParams);

        int lineWidth = AdHelper.dpToPx(1, context);
        TextView line = new TextView(context);
        line.setBackgroundColor(0xffa7b6c0);
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(lineWidth, buttonHeight);
        // Centered and bottom-aligned, the 1 dp line fills the gap between the two 138 dp buttons.
        lineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(line, lineLayoutParams);

        TextView continueBtn = new TextView(context);
        continueBtn.setTextColor(0xff254785);
        continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        continueBtn.setText("继续观看");
        continueBtn.setGravity(Gravity.CENTER);
        GradientDrawable continueButtonShape = new GradientDrawable();
        continueButtonShape.setColor(0xffced9e0);
        // Here the third pair is set, rounding only the bottom-right corner under the right
        // button.
        continueButtonShape.setCornerRadii(new float[]{0, 0, 0, 0, margin, margin, 0, 0});
        continueBtn.setBackground(continueButtonShape);
        RelativeLayout.LayoutParams continueBtnLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        continueBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        continueBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(continueBtn, continueBtnLayoutParams);

        exitBtn.setOnClickListener(new ExitClickListener(this));

        continueBtn.setOnClickListener(new ContinueClickListener(this));

        // Together these keep the dialog open on the back key and on taps outside the card.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public interface ExitDialogListener {
    }

}
