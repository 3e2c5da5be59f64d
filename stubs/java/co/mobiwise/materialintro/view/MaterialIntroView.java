// Stand-in for MaterialIntroView: a dark see-through layer over the screen with the hint text; a tap closes it (and can click the target).
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

public class MaterialIntroView extends FrameLayout {
    private final TextView infoText;
    private View target;
    private boolean clickTarget;

    private MaterialIntroView(Activity activity) {
        super(activity);
        setBackgroundColor(0xB3000000);
        infoText = new TextView(activity);
        infoText.setTextColor(Color.WHITE);
        infoText.setGravity(Gravity.CENTER);
        addView(infoText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            dismiss();
            if (clickTarget && target != null) target.performClick();
        });
    }

    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
        }

        /**
         * This setting and the focus, gravity and shape settings below are ignored: no animation,
         * focus or shape is drawn, unlike the library, which draws them.
         */
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean perform) {
            view.clickTarget = perform;
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            return this;
        }

        public Builder setShape(ShapeType shape) {
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.infoText.setText(text);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /**
         * The id is ignored here, so the hint shows on every call; the library shows each usage id
         * only once.
         */
        public Builder setUsageId(String usageId) {
            return this;
        }

        public MaterialIntroView show() {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
