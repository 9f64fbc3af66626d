package com.welnonex.communication.pojos;

public class PurchasedCredit extends Pojo {
    /**
     * Both fields are written as-is into the purchase JSON.
     */
    public String purchaseditem;
    public String transactionreceipt;

    /**
     * Initialize a new instance of the PurchasedCredit class.
     */
    public PurchasedCredit() {

    }

}
