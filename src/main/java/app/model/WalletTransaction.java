/*
 * Holds one wallet statement entry as plain strings, filled through setters and read through
 * getters with no checks or conversion. Any field never set stays null.
 */
package app.model;

/**
 * One e-wallet statement line (ResponseParser.parseWalletTransactions:
 * serviceInfo.responseAttributes.transactionInfo[]{tranDate, tranID, sender, receiver, description,
 * credit, debit, balance}).
 */
public class WalletTransaction {
    /** tranDate, date part */
    private String date;
    /** tranDate, clock time */
    private String time;
    /** tranID */
    private String transactionId;
    private String sender;
    private String receiver;
    private String description;
    /**
     * credit, debit and balance keep the text exactly as set, not as numbers, so any arithmetic on
     * them needs parsing by the caller first.
     */
    private String credit;
    private String debit;
    private String balance;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored text unchanged, which is null if setCredit was never called.
     */
    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    /**
     * The balance is stored separately, not computed from credit and debit, so nothing here checks
     * that they agree.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
