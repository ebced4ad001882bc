/*
 * Shows a message dialog when a thread dies from an uncaught exception, then hands the crash to
 * the previous handler. The first crash sets the handling flag and stores the thread and cause. A
 * new thread with its own Looper shows the dialog, and dismissing it passes the stored crash to
 * the default handler.
 */
package app.error;

import android.content.Context;
import android.os.Looper;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.MessageDialog;

/**
 * クラッシュ時のハンドラ
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
  /**
   * コンテキスト
   */
  public Context                             context;
  /**
   * ハンドル中
   */
  public boolean                             handling      = false;
  /**
   * デフォルトハンドラ
   */
  public Thread.UncaughtExceptionHandler     defaultHandler = null;
  /**
   * クラッシュしたスレッド
   */
  public Thread                              crashThread = null;
  /**
   * Throwable
   */
  public Throwable                           crashCause = null;

  /**
   * コンストラクタ。
   * @param context アプリケーションコンテキスト
   * @param defaultHandler デフォルトハンドラ
   */
  public CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
	this.context = context;
    this.defaultHandler = defaultHandler;
  }

  /**
   * クラッシュのキャッチ
   * @param thread クラッシュしたスレッド
   * @param throwable Throwable
   */
  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    // The flag is never reset. Any later uncaught exception, including one thrown while the dialog
    // is up, skips the dialog and reports the first crash's thread and cause.
    if (handling) {
      // デフォルトハンドラへチェインして終了する
      if (defaultHandler != null) {
        defaultHandler.uncaughtException(crashThread, crashCause);
      }
      return;
    }
    handling = true;
    
    crashThread = thread;
    crashCause = throwable;

    // The dialog runs on a separate thread because the crashed thread cannot be relied on to keep
    // processing messages.
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The new thread needs a Looper before the dialog is built and before Looper.loop below
        // can deliver its messages.
        Looper.prepare();

        final MessageDialog dialog = new MessageDialog(context, 
        		new MessageDialog.MessageHandler() {
        		@Override
               public void onDismiss() {
	               if (defaultHandler != null) {
	    	          defaultHandler.uncaughtException(crashThread, crashCause);
	               }
               }
        		});

        // Stays empty when neither the throwable nor its direct cause is an AppException. It can
        // also be null when the AppException was built without a detail.
        String detailKey = "";

        // クラッシュ情報を読み込む
        Throwable cause = throwable;
        // Only one level of cause is checked. A RuntimeException wrapping an AppException with
        // detail "E01" gives "E01", but an AppException nested two levels down is not found.
        if (cause instanceof AppException) {
          // 独自例外
          AppException ex = (AppException) cause;
          detailKey = ex.detail;
        } else if ((cause.getCause() instanceof AppException)) {
          // 独自例外
          cause = throwable.getCause();
          AppException ex = (AppException) cause;
          detailKey = ex.detail;
        }
        dialog.showFormattedMessage(R.array.msg_903, false, detailKey);
        
        Looper.loop();
      }
    }).start();
    
    // The crashed thread waits in a message loop instead of returning. On this path, the default
    // handler is reached from the dialog's dismissal.
    Looper.loop();
  }
}
