/*
 * Plain serializable holder of one statement line, with public unchecked fields; deposit is a
 * Boolean and may be null.
 */
package app.net.task;

import java.io.Serializable;

/**
 * 明細一行の情報。メモ画面へ渡す。
 */
public class DetailRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 明細ID */
    public int detailId;
    /** 口座ID */
    public String accountId;
    /** 取引日 */
    public String date;
    /** 金額 */
    public String amount;
    /** 摘要 */
    public String outline;
    /** 残高 */
    public String balance;
    /** 入金か */
    public Boolean deposit;
}
