package app.net.task;

/**
 * 明細の検索条件
 */
public class DetailCondition {
    /** 口座ID */
    public String accountId;
    /** 検索開始日（yyyyMMdd） */
    public String fromDate;
    /** 検索終了日（yyyyMMdd） */
    public String toDate;
}
