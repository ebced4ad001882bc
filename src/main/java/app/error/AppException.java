package app.error;

/**
 * 独自例外
 */
public class AppException extends RuntimeException {
  /**
   * エラーコード
   */
  public String   detail;

  /**
   * コンストラクタ。
   * @param message メッセージ
   * @param cause 元例外
   */
  public AppException(String message, Throwable cause) {
    // Leaves detail null; only the other two constructors set an error code.
    super(message, cause);
  }

  /**
   * コンストラクタ。
   * @param message メッセージ
   * @param detail エラーコード
   */
  public AppException(String message, String detail) {
    super(message);
    this.detail = detail;
  }

  /**
   * コンストラクタ。
   * @param message メッセージ
   * @param cause 元例外
   * @param detail エラーコード
   */
  public AppException(String message, Throwable cause, String detail) {
    super(message, cause);
    this.detail = detail;
  }

}
