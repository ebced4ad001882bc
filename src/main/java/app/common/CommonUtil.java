/*
 * Static helpers for the app's screens: string and list checks, date and amount formatting,
 * opening URLs or other apps, and file work for the cache and backups. The backup helpers are used
 * in order: backupDir gives a path, mkdirs creates it, and then zip packs its plain files or unzip
 * restores into it. File failures in mkdirs, zip and unzip are rethrown as IllegalStateException.
 * deleteTree and resetCache ignore files they cannot delete.
 */
package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jp.co.talvozo.android.passbook.R;

/**
 * 共通ユーティリティ
 */
public class CommonUtil {

    /**
     * null または空文字か
     */
    public static boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * null または要素なしか
     */
    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 数字だけからなるか（空文字は不可）
     */
    public static boolean isNumeric(String value) {
        // Only the ASCII digits 0-9 count, so a sign, a decimal point or a space makes the result
        // false.
        return !isBlank(value) && value.matches("[0-9]+");
    }

    /**
     * 文字数が min 以上 max 以下か
     */
    public static boolean isLengthBetween(String value, int min, int max) {
        // Length is counted in UTF-16 chars, and a null value always gives false.
        return value != null && min <= value.length() && value.length() <= max;
    }

    /**
     * 現在日時を指定の書式で返す
     */
    public static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 日付文字列の書式を変換する。空文字はそのまま、解析できない値もそのまま返す。
     */
    public static String formatDate(String value, String fromPattern, String toPattern) {
        if (isBlank(value)) {
            return "";
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern);
            // Strict parsing rejects out-of-range fields such as a month of 13 instead of rolling
            // them over, so such input comes back unchanged.
            from.setLenient(false);
            return new SimpleDateFormat(toPattern).format(from.parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * 金額を3桁区切りにする（符号と小数部はそのまま）。null・空文字は空文字、数値でない値はそのまま。
     */
    public static String formatAmount(String value) {
        if (isBlank(value)) {
            return "";
        }
        // Trace "-1234567.5": sign is "-", number is "1234567.5", integer is "1234567" and
        // fraction is ".5", giving "-1,234,567.5". Values such as "+12", ".5" or "1e3" fail the
        // digit check on the integer part and are returned as given.
        String sign = value.startsWith("-") ? "-" : "";
        String number = sign.isEmpty() ? value : value.substring(1);
        int dot = number.indexOf('.');
        String integer = dot < 0 ? number : number.substring(0, dot);
        if (!isNumeric(integer)) {
            return value;
        }
        String fraction = dot < 0 ? "" : number.substring(dot);
        // BigInteger keeps digit strings longer than a long can hold from overflowing.
        return sign + new DecimalFormat("#,##0").format(new java.math.BigInteger(integer)) + fraction;
    }

    /**
     * ブラウザなどでURLを開く
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app handles the URL, ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
    }

    /**
     * アプリがインストールされていれば起動する。
     *
     * @return 起動したら true、インストールされていなければ false
     */
    public static boolean isAppInstalled(Context context, String packageName, String activityName) {
        try {
            // This only checks that the package exists; a missing activity is caught below.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The app is launched as well as checked, so true means the activity was started.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 取引履歴（インターネットバンキング）を開く
     */
    public static void openTransactionList(Context context) {
        openUrl(context, context.getResources().getString(R.string.TRANSACTION_HISTORY_URL));
    }

    /**
     * キャッシュ（WebView の表示内容や画像）を消去し、次の表示で取り直させる
     */
    public static void resetCache(Activity activity) {
        File[] files = activity.getCacheDir().listFiles();
        // listFiles gives null when the directory cannot be read; the cache directory itself is
        // kept.
        if (files != null) {
            for (File file : files) {
                deleteTree(file);
            }
        }
    }

    /**
     * バックアップ先ディレクトリのパス
     */
    public static String backupDir(String name, Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is not available, so the internal
        // files directory is used instead; the returned path is not created here.
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, name).getPath();
    }

    /**
     * ディレクトリを作成する
     */
    public static void mkdirs(String path) {
        File dir = new File(path);
        // An existing directory passes unchanged; only a failed creation throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + path);
        }
    }

    /**
     * ファイル、またはディレクトリを中身ごと削除する
     */
    public static void deleteTree(File file) {
        // A plain file has no children and listFiles returns null for it, which ends the
        // recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The result of delete is ignored, so a file that cannot be removed stays without any
        // error.
        file.delete();
    }

    /**
     * ディレクトリ直下のファイルを zip にまとめる（作成中の zip 自身は除く）
     */
    public static void zip(String dirPath, String zipPath) {
        File zipFile = new File(zipPath);
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            // The output stream has already created the zip file, so it shows up in this listing
            // when it sits in dirPath and is skipped below.
            File[] files = new File(dirPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Subdirectories are skipped, and entries are named by file name only, so the
                    // archive is flat.
                    if (!file.isFile() || file.equals(zipFile)) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                        copy(in, out);
                    }
                    out.closeEntry();
                }
            }
        } catch (IOException e) {
            // A failure can leave a partly written zip at zipPath.
            throw new IllegalStateException(e);
        }
    }

    /**
     * zip をディレクトリに展開する
     */
    public static void unzip(String zipPath, String dirPath) {
        // The directory must already exist; each entry is written to dir plus its name,
        // overwriting any file already there.
        File dir = new File(dirPath);
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(dir, entry.getName());
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes only this entry.
                    copy(in, out);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies in 8192-byte chunks until end of stream; neither stream is closed here, because the
     * caller owns both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
