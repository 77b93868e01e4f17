/*
 * Plain holder for one stored reload record. TransactionDbHelper.getAllTransactions fills it from
 * the order_id, telco_name, date_transaction, amount and status columns, and the history list
 * displays it. The table's row id is not carried.
 */
package com.pelneno.mobilereload.mydigi.model;

public class Transaction {
    private String orderId;
    private String telcoName;
    private String dateTransaction;
    private String status;
    /**
     * Amount and date are kept as the text that was saved, so sorting or summing them needs
     * parsing by the caller.
     */
    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTelcoName() {
        return telcoName;
    }

    public void setTelcoName(String telcoName) {
        this.telcoName = telcoName;
    }

    public String getDateTransaction() {
        return dateTransaction;
    }

    public void setDateTransaction(String dateTransaction) {
        this.dateTransaction = dateTransaction;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
