package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's game-analytics account (not the real one): keeps what the SDK reports about the
 * player's account and sends nothing.
 */
public class TDGAAccount {

    public enum AccountType {
        ANONYMOUS
    }

    private final String mAccountId;
    private AccountType mAccountType;
    private int mLevel;
    private String mGameServer;
    private String mAccountName;

    private TDGAAccount(String accountId) {
        mAccountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public void setGameServer(String gameServer) {
        mGameServer = gameServer;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }
}
