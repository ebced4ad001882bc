/*
 * Shows one page of a multi-page walkthrough as a full-screen DialogFragment without a title. The
 * arguments bundle carries parallel arrays of image resource ids, titles and guide texts, plus the
 * current position. Pressing the button dismisses this page. It then either opens a new
 * CoachMarkDialog at position + 1 with the same arrays or, on the last page, stores coach_read_flg
 * in a preference file. All four arguments must be present, and the resource and guide arrays need
 * at least as many entries as title, because position indexes all three.
 */
package jp.co.talvozo.android.passbook.component;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import shared.helper.call.builder.PathBuilder;

import java.util.ArrayList;
import java.util.List;

import jp.co.talvozo.android.passbook.R;
import app.net.task.PrefStore;

public class CoachMarkDialog extends DialogFragment {

        /**
         * Holds the Dialog built in onCreateDialog, and is null until the framework calls that
         * method.
         */
        public Dialog dialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

                this.dialog = new Dialog(this.getActivity());
                // requestFeature has to come before setContentView, because a window rejects
                // feature requests once content has been added.
                this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.dialog.setContentView(R.layout.coach_mark_dialog);
                // Only the layout's own background shows around the content.
                this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // resource取得
                final int[] resource = this.getArguments().getIntArray("resource");

                // Every resource id is decoded into a Bitmap here, though only the one at position
                // is put on screen below.
                final List<Bitmap> list = new ArrayList<Bitmap>();
                for (int item : resource) {
                        list.add(BitmapFactory.decodeResource(this.getResources(), item));
                }

                // 見出し、文言取得
                final String[] title = this.getArguments().getStringArray("title");
                final String[] guide = this.getArguments().getStringArray("guide");

                // 表示位置取得
                int position = this.getArguments().getInt("position");

                // 画像設定
                ImageView image = (ImageView) this.dialog.findViewById(R.id.image);
                // position indexes the image list, title and guide in the same way.
                image.setImageBitmap(list.get(position));

                TextView title_view = (TextView) this.dialog.findViewById(R.id.title);
                title_view.setText(title[position]);

                TextView details_view = (TextView) this.dialog.findViewById(R.id.details);
                details_view.setText(guide[position]);

                // 完了もしくは次へボタン選択
                Button next = (Button) this.dialog.findViewById(R.id.next);
                // With three titles, position 2 (length - 1) gets the complete label and positions
                // 0 and 1 get the next label.
                next.setText(this.getResources().getString(position == title.length - 1 ? R.string.COACH_COMPLETE_BUTTON_LABEL : R.string.COACH_NEXT_BUTTON_LABEL));

                // 幅を画像幅の1.1倍に調整
                int width = BitmapFactory.decodeResource(this.getResources(), R.drawable.coachmark01).getWidth();
                // The window width is always 1.1 times the width of the coachmark01 drawable,
                // whichever page image is shown. For example, a drawable 600 px wide gives a 660
                // px window, because the int cast drops the fraction.
                WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
                params.width = (int) (width * 1.1);
                this.dialog.getWindow().setAttributes(params);

                // 次へボタンView押下
                next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // This page is dismissed first in both branches, before the flag
                                // is written or the next page is shown.
                                CoachMarkDialog.this.dismiss();

                                // 完了ボタン押下
                                if (position == title.length - 1) {

                                        SharedPreferences prefs = null;
                                        Context context = CoachMarkDialog.this.getActivity();
                                        // The file is chosen from the INIT_INFO ordinal with the
                                        // same mapping AppliInitialDialog uses, so the reset there
                                        // clears this flag too.
                                        switch (PrefStore.PrefScope.INIT_INFO.ordinal()) {
                                        case 0:
                                                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                                break;
                                        case 1:
                                                prefs = context.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
                                                break;
                                        case 2:
                                                prefs = context.getSharedPreferences("help_info", Context.MODE_PRIVATE);
                                                break;
                                        case 3:
                                                prefs = context.getSharedPreferences("init_info", Context.MODE_PRIVATE);
                                                break;
                                        }

                                        // The flag is stored as the string "true", not as a
                                        // boolean.
                                        PathBuilder.putString(prefs, "coach_read_flg", "true");

                                        CoachMarkDialog.this.dismiss();
                                } else if (position < title.length - 1) {
                                        // Each step creates a fresh fragment rather than updating
                                        // this one, so the page number lives only in that
                                        // fragment's arguments.
                                        DialogFragment df = new CoachMarkDialog();

                                        // 次表示へ引き渡しデータ
                                        Bundle arguments = new Bundle();
                                        arguments.putIntArray("resource", resource);
                                        arguments.putStringArray("title", title);
                                        arguments.putStringArray("guide", guide);
                                        // The arrays are passed on unchanged and only position
                                        // moves forward, for example from 0 to 1.
                                        arguments.putInt("position", position + 1);
                                        df.setArguments(arguments);
                                        // Back cannot dismiss the next page, so its button is the
                                        // only way forward.
                                        df.setCancelable(false);
                                        // Every page is shown under the same coachMark tag.
                                        df.show(CoachMarkDialog.this.getFragmentManager(), "coachMark");
                                }
                        }
                });

                return this.dialog;

        }
}
