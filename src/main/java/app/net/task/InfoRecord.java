package app.net.task;

import java.io.Serializable;

/**
 * 明細一行の情報。メモ画面へ渡す。
 */
public class InfoRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 明細ID */
    public int sequence;
    /** 口座ID */
    public String key;
    /** 取引日 */
    public String date;
    /** 金額 */
    public String text;
    /** 摘要 */
    public String imageUrl;
    /** 残高 */
    public String linkUrl;
    /** 入金か */
    public Boolean active;
}
