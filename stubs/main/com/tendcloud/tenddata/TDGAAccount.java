package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's game-analytics account (not the real one): takes what the SDK reports about the
 * player's account and sends nothing.
 */
public class TDGAAccount {

    public enum AccountType {
        ANONYMOUS
    }

    private TDGAAccount() {
    }

    public static TDGAAccount setAccount(String accountId) {
        return new TDGAAccount();
    }

    public void setAccountType(AccountType accountType) {
    }

    public void setLevel(int level) {
    }

    public void setGameServer(String gameServer) {
    }

    public void setAccountName(String accountName) {
    }
}
