/*
 * Carries a bank id and name, a card number and a card name, set once by the constructor; the
 * class offers no getter or setter for them.
 */
package com.oblanor.android.microloan.model;

/**
 * A credit card bound to the account (account/creditcards).
 */
public class CreditCard {
    private String bankId;
    private String bankName;
    private String cardNo;
    private String cardName;

    public CreditCard(String bankId, String bankName, String cardNo, String cardName) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.cardNo = cardNo;
        this.cardName = cardName;
    }
}
