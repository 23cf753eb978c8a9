/*
 * Renders one day's card in a weekly sign-in strip from a Response_6002.SignItem and plays the
 * signed-stamp reveal. bindItem colours the texts by dayFlag and then picks one of three layouts.
 * The first is a single large reward, used when the reward-type flags sum below 2. The second is a
 * row per reward, filled by bindTypeTwoGains. The third is compact HTML text, filled by
 * bindCompactGains and used whenever the Spain product flag is set. The flags are indexed 0 jifen,
 * 1 gift, 2 coin throughout. showSignResult writes a Response_6001's extra gains into the item
 * stored by bindItem and rebinds, so bindItem must run first.
 */
package com.tormelin.reader.sign;

import android.animation.ValueAnimator;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.commonlib.common.ResourceUtils;
import com.jr.changduxiaoshuo.R;

public class WeekSignHolder implements SignCardHolder {

    /**
     * ButterKnife injects these views in the constructor. The type_1 group is the single-reward
     * layout, type_2 holds up to three reward rows (coin, gift, jifen in that order), type_3 is
     * the compact text layout and is_sign is the signed stamp.
     */
    @BindView(butterknife.R.id.title)
    TextView title;
    // 一类布局
    @BindView(R.id.type_1)
    LinearLayout type1;
    @BindView(R.id.type_1_img)
    ImageView type1Img;
    @BindView(R.id.type_1_signed)
    TextView type1Singed;
    // 二类布局
    @BindView(R.id.type_2_1_img)
    ImageView type21Img;
    @BindView(R.id.type_2_1_singed)
    TextView type21Singed;
    @BindView(R.id.type_2_1_add)
    TextView type21Add;
    @BindView(R.id.type_2_1)
    LinearLayout type21;
    @BindView(R.id.type_2_2_img)
    ImageView type22Img;
    @BindView(R.id.type_2_2_singed)
    TextView type22Singed;
    @BindView(R.id.type_2_2_add)
    TextView type22Add;
    @BindView(R.id.type_2_2)
    LinearLayout type22;
    @BindView(R.id.type_2)
    LinearLayout type2;
    @BindView(R.id.is_sign)
    ImageView isSign;
    @BindView(R.id.type_2_3_img)
    ImageView type23Img;
    @BindView(R.id.type_2_3_singed)
    TextView type23Singed;
    @BindView(R.id.type_2_3_add)
    TextView type23Add;
    @BindView(R.id.type_2_3)
    LinearLayout type23;

    @BindView(R.id.type_3)
    LinearLayout type3;

    @BindView(R.id.coin_text)
    TextView coinText;
    @BindView(R.id.coin_tip)
    TextView coinTip;

    @BindView(R.id.gift_text)
    TextView giftText;
    @BindView(R.id.gift_tip)
    TextView giftTip;

    @BindView(R.id.jifen_text)
    TextView jifenText;
    @BindView(R.id.jifen_tip)
    TextView jifenTip;

    /**
     * The last item passed to bindItem, which showSignResult updates and rebinds; it is null until
     * bindItem has run.
     */
    private Response_6002.SignItem signItem;

    /**
     * Light drawables serve today and future days, dark ones expired days; big ones go into the
     * single-reward image, small ones into the reward rows.
     */
    private int coinLightBig = R.drawable.week_coin_light_big;
    private int coinDarkBig = R.drawable.week_coin_dark_big;

    private int giftLightBig = R.drawable.week_gift_light_big;
    private int giftDarkBig = R.drawable.week_gift_dark_big;

    private int jifenLightBig = R.drawable.week_jifen_light_big;
    private int jifenDarkBig = R.drawable.week_jifen_dark_big;

    private int coinLightSmall = R.drawable.week_coin_light_small;
    private int coinDarkSmall = R.drawable.week_coin_dark_small;

    private int giftLightSmall = R.drawable.week_gift_light_small;
    private int giftDarkSmall = R.drawable.week_gift_dark_small;

    private int jifenLightSmall = R.drawable.week_jifen_light_small;
    private int jifenDarkSmall = R.drawable.week_jifen_dark_small;

    /**
     * Root card view; it is marked selected when the card is today's.
     */
    View itemView;

