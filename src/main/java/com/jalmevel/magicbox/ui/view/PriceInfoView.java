/*
 * A selectable card view that shows a plan's day count, pay price, crossed-out base price, a
 * per-month price and a discount badge. The setters write to child views, so they rely on
 * onCreateLayout having found those views in view_price_info. setPriceInfo calls the three setters
 * in turn and then picks the badge. Each setter stores its value in a field and then recomputes
 * the month price from all three fields. setSelected changes only the price frame's background.
 */
package com.jalmevel.magicbox.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.bean.PriceInfo;
import com.yc.cbaselib.ui.base.BaseLinearLayout;

import java.text.DecimalFormat;

public class PriceInfoView extends BaseLinearLayout {
    private static final String TAG = "PriceInfoView";
    private ViewGroup mPriceFrame;
    private TextView mDayNumTextView;
    private TextView mPayPriceTextView;
    private TextView mBasePriceTextView;
    private TextView mMonthPriceTextView;

    private ImageView mDiscountImageView;
    double mPayPrice;
    double mBasePrice;
    int mDayNum;

    public PriceInfoView(Context context) {
        super(context);
    }

    public PriceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_price_info;
    }

    @Override
    protected void onCreateLayout(Context context) {
        super.onCreateLayout(context);
        mPriceFrame = (ViewGroup) findViewById(R.id.price_frame);
        mDayNumTextView = (TextView) findViewById(R.id.day_num);
        mPayPriceTextView = (TextView) findViewById(R.id.pay_price);
        mBasePriceTextView = (TextView) findViewById(R.id.base_price);
        mMonthPriceTextView = (TextView) findViewById(R.id.month_price);
        mDiscountImageView = (ImageView) findViewById(R.id.discount);

        // Adds the strike-through bit to the existing paint flags instead of replacing them, so
        // the base price is drawn crossed out.
        int paintFlags = mBasePriceTextView.getPaintFlags();
        paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG;//中划线
        mBasePriceTextView.setPaintFlags(paintFlags);
    }

    /**
     * Each setter refreshes the month price, which only appears once pay price and base price are
     * positive and the day count is at least 30, so the order of the three calls does not matter.
     */
    public void setDayNum(int dayNum) {
        this.mDayNum = dayNum;
        mDayNumTextView.setText(dayNum + getContext().getString(R.string.day));
        updateMonthPrice();
    }

    public void setPayPrice(double payPrice) {
        this.mPayPrice = payPrice;
        // The #.## pattern prints at most two decimals and drops trailing zeros, so 19.90 shows as
        // 19.9 and 20.0 shows as 20.
        DecimalFormat fnum  = new DecimalFormat("#.##");
        mPayPriceTextView.setText(""+ fnum.format(payPrice));
        updateMonthPrice();
    }

    public void setBasePrice(double basePrice) {
        this.mBasePrice = basePrice;
        DecimalFormat fnum  = new DecimalFormat("#.##");
        mBasePriceTextView.setText("" + fnum.format(basePrice));
        updateMonthPrice();
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        setDayNum(priceInfo.getMDayNum());
        setPayPrice(priceInfo.getPayPrice());
        setBasePrice(priceInfo.getBasePrice());
        // The badge is set only here, after all three fields are updated, so calling a single
        // setter leaves the badge as it was.
        updateDiscount();
    }

    @Override
    public void setSelected(boolean selected) {
        if(selected) {
            mPriceFrame.setBackgroundResource(R.drawable.img_vip_selected);
        } else {
            mPriceFrame.setBackgroundResource(R.drawable.img_vip_not_select);
        }
    }

    //计算月价。购买年度会员价格和月度会员月价格一样
    private void updateMonthPrice(){
        // If any of the three values is zero or negative, the text from the last successful update
        // stays on screen.
        if(mPayPrice > 0 && mBasePrice > 0 &&  mDayNum > 0) {
            // Integer division counts whole 30-day months: 365 days gives 12, so a pay price of
            // 120 shows 10元/月, while fewer than 30 days gives 0 and clears the text.
            int month = mDayNum/30;
            if (month == 0) {
                mMonthPriceTextView.setText("");
                return;
            }
            double monthPrice = mPayPrice/month;
            DecimalFormat fnum  = new DecimalFormat("#.##");
            mMonthPriceTextView.setText(fnum.format(monthPrice) + "元/月");
        }
    }

    private void updateDiscount() {
        // Compares the two prices on a ten-point scale: pay 58 over base 98 gives about 5.9, which
        // is at least 3 and selects img_discount2, while pay 20 over base 100 gives 2 and selects
        // img_discount1.
        double discount = mPayPrice*10/mBasePrice;
        if(discount >= 3) {
            mDiscountImageView.setImageResource(R.drawable.img_discount2);
            return ;
        }
        mDiscountImageView.setImageResource(R.drawable.img_discount1);
    }
}
