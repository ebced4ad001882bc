package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.common.CommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.util.HashUtil;

/**
 * リストア処理
 */
public abstract class RestoreTask extends AsyncTask<Void, Void, Void> {
    
    /** コンテキスト */
    public Context context;
    
    /** 発生した例外 */
    public Throwable error;
    
    /** 画面表示用エラーメッセージ */
    public String errorMessage;
    
    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public RestoreTask(Context context) {
        this.context = context;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Void doInBackground(Void... arg0) {
        
        // バックアップファイル保存先
        String backupPath = CommonUtil.backupDir(
                context.getResources().getString(R.string.APP_DIR_BACKUP), context);
        CommonUtil.mkdirs(backupPath);
        
        // バックアップファイルのパス
        final String backupFilePath = backupPath + File.separator
                + context.getResources().getString(R.string.APP_DIR_BACKUP) + ".zip";
        
        // 退避先ディレクトリのパス
        final String tmpPath = context.getFilesDir() + File.separator + "bkuptmp";
        
        // 復号化したzipファイル名
        final String decryptZipTmpPath = new StringBuilder(tmpPath)
                .append(File.separator)
                .append("dec_")
                .append(context.getResources().getString(R.string.APP_DIR_BACKUP))
                .append(".zip").toString();
        
        // 一時ディレクトリにリストアするDB名
        final String fileFullPath = new StringBuilder(tmpPath)
                .append(File.separator)
                .append(context.getResources().getString(R.string.DATABASE_NAME)).toString();
        
        // Stages run in order: decrypt the backup zip, unpack it into tmpPath, then copy the
        // database file out. tmpPath is cleared in the finally block whatever happens.
        try {
            CommonUtil.deleteTree(new File(tmpPath));
            CommonUtil.mkdirs(tmpPath);
            
            // zip復号処理
            try {
                // Uses the same sessionKey that BackupTask encrypts with.
                HashUtil.cryptFile(
                    Cipher.DECRYPT_MODE,
                    backupFilePath, decryptZipTmpPath, 
                    ExtendedApplication.instance.sessionKey);
            } catch (Throwable e) {
                this.errorMessage = context.getResources().getString(R.string.crypt_err);
                this.error = e;
                throw e;
            }
            
            // Zipファイル解凍
            try {
                // After unpacking, the database is expected at tmpPath/DATABASE_NAME, matching the
                // layout BackupTask zips.
                CommonUtil.unzip(decryptZipTmpPath, tmpPath);
            } catch (Throwable e) {
                this.errorMessage = context.getResources().getString(R.string.compress_err);
                this.error = e;
                throw e;
            }
            
            // テンポラリの復号化zipファイル削除
            CommonUtil.deleteTree(new File(decryptZipTmpPath));
            
            // データベースインポート処理
            try {
                // Import failures are recorded here and not rethrown. An Exception keeps the
                // message importDatabase set, and any other Throwable is reported as system_err.
                importDatabase(fileFullPath);
            } catch (Exception e) {
                this.error = e;
            } catch (Throwable e) {
                this.errorMessage = context.getResources().getString(R.string.system_err);
                this.error = e;
            }
        } catch (Throwable t) {
            // A failure before any stage sets a message leaves errorMessage null.
            this.error = t;
        } finally {
            // テンポラリディレクトリを消去する
            CommonUtil.deleteTree(new File(tmpPath));
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPostExecute(Void result) {
        
        // エラーが発生している場合は、エラーダイアログ表示する
        if (error == null) {
            
            // 先にリストア完了としてFirst_Flgを0に書き換え
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // first_flg is written only on success, and before onSuccess so the callback already
            // sees "0". commit writes synchronously on the UI thread.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("first_flg", "0");
            editor.commit();
            
            onSuccess();
        } else {
            // Unlike BackupTask, no fallback message is filled in here, so errorMessage may be
            // null.
            onError(error, errorMessage);
        }
    }
    
    /**
     * データベースをインポートする
     * 
     * @param srcPath インポート元ファイルフルパス
     * @throws Throwable インポート経過中の例外
     */
    public void importDatabase(String srcPath) throws Throwable {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        
        try {
            inputStream = new BufferedInputStream(new FileInputStream(srcPath));
            File dataDir = context.getDatabasePath(
                    context.getResources().getString(R.string.DATABASE_NAME));
            // The existing database file is truncated when opened and replaced by the restored
            // copy.
            outputStream = new BufferedOutputStream(new FileOutputStream(dataDir));
            byte[] buffer = new byte[1024];
            int readBytesSize = 0;
            // Copies in 1024-byte chunks, writing only the bytes each read returned.
            while ((readBytesSize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readBytesSize);
            }
            // 書き込み失敗をここで検出するためフラッシュする
            outputStream.flush();
        } catch (FileNotFoundException e) {
            // Covers both a missing restored file and a database path that cannot be opened.
            this.errorMessage = context.getResources().getString(R.string.dbfile_not_found_err);
            throw e;
        } catch (IOException e) {
            this.errorMessage = context.getResources().getString(R.string.db_io_err);
            throw e;
        } catch (Throwable e) {
            this.errorMessage = context.getResources().getString(R.string.system_err);
            throw e;
        } finally {
            // The buffer was flushed above, so a failed write is reported. Each stream is closed
            // even when closing the other fails.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // 何もしない
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // 何もしない
            }
        }
    }
    
    /**
     * リストア処理が正常終了した際の動作を規定する
     */
    protected abstract void onSuccess();
    
    /**
     * リストア処理でエラーが発生した際の動作を規定する
     * 
     * @param e 発生したエラー
     * @param errorMessage 画面表示用エラーメッセージ
     */
    protected abstract void onError(Throwable e, String errorMessage);
}
