/*
 * Lets the user pick which account panels to show, a character and a colour theme, and saves each
 * choice to preferences the moment it is made. setupScreen loads the stored values into six
 * checkboxes and two radio groups. It also wires click handlers that write back at once, so the
 * preferences, not the boolean fields, hold the current state. Closing or pressing back runs
 * finishEdit, which rereads those preferences, turns them into display labels, sends them as an
 * Adobe Analytics track-action event and returns to TopPrActivity. applyCharacter and applyTheme
 * are the single path for both restoring and changing a radio choice.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.common.CommonUtil;

import shared.helper.call.builder.PathBuilder;

import com.adobe.marketing.mobile.Core;
import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.EventData;
import com.adobe.marketing.mobile.EventSource;
import com.adobe.marketing.mobile.EventType;
import com.adobe.marketing.mobile.Log;
import com.adobe.marketing.mobile.MobileCore;

import app.net.task.LifecycleTracker;
import app.net.task.PrefStore;

import java.util.HashMap;

import jp.co.talvozo.android.passbook.R;

public class PanelEditActivity extends ExtendedActivity {
    /**
     * Preference store that every panel key in this class is read from and written to through its
     * prefs member, so it must exist before any handler or apply method runs.
     */
    public PrefStore prefs;
    /**
     * Receives the pause and resume callbacks; it is created in setupScreen, so those callbacks
     * rely on setupScreen having run.
     */
    public LifecycleTracker screenTracker;

    /**
     * After applyCharacter has run this is one of "None", "Tamaru" or "Fukumomo", because its
     * default branch rewrites any other value to "None".
     */
    public String selectedCharacter;
    /**
     * After applyTheme has run this is one of "Pink", "Magenta", "Gray", "Blue" or "Purple"; any
     * other input is rewritten to "Pink".
     */
    public String selectedTheme;
    /**
     * The six flags are set by the checkbox handlers, but finishEdit overwrites all of them from
     * preferences before use, so the stored strings are what count.
     */
    public boolean installmentChecked;
    public boolean investmentChecked;
    public boolean foreignDepositChecked;
    public boolean housingChecked;
    public boolean cardChecked;
    public boolean purposeChecked;

    /**
     * The three static helpers only forward to the instance methods so the anonymous listeners can
     * reach them.
     */
    public static void onCloseClicked(PanelEditActivity panelEditActivity) {
        panelEditActivity.finishEdit();
    }

    public static void selectCharacter(PanelEditActivity panelEditActivity, String character) {
        panelEditActivity.applyCharacter(character);
    }

    public static void selectTheme(PanelEditActivity panelEditActivity, String theme) {
        panelEditActivity.applyTheme(theme);
    }

    @Override
    public void setupScreen(Bundle bundle) {
        setContentView(R.layout.activity_panel_edit);
        screenTracker = new LifecycleTracker();
        // Both helpers are created before the restore calls below, since applyCharacter,
        // applyTheme and every handler write through prefs.
        prefs = new PrefStore(this, PrefStore.PrefScope.APPLI_INFO);
        ((ImageButton) findViewById(R.id.editCloseButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing takes the same completion path as the back button: report, then
                // navigate.
                PanelEditActivity.onCloseClicked(PanelEditActivity.this);
            }
        });

        // installment checkbox
        TextView installmentTextView = findViewById(R.id.installmentText);
        final CheckBox installmentCheckbox = findViewById(R.id.installmentCheckButton);

        // An empty string is the marker for a key that has never been saved.
        String TempInstallment = prefs.prefs.getString("panel_installment", "");
        // Installment is the only panel that defaults to checked.
        setCheckBoxFromPref(installmentCheckbox, TempInstallment, true);
        // The true default is stored at once because finishEdit parses with Boolean.valueOf, which
        // reads an empty value as false; without this write, an untouched installment box would be
        // shown checked but reported as off.
        if (CommonUtil.isBlank(TempInstallment)) {
            PathBuilder.putString(prefs.prefs, "panel_installment", String.valueOf(true));
        }

        installmentCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the listener runs, so isChecked gives the new
                // state, stored as the string "true" or "false" that setCheckBoxFromPref and
                // finishEdit parse.
                installmentChecked = installmentCheckbox.isChecked();
                PathBuilder.putString(prefs.prefs, "panel_installment", String.valueOf(installmentChecked));
            }
        });

        installmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label goes through the box's own click handler, so the preference is
                // saved exactly as for a direct tap.
                installmentCheckbox.performClick();
            }
        });

        // investment checkbox
        TextView investmentTextView = findViewById(R.id.investmentText);
        final CheckBox investmentCheckbox = findViewById(R.id.investmentCheckButton);
        String TempInvestment = prefs.prefs.getString("panel_investment", "");
        // This box and the four below default to unchecked and write nothing, which agrees with
        // finishEdit reading an unset key as false.
        setCheckBoxFromPref(investmentCheckbox, TempInvestment, false);

        investmentCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                investmentChecked = investmentCheckbox.isChecked();
                PathBuilder.putString(prefs.prefs, "panel_investment", String.valueOf(investmentChecked));
            }
        });

        investmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                investmentCheckbox.performClick();
            }
        });

        // foreign deposit
        TextView foreignDepositTextView = findViewById(R.id.foreignDepositText);
        final CheckBox foreignDepositCheckbox = findViewById(R.id.foreignDepositCheckButton);
        // Stored under "panel_gaika"; finishEdit reads the same key, so the two must change
        // together.
        String TempForeignDeposit = prefs.prefs.getString("panel_gaika", "");
        setCheckBoxFromPref(foreignDepositCheckbox, TempForeignDeposit, false);

        foreignDepositCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foreignDepositChecked = foreignDepositCheckbox.isChecked();
                PathBuilder.putString(prefs.prefs, "panel_gaika", String.valueOf(foreignDepositChecked));
            }
        });

        foreignDepositTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foreignDepositCheckbox.performClick();
            }
        });

        // housing
        TextView houseTextView = findViewById(R.id.housingText);
        final CheckBox houseCheckbox = findViewById(R.id.housingCheckButton);
        String TempHouse = prefs.prefs.getString("panel_housing", "");
        setCheckBoxFromPref(houseCheckbox, TempHouse, false);

        houseCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                housingChecked = houseCheckbox.isChecked();
                PathBuilder.putString(prefs.prefs, "panel_housing", String.valueOf(housingChecked));
            }
        });

        houseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                houseCheckbox.performClick();
            }
        });

        // card
        TextView cardTextView = findViewById(R.id.cardText);
        final CheckBox cardCheckbox = findViewById(R.id.cardCheckButton);
        String tempCard = prefs.prefs.getString("panel_card", "");
        setCheckBoxFromPref(cardCheckbox, tempCard, false);

        cardCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardChecked = cardCheckbox.isChecked();
                PathBuilder.putString(prefs.prefs, "panel_card", String.valueOf(cardChecked));
            }
        });

        cardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardCheckbox.performClick();
            }
        });

        // purpose
        TextView purposeTextView = findViewById(R.id.purposeText);
        final CheckBox purposeCheckbox = findViewById(R.id.purposeCheckButton);
        String tempPurpose = prefs.prefs.getString("panel_purpose", "");
        setCheckBoxFromPref(purposeCheckbox, tempPurpose, false);

        purposeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purposeChecked = purposeCheckbox.isChecked();
                PathBuilder.putString(prefs.prefs, "panel_purpose", String.valueOf(purposeChecked));
            }
        });

        purposeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purposeCheckbox.performClick();
            }
        });

        // choose character

        final RadioButton noCharaterRadio = findViewById(R.id.noneRadioButton);
        final RadioButton tamaruRadio = findViewById(R.id.tamaruRadioButton);
        final RadioButton fukumomoRadio = findViewById(R.id.fukumomoRadioButton);

        // The key "panel_charactor" is also written by applyCharacter, so both spellings must stay
        // identical.
        String tempChara = prefs.prefs.getString("panel_charactor", "");
        // Restoring goes through applyCharacter, so an empty or unknown stored value becomes
        // "None" and is saved back.
        applyCharacter(tempChara);

        noCharaterRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // These fixed names must match the case labels in applyCharacter and finishEdit,
                // or the choice falls through to the defaults.
                PanelEditActivity.selectCharacter(PanelEditActivity.this, "None");
            }
        });
        tamaruRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PanelEditActivity.selectCharacter(PanelEditActivity.this, "Tamaru");
            }
        });
        fukumomoRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PanelEditActivity.selectCharacter(PanelEditActivity.this, "Fukumomo");
            }
        });

        // choose theme
        final RadioButton pinkRadio = findViewById(R.id.pinkRadioButton);
        final RadioButton magentaRadio = findViewById(R.id.magentaRadioButton);
        final RadioButton grayRadio = findViewById(R.id.grayRadioButton);
        final RadioButton blueRadio = findViewById(R.id.blueRadioButton);
        final RadioButton purpleRadio = findViewById(R.id.purpleRadioButton);

        String tempTheme = prefs.prefs.getString("panel_theme", "");
        // An empty or unknown stored theme is shown as pink and saved back as "Pink".
        applyTheme(tempTheme);

        pinkRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PanelEditActivity.selectTheme(PanelEditActivity.this, "Pink");
            }
        });
        magentaRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PanelEditActivity.selectTheme(PanelEditActivity.this, "Magenta");
            }
        });
        grayRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PanelEditActivity.selectTheme(PanelEditActivity.this, "Gray");
            }
        });
        blueRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PanelEditActivity.selectTheme(PanelEditActivity.this, "Blue");
            }
        });
        purpleRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PanelEditActivity.selectTheme(PanelEditActivity.this, "Purple");
            }
        });

    }

    @Override
    public void onScreenPause() {
        // Pause is forwarded to the tracker so it can stop tracking this screen.
        screenTracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {
        // Each resume reports this screen under the name "EditScreen".
        screenTracker.trackState(this, "EditScreen");
    }

    public final void finishEdit() {
        // Boolean.valueOf yields true only for "true", ignoring case, so a missing or empty key
        // counts as unchecked here.
        installmentChecked = Boolean.valueOf(prefs.prefs.getString("panel_installment", ""));
        investmentChecked = Boolean.valueOf(prefs.prefs.getString("panel_investment", ""));
        foreignDepositChecked = Boolean.valueOf(prefs.prefs.getString("panel_gaika", ""));
        housingChecked = Boolean.valueOf(prefs.prefs.getString("panel_housing", ""));
        cardChecked = Boolean.valueOf(prefs.prefs.getString("panel_card", ""));
        purposeChecked = Boolean.valueOf(prefs.prefs.getString("panel_purpose", ""));

        // Labels are collected in a fixed order, and each of the first five checked panels adds
        // its label followed by a comma.
        String purposeString = "";
        if (installmentChecked) {
            purposeString = PathBuilder.newBuilder(purposeString).append(getResources().getString(R.string.PANELEDIT_INSTALLMENT_LABEL)).append(",").toString();
        }
        if (investmentChecked) {
            purposeString = PathBuilder.newBuilder(purposeString).append(getResources().getString(R.string.PANELEDIT_INVESTMENT_LABEL)).append(",").toString();
        }
        if (foreignDepositChecked) {
            purposeString = PathBuilder.newBuilder(purposeString).append(getResources().getString(R.string.PANELEDIT_GAIKA_LABEL)).append(",").toString();
        }
        if (housingChecked) {
            purposeString = PathBuilder.newBuilder(purposeString).append(getResources().getString(R.string.PANELEDIT_HOUSING_LABEL)).append(",").toString();
        }
        if (cardChecked) {
            purposeString = PathBuilder.newBuilder(purposeString).append(getResources().getString(R.string.PANELEDIT_CARD_LABEL)).append(",").toString();
        }
        // The purpose label comes last and is added without a comma; otherwise the trailing comma
        // is trimmed, so installment and card checked gives "A,B," and then "A,B".
        if (purposeChecked) {
            purposeString = PathBuilder.newBuilder(purposeString).append(getResources().getString(R.string.PANELEDIT_PURPOSE_LABEL)).toString();
        } else if (purposeString.length() > 0) {
            String substring = purposeString.substring(0, purposeString.length() - 1);
            purposeString = substring;
        } else {
            // With nothing checked, the label shared with the no-character radio button is
            // reported.
            purposeString = getResources().getString(R.string.PANELEDIT_NO_RADIO_BUTTON);
        }

        String currentChar = selectedCharacter;
        String characterLabel = "None";
        // selectedCharacter was set by applyCharacter in setupScreen; a switch on a null String
        // would throw NullPointerException.
        switch (currentChar) {
            case "None":
                characterLabel = getResources().getString(R.string.PANELEDIT_NO_RADIO_BUTTON);
                break;
            case "Tamaru":
                characterLabel = getResources().getString(R.string.PANELEDIT_TAMARU_RADIO_BUTTON);
                break;
            case "Fukumomo":
                characterLabel = getResources().getString(R.string.PANELEDIT_FUKUMOMO_RADIO_BUTTON);
                break;
            default:
                break;
        }

        String colorLabel;
        // Any unmatched theme is reported with the pink label, the same fallback applyTheme uses.
        switch (selectedTheme) {
            case "Pink":
                colorLabel = getResources().getString(R.string.PANELEDIT_COLOR_PINK);
                break;
            case "Magenta":
                colorLabel = getResources().getString(R.string.PANELEDIT_COLOR_MAGENTA);
                break;
            case "Gray":
                colorLabel = getResources().getString(R.string.PANELEDIT_COLOR_GRAY);
                break;
            case "Blue":
                colorLabel = getResources().getString(R.string.PANELEDIT_COLOR_BLUE);
                break;
            case "Purple":
                colorLabel = getResources().getString(R.string.PANELEDIT_COLOR_PURPLE);
                break;
            default:
                colorLabel = getResources().getString(R.string.PANELEDIT_COLOR_PINK);
                break;
        }

        HashMap<String, String> contextMap = new HashMap<>();
        contextMap.put("cd.pb_panel_kouza", purposeString);
        contextMap.put("cd.pb_panel_chara", characterLabel);
        contextMap.put("cd.pb_panel_color", colorLabel);
        // Alongside the three context-data values, the "&&events" key attaches an analytics event
        // to the action.
        contextMap.put("&&events", "event194");

        // Adobe Analytics track action for the completed panel change
        Core core = MobileCore.core;
        // Without a created SDK core the failure is only logged and tracking is skipped; the
        // navigation below still runs.
        if (core == null) {
            Log.error("MobileCore", "Failed to track action %s (%s)",
                    "\u901a\u5e33\u30a2\u30d7\u30ea\u30d1\u30cd\u30eb\u5909\u66f4\u5b8c\u4e86",
                    "Context must be set before calling SDK methods");
        } else {
            EventData data = new EventData();
            // The action name and the context map go into the event data under "action" and
            // "contextdata".
            data.putString("action", "\u901a\u5e33\u30a2\u30d7\u30ea\u30d1\u30cd\u30eb\u5909\u66f4\u5b8c\u4e86");
            data.putStringMap("contextdata", contextMap);
            Event.Builder builder = new Event.Builder("Analytics Track", EventType.ANALYTICS, EventSource.REQUEST_CONTENT);
            // The builder refuses changes once built, so the data is attached before build() is
            // called.
            builder.throwIfAlreadyBuilt();
            builder.event.data = data;
            Event event = builder.build();
            // The event is handed to the core's event hub, which processes it.
            core.eventHub.dispatch(event);
        }

        Intent intent = new Intent(this, TopPrActivity.class);
        // CLEAR_TOP brings back a TopPrActivity already in the task and finishes the activities
        // above it, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Replaces the default transition with a slide-in and an upward slide-out.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out_up);
    }

    /**
     * Keeps the three character radio buttons, the preview image, selectedCharacter and the stored
     * preference in step with each other.
     */
    public final void applyCharacter(String character) {
        RadioButton noCharaterRadio = findViewById(R.id.noneRadioButton);
        RadioButton tamaruRadio = findViewById(R.id.tamaruRadioButton);
        RadioButton fukumomoRadio = findViewById(R.id.fukumomoRadioButton);
        ImageView selectCharacter = findViewById(R.id.selectcharacerImage);
        int draw;

        // All three are cleared first so exactly one is checked afterwards, regardless of how the
        // layout groups them.
        noCharaterRadio.setChecked(false);
        tamaruRadio.setChecked(false);
        fukumomoRadio.setChecked(false);

        switch (character) {
            case "None":
                noCharaterRadio.setChecked(true);
                selectCharacter.setImageResource(R.drawable.serifu_none);
                break;
            case "Fukumomo":
                fukumomoRadio.setChecked(true);
                draw = R.drawable.serifu_fukumomo;
                selectCharacter.setImageResource(draw);
                break;
            case "Tamaru":
                tamaruRadio.setChecked(true);
                draw = R.drawable.serifu_tamaru;
                selectCharacter.setImageResource(draw);
                break;
            // Empty or unknown input, as on first launch, shows the no-character image; rewriting
            // the parameter makes the field and the saved value "None" as well.
            default:
                noCharaterRadio.setChecked(true);
                selectCharacter.setImageResource(R.drawable.serifu_none);
                character = "None";
                break;
        }

        selectedCharacter = character;
        // The value is saved even during the restore in setupScreen, so a normalized value
        // replaces whatever was stored.
        PathBuilder.putString(prefs.prefs, "panel_charactor", character);
    }

    /**
     * Follows the same pattern as applyCharacter for the five colour radio buttons, without
     * changing any image.
     */
    public final void applyTheme(String theme) {
        RadioButton pinkRadio = findViewById(R.id.pinkRadioButton);
        RadioButton magentaRadio = findViewById(R.id.magentaRadioButton);
        RadioButton grayRadio = findViewById(R.id.grayRadioButton);
        RadioButton blueRadio = findViewById(R.id.blueRadioButton);
        RadioButton purpleRadio = findViewById(R.id.purpleRadioButton);

        pinkRadio.setChecked(false);
        magentaRadio.setChecked(false);
        grayRadio.setChecked(false);
        blueRadio.setChecked(false);
        purpleRadio.setChecked(false);

        switch (theme) {
            case "Pink":
                pinkRadio.setChecked(true);
                break;
            case "Magenta":
                magentaRadio.setChecked(true);
                break;
            case "Gray":
                grayRadio.setChecked(true);
                break;
            case "Blue":
                blueRadio.setChecked(true);
                break;
            case "Purple":
                purpleRadio.setChecked(true);
                break;
            default:
                pinkRadio.setChecked(true);
                // Rewriting the parameter keeps the field and the stored value in agreement with
                // the checked pink button.
                theme = "Pink";
                break;
        }
        selectedTheme = theme;
        PathBuilder.putString(prefs.prefs, "panel_theme", theme);
    }

    @Override
    public void onBackPressed() {
        // Back runs finishEdit instead of the default handling, so it reports and navigates
        // exactly like the close button.
        finishEdit();
    }

    public final void setCheckBoxFromPref(CheckBox checkBox, String prefBool, boolean def) {
        boolean check;
        // An empty string means the key was never saved and selects def; otherwise "TRUE" checks
        // the box and "yes" leaves it clear, as Boolean.valueOf accepts only "true" in any case.
        if ("".equals(prefBool)) {
            check = def;
        } else {
            check = Boolean.valueOf(prefBool);
        }
        checkBox.setChecked(check);
    }
}
