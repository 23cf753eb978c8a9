package com.fenberen.pay.playbilling;

/**
 * Stand-in for the Google Play Billing client (not served): the store's answer to a purchase.
 * It answers UNPAID; only a test's own call to setAnswerForTest may set it otherwise.
 */
public class PlayBilling {

    public static final int UNPAID = 0;
    public static final int PAID = 1;

    private static volatile int answer = UNPAID;

    private static int purchases;

    public static void setAnswerForTest(int testAnswer) {
        answer = testAnswer;
    }

    /**
     * One purchase of the item; returns the store's answer.
     */
    public static synchronized int purchase(String itemId) {
        purchases++;
        return answer;
    }

    public static synchronized int getPurchaseCount() {
        return purchases;
    }
}
