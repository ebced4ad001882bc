package app.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import app.common.CommonUtil;

import app.error.AppException;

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
 * バックアップ処理
 */
public abstract class BackupTask extends AsyncTask<Void, Void, Void> {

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
    public BackupTask(Context context) {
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
        
        // バックアップ先ディレクトリを作り直す
        try {
            CommonUtil.deleteTree(new File(backupPath));
            CommonUtil.mkdirs(backupPath);
        } catch (Throwable e) {
            // A failure here ends the task early with system_err, and onPostExecute reports it
            // because error is set.
            this.errorMessage = context.getResources().getString(R.string.system_err);
            this.error = e;
            return null;
        }
        
        
        // 退避先ディレクトリのパス
        final String tmpPath = context.getFilesDir() + File.separator + "bkuptmp";
        
        // 一時ディレクトリに移行するDB名
        final String fileFullPath = new StringBuilder(tmpPath)
                .append(File.separator)
                .append(context.getResources().getString(R.string.DATABASE_NAME))
                .toString();
        
        // 一時ディレクトリを圧縮するzipファイル名
        final String zipTmpPath = new StringBuilder(tmpPath)
                .append(File.separator)
                .append("tmp_")
                .append(context.getResources().getString(R.string.APP_DIR_BACKUP))
                .append(".zip").toString();
        
        // 暗号化したバックアップファイルのパス
        final String zipPath = new StringBuilder(backupPath)
                .append(File.separator)
                .append(context.getResources().getString(R.string.APP_DIR_BACKUP))
                .append(".zip").toString();
        // zipTmpPath and fileFullPath lie inside tmpPath and are cleared with it in the finally
        // block. Only zipPath, under backupPath, is kept.
        try {
            CommonUtil.deleteTree(new File(tmpPath));
            CommonUtil.mkdirs(tmpPath);
            
            // データベースをバックアップ
            exportDatabase(fileFullPath);
            
            // ZipでDB本体を含むフォルダを圧縮
            try {
                CommonUtil.zip(tmpPath, zipTmpPath);
            } catch (Throwable e) {
                // Each stage sets its own message before rethrowing, so the outer catch records
                // the error without losing which step failed.
                errorMessage = context.getResources().getString(R.string.compress_err);
                throw e;
            }
            
            // データベースファイルの削除
            CommonUtil.deleteTree(new File(fileFullPath));
            
            // 圧縮ファイルを暗号化
            try {
                // RestoreTask decrypts with the same sessionKey, so both must keep using the same
                // value.
                HashUtil.cryptFile(
                    Cipher.ENCRYPT_MODE,
                    zipTmpPath, zipPath,
                    ExtendedApplication.instance.sessionKey);
            } catch (Throwable e) {
                errorMessage = context.getResources().getString(R.string.crypt_err);
                throw e;
            }
            
            // バックアップファイルのメディアスキャンを要求
            final Uri contentUri = Uri.fromFile(new File(zipPath));
            // Broadcast only after the encrypted file has been written.
            final Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Throwable t) {
            this.error = t;
        } finally {
            // テンポラリディレクトリを消去する
            CommonUtil.deleteTree(new File(tmpPath));
        }
        
        // The outcome reaches onPostExecute only through the error and errorMessage fields.
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPostExecute(Void result) {
        
        // エラーが発生している場合は、エラーダイアログ表示する
        if (error != null) {
            // 業務例外の場合は例外の持つメッセージを表示する
            if (error instanceof AppException) {
                // An AppException's message replaces any stage message. Otherwise the stage
                // message is kept.
                errorMessage = ((AppException) error).getMessage();
            } else if (CommonUtil.isBlank(errorMessage)) {
                errorMessage = context.getResources().getString(R.string.system_err);
            }
            onError(error, errorMessage);
        } else {
            onSuccess();
        }
    }
    
    /**
     * データベースをエクスポートする
     * 
     * @param desPath エクスポート先ファイルフルパス
     * @throws Throwable エクスポート失敗
     */
    public final void exportDatabase(String desPath) throws Throwable {
        
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            File dataDir = context.getDatabasePath(
                    context.getResources().getString(R.string.DATABASE_NAME));
            inputStream = new BufferedInputStream(new FileInputStream(dataDir));
            outputStream = new BufferedOutputStream(new FileOutputStream(desPath));
            // Copies in 1024-byte chunks, writing only the bytes read. A 2500-byte file goes as
            // 1024, 1024, 452.
            byte[] buffer = new byte[1024];
            int readBytesSize = 0;
            while ((readBytesSize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readBytesSize);
            }
            // 書き込み失敗をここで検出するためフラッシュする
            outputStream.flush();
        } catch (FileNotFoundException e) {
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
     * バックアップ処理が正常終了した際の動作を規定する
     */
    protected abstract void onSuccess();
    
    /**
     * バックアップ処理でエラーが発生した際の動作を規定する
     * 
     * @param e 発生したエラー
     * @param errorMessage 画面表示用エラーメッセージ
     */
    protected abstract void onError(Throwable e, String errorMessage);
}
