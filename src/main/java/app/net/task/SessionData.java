package app.net.task;

/**
 * 明細の検索条件
 */
public class SessionData {
    /** 口座ID */
    public String name;
    /** 検索開始日（yyyyMMdd） */
    public String value;
    /** 検索終了日（yyyyMMdd） */
    public String path;
}