    public WeekSignHolder(View itemView) {
        this.itemView = itemView;
        // Binding must happen before bindItem, which uses the bound views without null checks.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindItem(Response_6002.SignItem item) {
        this.signItem = item;

        // Per-type flags indexed 0 jifen, 1 gift, 2 coin; their sum drives the layout choice, e.g.
        // {1,0,1} sums to 2 and rules out the single-reward layout.
        int[] gainTypes = item.getTypeFlags();

        int gainCount = 0;
        for (int i = 0; i < gainTypes.length; i++) {
            gainCount += gainTypes[i];
        }
        // dayFlag -1 is a past day, 1 today and 2 future; any other value leaves all three false,
        // so no recolouring happens and the views keep their earlier colours.
        boolean hasExpired = item.dayFlag == -1;
        boolean isToday = item.dayFlag == 1;
        boolean isFuture = item.dayFlag == 2;

        title.setText(item.title);
        isSign.setVisibility(item.hasSigned ? View.VISIBLE : View.GONE);

        // Both arrays are in coin, gift, jifen order, matching the row order bindTypeTwoGains
        // uses.
        TextView[] type2Singles = new TextView[]{type21Singed, type22Singed, type23Singed};
        TextView[] type2Adds = new TextView[]{type21Add, type22Add, type23Add};
        // 设置选中
        if (isToday) {
            title.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.white));
            type1Singed.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.white));

            coinTip.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.white));
            giftTip.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.white));
            jifenTip.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.white));
            for (TextView textView : type2Singles) {
                textView.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.white));
            }
            itemView.setSelected(true);
        }
        if (isFuture) {
            title.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1));
            type1Singed.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));

            coinTip.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1));
            giftTip.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1));
            jifenTip.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1));

            for (TextView textView : type2Singles) {
                textView.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
            }
        }

        // 过去
        if (hasExpired) {
            // Past days also grey the extra-gain labels, which the today and future branches leave
            // unchanged.
            title.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
            type1Singed.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));

            for (TextView textView : type2Singles) {
                textView.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
            }
            for (TextView textView : type2Adds) {
                textView.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
            }
            coinTip.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
            giftTip.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
            jifenTip.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
        }

        // The single-reward layout is used only when the flags sum below 2 outside the Spain
        // product; the Spain product always takes the compact layout, even for one reward.
        if (gainCount < 2 && !ResourceUtils.getBool(com.fenberen.pay.base.R.bool.is_ereader_spain_product)) {
            type2.setVisibility(View.GONE);
            type3.setVisibility(View.GONE);
            type1.setVisibility(View.VISIBLE);

            // 一类样式
            int cardType = -1;
            // 注意此处的取值
            for (int i = 0; i < gainTypes.length; i++) {
                // The first non-zero flag decides the card: index i maps to cardType i+1, so 1 is
                // jifen, 2 gift and 3 coin. E.g. flags {0,1,0} give cardType 2, the gift image and
                // totalGainGift as text.
                if (gainTypes[i] != 0) {
                    cardType = i + 1;
                    break;
                }
            }
            // With all flags zero, cardType stays -1 and the image and text keep whatever an
            // earlier bind set.
            if (cardType != -1) {
                int imgId;
                String singedText;
                if (cardType == 1) {
                    imgId = jifenLightBig;
                    singedText = String.valueOf(item.totalGainJiFen);
                } else if (cardType == 2) {
                    imgId = giftLightBig;
                    singedText = String.valueOf(item.totalGainGift);
                } else {
                    imgId = coinLightBig;
                    singedText = String.valueOf(item.totalGainMoney);
                }
                // Expired days swap in the dark variant of the same reward image.
                if (hasExpired) {
                    if (cardType == 1) {
                        imgId = jifenDarkBig;
                    } else if (cardType == 2) {
                        imgId = giftDarkBig;
                    } else {
                        imgId = coinDarkBig;
                    }
                }

                type1Img.setImageResource(imgId);
                type1Singed.setText(singedText);
            }
        } else {
            type1.setVisibility(View.GONE);
            // 二类样式或者一类西班牙
            if (!ResourceUtils.getBool(com.fenberen.pay.base.R.bool.is_ereader_spain_product)) {
                type2.setVisibility(View.VISIBLE);
                type3.setVisibility(View.GONE);
                // Two or more rewards outside the Spain product.
                bindTypeTwoGains(item, gainTypes, hasExpired, type2Singles, type2Adds);
            } else {
                // 三类综合
                type2.setVisibility(View.GONE);
                type3.setVisibility(View.VISIBLE);
                // Spain product, for any reward count.
                bindCompactGains(item, gainTypes, gainCount, hasExpired, isToday);
            }
        }
    }

    /**
     * Builds one HTML line per present reward in the compact layout, with the total first and
     * "+extra" after it when the extra gain is positive. Rewards whose flag is zero have both
     * their text and tip hidden.
     */
    private void bindCompactGains(Response_6002.SignItem item, int[] gainTypes, int gainCount, boolean hasExpired, boolean isToday) {
        TextView[] textViews = new TextView[]{coinText, coinTip, giftText, giftTip, jifenText, jifenTip};
        for (TextView textView : textViews) {
            // Three rewards shrink all six texts to 6sp; fewer rewards use 7sp.
            if (gainCount == 3) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
            }
        }

        // Any positive sign-card gain keeps the highlight colours; without one the amounts fall
        // back to a single plain colour below.
        boolean hasAdd = item.signCardGainMoney > 0 || item.signCardGainGift > 0 || item.signCardGainJiFen > 0;

        String singedFormat = hasExpired
                ? "<font color='#999999'>%d</font>"
                : "<font color='#ff4902'>%d</font>";
        String addFormat = hasExpired ? "<font color='#999999'>+%d</font>" : "<font color='#ffea5f'>+%d</font>";

        // Expired days are always grey. Otherwise, with no sign-card gain, today is white and
        // other days grey; with a sign-card gain, totals are orange-red and extras yellow.
        if (!hasAdd && !hasExpired) {
            if (isToday) {
                singedFormat = "<font color='#ffffff'>%d</font>";
                addFormat = "<font color='#ffffff'>+%d</font>";
            }else {
                singedFormat = "<font color='#999999'>%d</font>";
                addFormat = "<font color='#999999'>+%d</font>";
            }
        }

        // E.g. coin flag set, totalGainMoney 10 and extGainMoney 5 on a highlighted day give an
        // orange-red 10 followed by a yellow +5.
        if (gainTypes[2] > 0) {
            coinTip.setVisibility(View.VISIBLE);
            coinText.setVisibility(View.VISIBLE);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(String.format(singedFormat, item.totalGainMoney));
            if (item.extGainMoney > 0) {
                stringBuffer.append(String.format(addFormat, item.extGainMoney));
            }
            coinText.setText(Html.fromHtml(stringBuffer.toString()));
        } else {
            coinTip.setVisibility(View.GONE);
            coinText.setVisibility(View.GONE);
        }
        if (gainTypes[1] > 0) {
            giftTip.setVisibility(View.VISIBLE);
            giftText.setVisibility(View.VISIBLE);

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(String.format(singedFormat, item.totalGainGift));
            if (item.extGainGift > 0) {
                stringBuffer.append(String.format(addFormat, item.extGainGift));
            }
            giftText.setText(Html.fromHtml(stringBuffer.toString()));
        } else {
            giftTip.setVisibility(View.GONE);
            giftText.setVisibility(View.GONE);
        }
        if (gainTypes[0] > 0) {
            jifenTip.setVisibility(View.VISIBLE);
            jifenText.setVisibility(View.VISIBLE);

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(String.format(singedFormat, item.totalGainJiFen));
            if (item.extGainJiFen > 0) {
                stringBuffer.append(String.format(addFormat, item.extGainJiFen));
            }
            jifenText.setText(Html.fromHtml(stringBuffer.toString()));
        } else {
            jifenTip.setVisibility(View.GONE);
            jifenText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the row layout. Each present reward gets a small light or dark icon, its total as
     * text, and "+extra" when the extra gain is positive. A resource id of 0 marks a reward as
     * absent, and its row is hidden.
     */
    private void bindTypeTwoGains(Response_6002.SignItem item, int[] gainTypes, boolean hasExpired, TextView[] type2Singles,
                                  TextView[] type2Adds) {
        StringBuilder signMoneyText = new StringBuilder();
        StringBuilder signGiftText = new StringBuilder();
        StringBuilder signJifenText = new StringBuilder();

        StringBuilder addMoneyText = new StringBuilder();
        StringBuilder addGiftText = new StringBuilder();
        StringBuilder addJifenText = new StringBuilder();

        // Stays 0 when there is no coin reward, which the loop below reads as "hide this row".
        int coinResId = 0;
        if (gainTypes[2] > 0) {
            if (hasExpired) {
                coinResId = coinDarkSmall;
            } else {
                coinResId = coinLightSmall;
            }
            signMoneyText.append(String.valueOf(item.totalGainMoney));
            if (item.extGainMoney > 0) {
                addMoneyText.append("+" + item.extGainMoney);
            }
        }
        int giftResId = 0;
        if (gainTypes[1] > 0) {
            if (item.extGainGift > 0) {
                addGiftText.append("+" + item.extGainGift);
            }
            if (hasExpired) {
                giftResId = giftDarkSmall;
                signGiftText.append(String.valueOf(item.totalGainGift));
            } else {
                giftResId = giftLightSmall;
                signGiftText.append(String.valueOf(item.totalGainGift));
            }
        }
        int jifenResId = 0;
        if (gainTypes[0] > 0) {
            if (hasExpired) {
                jifenResId = jifenDarkSmall;
            } else {
                jifenResId = jifenLightSmall;
            }
            signJifenText.append(String.valueOf(item.totalGainJiFen));
            if (item.extGainJiFen > 0) {
                addJifenText.append("+" + item.extGainJiFen);
            }
        }
        type21Img.setImageResource(coinResId);
        type22Img.setImageResource(giftResId);

        type21Singed.setText(signMoneyText.toString());
        type22Singed.setText(signGiftText.toString());

        // Parallel arrays in coin, gift, jifen order, so index i of each refers to the same reward
        // and row.
        int[] resIds = new int[]{coinResId, giftResId, jifenResId};
        View[] views = new View[]{type21, type22, type23};
        ImageView[] type2Imgs = new ImageView[]{type21Img, type22Img, type23Img};
        String[] signTexts = new String[]{signMoneyText.toString(), signGiftText.toString(), signJifenText.toString()};
        String[] addTexts = new String[]{addMoneyText.toString(), addGiftText.toString(), addJifenText.toString()};
        int[] extArray = new int[]{item.extGainMoney, item.extGainGift, item.extGainJiFen};

        // E.g. flags {1,0,1} (jifen and coin) with extGainJiFen 2 show the coin and jifen rows,
        // hide the gift row, and show "+2" only on the jifen row.
        for (int i = 0; i < resIds.length; i++) {
            if (resIds[i] == 0) {
                views[i].setVisibility(View.GONE);
            } else {
                views[i].setVisibility(View.VISIBLE);
                type2Imgs[i].setImageResource(resIds[i]);
                type2Singles[i].setText(signTexts[i]);

                // A zero extra gain hides the add label; any other value shows it with the text
                // built above.
                if (extArray[i] == 0) {
                    type2Adds[i].setVisibility(View.GONE);
                } else {
                    type2Adds[i].setVisibility(View.VISIBLE);
                    type2Adds[i].setText(addTexts[i]);
                }
            }
        }
    }

    /**
     * Applies a sign-in response: copies its three extra gains into the stored item and rebinds,
     * then fades the stamp in.
     */
    @Override
    public void showSignResult(Response_6001 response_6001) {
        // isSign is null once the binding has been cleared by unbind, and then nothing is touched.
        if (isSign == null) {
            return;
        }
        // A null response skips the rebind but still plays the animation.
        if (response_6001 != null) {
            signItem.extGainGift = response_6001.extGainGift;
            signItem.extGainJiFen = response_6001.extGainJiFen;
            signItem.extGainMoney = response_6001.extGainMoney;
            // 更新数据
            bindItem(signItem);
        }

        // Posting queues the animation on the view's UI thread, so it starts after the rebind
        // above has finished.
        isSign.post(new Runnable() {
            @Override
            public void run() {
                isSign.setVisibility(View.VISIBLE);
                isSign.setAlpha(0f);
                // Alpha goes from 0 to 1 over 500 ms; the update listener re-checks isSign because
                // unbind may clear it mid-animation.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (isSign != null) {
                            isSign.setAlpha(value);
                        }
                    }
                });
                valueAnimator.start();
            }
        });
    }
}
